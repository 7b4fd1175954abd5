/*
 * Maps a JSON body whose "TrainInfo" key holds a single train onto one TrainApiModel.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TrainInfoResponse (
    @SerializedName("TrainInfo")
    @Expose
    val train: TrainApiModel
)
