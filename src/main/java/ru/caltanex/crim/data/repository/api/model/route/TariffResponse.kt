/*
 * Top of a tariff response shaped {"PriceInfoExResult": {"TrainInfo": [...]}}, where per-train
 * prices are read through tariffObject.tariffs.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TariffResponse constructor(
    @field:Expose @SerializedName("PriceInfoExResult") val tariffObject: TariffObject
)
