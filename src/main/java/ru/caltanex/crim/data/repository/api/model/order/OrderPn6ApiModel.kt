/*
 * Gson model for an order reply with an order id and alert fields.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All five values, including the show_alert and can_buy flags, are raw Strings that callers must
 * parse themselves.
 */
data class OrderPn6ApiModel (
        @Expose
        @SerializedName("reply")
        val reply: String,
        @Expose
        @SerializedName("order_id")
        val orderId: String,
        @Expose
        @SerializedName("show_alert")
        val showAlert: String,
        @Expose
        @SerializedName("can_buy")
        val canBuy: String,
        @Expose
        @SerializedName("alert_msg")
        val alertMsg: String
)
