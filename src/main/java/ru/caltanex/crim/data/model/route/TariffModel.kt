/*
 * Groups a list of PriceModel entries under one trainsId string.
 */
package ru.caltanex.crim.data.model.route

import java.util.ArrayList

data class TariffModel (
        var trainsId: String,
        var price: ArrayList<PriceModel>
)
