/*
 * Pairs a discount's display name with its cost, both held as text.
 */
package ru.caltanex.crim.data.model.order

class DiscountModel(
    var name: String,
    var cost: String
)
