/*
 * Holds one sale category as Gson reads it from the API JSON, matching each capitalized key such
 * as "SaleWithPlace" to a property.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Both sale amounts and the sale type stay strings, so callers must parse them themselves.
 */
data class SaleCategoryApiModel (
    @SerializedName("Id")
    @Expose
    val id: String,
    @SerializedName("Name")
    @Expose
    val name: String,
    @SerializedName("SaleWithPlace")
    @Expose
    val saleWithPlace: String,
    @SerializedName("SaleWithoutPlace")
    @Expose
    val saleWithoutPlace: String,
    @SerializedName("SaleType")
    @Expose
    val saleType: String
): ApiServiceProvider.AttributedModel()
