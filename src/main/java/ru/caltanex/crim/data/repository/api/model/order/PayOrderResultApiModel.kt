/*
 * Holds a payment reply as Gson reads it: each property is bound to the exact JSON key in its
 * SerializedName, and the class extends ApiServiceProvider.AttributedModel.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Key names are case-sensitive, so lowercase oldReserveId and the capitalized others must match
 * the reply exactly; only oldReserveId may be null, and every value, even IsSucceeded and Price,
 * stays a string.
 */
data class PayOrderResultApiModel(
        @Expose @SerializedName("oldReserveId") val oldReserveId: String?,
        @Expose @SerializedName("IsSucceeded") val isSucceeded: String,
        @Expose @SerializedName("OrderId") val orderId: String,
        @Expose @SerializedName("ErrorMessage") val errorMessage: String,
        @Expose @SerializedName("Price") val price: String,
        @Expose @SerializedName("DiscountName") val discountName: String,
        @Expose @SerializedName("DiscountCost") val discountCost: String,
        @Expose @SerializedName("SystemTime") val systemTime: String
) : ApiServiceProvider.AttributedModel()
