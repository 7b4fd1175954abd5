package ru.caltanex.crim.data.repository.api.model.history

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * One named line of ticket info, e.g. "ОТ" with the departure station as value.
 */
data class InfoApiModel(
    @Expose @SerializedName("Name") var name: String,
    @Expose @SerializedName("Value") var value: String
) : ApiServiceProvider.AttributedModel()
