/*
 * Outer wrapper for a station list response, whose "Stations" key holds a StationsObject.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StationResponse constructor(
    @field:Expose @SerializedName("Stations") val stationsObject: StationsObject
)
