/*
 * Gson model for a reservation outcome, with every field a nullable, mutable String.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class OrderReserveN7ApiModel(
        var id: String?,
        @Expose
        @SerializedName("IsSuccess")
        var isSuccess: String?,
        @Expose
        @SerializedName("ReservationCode")
        var reservationCode: String?,
        @Expose
        @SerializedName("Price")
        var price: String?,
        @Expose
        @SerializedName("Expire")
        var expire: String?,
        @Expose
        @SerializedName("SystemTime")
        var systemTime: String?,
        @Expose
        @SerializedName("ErrorMessage")
        var errorMessage: String?

) : ApiServiceProvider.AttributedModel()
