/*
 * Gson model for an order result that may carry a reservation outcome and a list of payment
 * results.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * isSucceeded, reserveResult and payOrderResult are nullable, so replies that lack those keys
 * still parse.
 */
data class OrderResultApiModel(
        @Expose
        @SerializedName("id")
        val id: String,
        @Expose
        @SerializedName("IsSucceeded")
        val isSucceeded: String?,
        @Expose
        @SerializedName("ReserveResult")
        val reserveResult: OrderReserveN7ApiModel?,
        @Expose
        @SerializedName("PayOrderResult")
        val payOrderResult: ArrayList<PayOrderResultApiModel>?

) : ApiServiceProvider.AttributedModel()
