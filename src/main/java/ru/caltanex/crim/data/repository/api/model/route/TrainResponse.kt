/*
 * Top level of a schedule reply: "Schedule" yields a TrainObject, whose list holds the trains.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TrainResponse (

    @SerializedName("Schedule")
    @Expose
    val trainObject: TrainObject
)
