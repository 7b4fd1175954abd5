/*
 * Holds one train's route data, which Gson fills from the "@attributes" and "Station" JSON keys.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson can leave these non-null properties null when a key is absent from the JSON.
 */
data class TrainInfoObject(
        @Expose
        @SerializedName("@attributes")
        val train: TrainApiModel,
        @Expose
        @SerializedName("Station")
        val stations: ArrayList<StationApiModel>)
