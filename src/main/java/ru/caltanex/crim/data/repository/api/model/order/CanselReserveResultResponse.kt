/*
 * Wraps a reply's "CancelReserveResult" object, parsing it with the same reservation model that
 * order results use.
 */
package ru.caltanex.crim.data.repository.api.model.order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CanselReserveResultResponse (
        @Expose
        @SerializedName("CancelReserveResult")
        val canselResult: OrderReserveN7ApiModel
)
