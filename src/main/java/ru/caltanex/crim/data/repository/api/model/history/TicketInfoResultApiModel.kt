/*
 * Maps the TicketInfoResult JSON object: the order id, trip date and system time as raw Strings,
 * plus the tickets decoded into TicketInfoApiModel.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * tripDate and systemTime are not parsed here, so any date handling happens in the code that reads
 * them.
 */
data class TicketInfoResultApiModel(
    @Expose @SerializedName("OrderId") var orderId: String,
    @Expose @SerializedName("TripDate") var tripDate: String,
    @Expose @SerializedName("SystemTime") var systemTime: String,
    @Expose @SerializedName("TicketInfo") var ticketInfo: ArrayList<TicketInfoApiModel>
) : ApiServiceProvider.AttributedModel()
