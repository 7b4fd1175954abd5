/*
 * Gson model of one PFR verification reply: an optional item list plus status, date range, code,
 * escort, registry and error fields, built on ApiServiceProvider.AttributedModel.
 */
package ru.caltanex.crim.data.repository.api.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Every scalar field, IsSucceeded and EscortAvailable included, is typed as String, so callers
 * compare text rather than booleans; only items is nullable.
 */
data class PFRVerificationResultApiModel(
        @SerializedName(value = "PfrVerificationItem")
        @Expose
        val items: ArrayList<PfrVerificationItemApiModel>?,
        @SerializedName(value = "IsSucceeded")
        @Expose
        val isSucceeded: String,
        @SerializedName(value = "DateFrom")
        @Expose
        val dateFrom: String,
        @SerializedName(value = "DateTo")
        @Expose
        val dateTo: String,
        @SerializedName(value = "PfrLgotaCode")
        @Expose
        val pfrLgotaCode: String,
        @SerializedName(value = "EscortAvailable")
        @Expose
        val escortAvailable: String,
        @SerializedName(value = "PfrRegistryVersion")
        @Expose
        val PfrRegistryVersion: String,
        @SerializedName(value = "ErrorMessage")
        @Expose
        val errorMessage: String
): ApiServiceProvider.AttributedModel()
