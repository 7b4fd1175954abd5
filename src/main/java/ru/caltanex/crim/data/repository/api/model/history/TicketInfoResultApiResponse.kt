/*
 * Wraps the TicketInfoResult key of a reply, so Gson decodes the outer object here and passes the
 * nested object to TicketInfoResultApiModel.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class TicketInfoResultApiResponse(
    @Expose @SerializedName("TicketInfoResult") var ticketInfoResult: TicketInfoResultApiModel
) : ApiServiceProvider.AttributedModel()
