/*
 * Carries one fare entry as plain strings; it is not Parcelable.
 */
package ru.caltanex.crim.data.model.route

data class CostModel (
        val name: String,
        val cost: String,
        val cost2Way: String,
        val lgotCode: String,
        val category: String,
        val errorMessage: String
)
