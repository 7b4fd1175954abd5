/*
 * Maps one ticket entry, used both in ReturnInfoApiModel.tickets and in
 * TicketInfoResultApiModel.ticketInfo; the index, sale type and trip category all stay Strings.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Info and ReturnTicketSumm are typed nullable, so code reading them must handle absent keys.
 */
data class TicketInfoApiModel(
    @Expose @SerializedName("IndexTicketInReserve") var indexTicketInReserve: String,
    @Expose @SerializedName("SaleType") var saleType: String,
    @Expose @SerializedName("TripCategory") var tripCategory: String,
    @Expose @SerializedName("Info") var info: ArrayList<InfoApiModel>?,
    @Expose @SerializedName("ReturnTicketSumm") var returnTicketSumm: String?
) : ApiServiceProvider.AttributedModel()
