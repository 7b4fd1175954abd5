/*
 * Holds clas and placeType strings, optional one-way and two-way discount name/cost pairs, and a
 * list of CostModel entries.
 */
package ru.caltanex.crim.data.model.route

import java.util.ArrayList

data class PriceModel(
        var clas: String,
        var placeType: String,
        var discountName: String?,
        var discountCost: String?,
        var discountName2Way: String?,
        var discountCost2Way: String?,
        var cost: ArrayList<CostModel>
)
