/*
 * Top-level response: the "SaleCategories" object holds the "SaleCategory" array that becomes the
 * category list.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SaleCategoryResponse (
    @SerializedName("SaleCategories")
    @Expose
    val saleCategoryObject: SaleCategoryObject
)
