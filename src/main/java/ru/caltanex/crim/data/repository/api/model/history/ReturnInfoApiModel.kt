/*
 * Describes the JSON object that ReturnInfoResponse reads from its ReturnRuleInfo key. Gson maps
 * each key to a property, and every value arrives as a raw String for callers to parse, even the
 * success flag, the commission sum and both times.
 */
package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Gson sets properties by reflection, so a key missing from the JSON leaves even these non-null
 * types holding null.
 */
data class ReturnInfoApiModel(
    @Expose @SerializedName("IsSucceeded") var isSucceeded: String,
    @Expose @SerializedName("ErrorMessage") var errorMessage: String,
    @Expose @SerializedName("DescriptorRule") var descriptorRule: String,
    @Expose @SerializedName("CommissionSumm") var commissionSumm: String,
    @Expose @SerializedName("CalculationTime") var calculationTime: String,
    @Expose @SerializedName("SystemTime") var systemTime: String,
    @Expose @SerializedName("Tickets") var tickets: ArrayList<TicketInfoApiModel>
) : ApiServiceProvider.AttributedModel()
