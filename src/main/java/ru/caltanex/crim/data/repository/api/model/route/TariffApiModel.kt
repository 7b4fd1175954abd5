/*
 * Holds the price list for one train, keyed by "TrainId"; both properties are var, so they can be
 * reassigned after Gson builds the object.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class TariffApiModel constructor(
    @field:Expose @SerializedName("TrainId") var trainsId: String,
    @field:Expose @SerializedName("PriceList") var price: ArrayList<PriceApiModel>
) : ApiServiceProvider.AttributedModel()
