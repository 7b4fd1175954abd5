/*
 * Holds a category's id, name, saleType and both sale values, all kept as strings.
 */
package ru.caltanex.crim.data.model.region

data class SaleCategoryModel(
    val id: String,
    val name: String,
    val saleWithPlace: String,
    val saleWithoutPlace: String,
    val saleType: String
)
