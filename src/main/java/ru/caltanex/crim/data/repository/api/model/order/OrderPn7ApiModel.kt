/*
 * Gson model that holds only the "reply" text and the "order_id" of an order reply, both as
 * Strings.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderPn7ApiModel (
        @Expose
        @SerializedName("reply")
        val reply: String,
        @Expose
        @SerializedName("order_id")
        val orderId: String
)
