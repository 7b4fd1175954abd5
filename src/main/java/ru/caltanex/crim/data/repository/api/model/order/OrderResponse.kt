/*
 * Wraps a reply's top-level "order" object as an OrderResultApiModel.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderResponse (
        @Expose
        @SerializedName("order")
        val orderObject: OrderResultApiModel
)
