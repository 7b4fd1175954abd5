/*
 * Holds the "Train" array from a schedule object as a list of TrainApiModel entries.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TrainObject (
    @SerializedName("Train")
    @Expose
    val train: ArrayList<TrainApiModel>
)
