/*
 * Wraps the "SaleCategory" JSON array as a list of SaleCategoryApiModel entries, kept in array
 * order.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SaleCategoryObject (
    @SerializedName("SaleCategory")
    @Expose
    val saleCategory: ArrayList<SaleCategoryApiModel>
)
