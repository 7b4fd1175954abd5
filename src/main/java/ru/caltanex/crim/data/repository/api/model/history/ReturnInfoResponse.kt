/*
 * Top-level reply that pairs an id with an optional IsSucceeded flag and an optional
 * ReturnRuleInfo object, which Gson decodes into ReturnInfoApiModel and its ticket list.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class ReturnInfoResponse(
    @Expose @SerializedName("id") var id: String,
    @Expose @SerializedName("IsSucceeded") var isSucceeded: String?,
    @Expose @SerializedName("ReturnRuleInfo") var returnInfo: ReturnInfoApiModel?
) : ApiServiceProvider.AttributedModel()
