/*
 * Holds the price for one class and place type from JSON, with optional one-way and two-way
 * discount names and costs and a list of CostApiModel fare entries.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Fields are var, so a decoded price can be changed in place.
 */
data class PriceApiModel (
    @SerializedName("Class")
    @Expose
    var clas: String,

    @SerializedName("PlaceType")
    @Expose
    var placeType: String,

    @SerializedName("DiscountName")
    @Expose
    var discountName: String?,

    @SerializedName("DiscountCost")
    @Expose
    var discountCost: String?,

    @SerializedName("DiscountName2Way")
    @Expose
    var discountName2Way: String?,

    @SerializedName("DiscountCost2Way")
    @Expose
    var discountCost2Way: String?,

    @SerializedName("Cost")
    @Expose
    var cost: ArrayList<CostApiModel>
) : ApiServiceProvider.AttributedModel()
