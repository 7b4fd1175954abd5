/*
 * Middle layer of a tariff response: each element of the "TrainInfo" array becomes one
 * TariffApiModel.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TariffObject constructor(
    @field:Expose @SerializedName("TrainInfo") val tariffs: ArrayList<TariffApiModel>
)
