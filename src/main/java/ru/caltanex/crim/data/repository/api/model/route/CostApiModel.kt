/*
 * Carries one fare entry from JSON: a name, one-way and two-way costs, an LgotCode value and a
 * category, all as strings.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Cost and cost2Way are text, so any arithmetic needs parsing first.
 */
data class CostApiModel (
    @SerializedName("Name")
    @Expose
    val name: String,

    @SerializedName("Cost")
    @Expose
    val cost: String,

    @SerializedName("Cost2Way")
    @Expose
    val cost2Way: String,

    @SerializedName("LgotCode")
    @Expose
    val lgotCode: String,

    @SerializedName("Category")
    @Expose
    val category: String,

    @SerializedName("ErrorMessage")
    @Expose
    val errorMessage: String
) : ApiServiceProvider.AttributedModel()
