/*
 * Gson reads the JSON key list into orders, parsing each element as a HistoryOrderApiModel,
 * alongside a status string.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HistoriesOrderApiModel(
        @SerializedName("status")
        @Expose
        var status: String,

        @SerializedName("list")
        @Expose
        var orders: ArrayList<HistoryOrderApiModel>
)
