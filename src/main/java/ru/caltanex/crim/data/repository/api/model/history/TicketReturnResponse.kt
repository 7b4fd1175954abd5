/*
 * Gson model for a reply whose top-level "TicketReturn" object is parsed into a ReturnInfoResponse
 * held in a mutable field.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class TicketReturnResponse(
        @Expose
        @SerializedName("TicketReturn")
        var returnInfoResponse: ReturnInfoResponse
) : ApiServiceProvider.AttributedModel()
