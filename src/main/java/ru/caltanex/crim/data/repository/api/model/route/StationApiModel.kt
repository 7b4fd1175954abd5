/*
 * Describes one station entry as Gson reads it from JSON, mapping each capitalised key to a
 * property and keeping every value, the "Km" distance included, as raw text.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

data class StationApiModel constructor(
    @field:Expose @SerializedName("Name") val name: String,
    @field:Expose @SerializedName("Id") val id: String,
    @field:Expose @SerializedName("Carrier") val carrier: String?,
    @field:Expose @SerializedName("Dep") val dep: String?,
    @field:Expose @SerializedName("Arr") val arr: String?,
    @field:Expose @SerializedName("Km") val km: String?,
    @field:Expose @SerializedName("Passby") val passby: String?
) : ApiServiceProvider.AttributedModel()
