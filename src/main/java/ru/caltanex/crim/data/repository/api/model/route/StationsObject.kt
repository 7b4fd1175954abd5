/*
 * Middle layer of the station response: the array under "Station" becomes the list reached as
 * response.stationsObject.stations.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StationsObject constructor(
    @field:Expose @SerializedName("Station") val stations: ArrayList<StationApiModel>
)
