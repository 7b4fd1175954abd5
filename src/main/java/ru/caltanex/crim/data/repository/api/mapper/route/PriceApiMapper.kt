/*
 * Converts a price between its API form and its app model. It copies clas, placeType and the
 * one-way and two-way discount names and costs, and converts the cost value through a
 * CostApiMapper.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.PriceModel
import ru.caltanex.crim.data.repository.api.model.route.PriceApiModel

class PriceApiMapper : Mapper<PriceApiModel, PriceModel>() {

    private val costApiMapper = CostApiMapper()

    /**
     * cost goes through the mapper's values overload without a ?.let guard, in both directions.
     */
    override fun map(value: PriceApiModel): PriceModel =
            PriceModel(value.clas, value.placeType, value.discountName, value.discountCost,
                    value.discountName2Way, value.discountCost2Way, this.costApiMapper.map(values = value.cost))

    override fun reverseMap(value: PriceModel): PriceApiModel =
            PriceApiModel(value.clas, value.placeType, value.discountName, value.discountCost,
                    value.discountName2Way, value.discountCost2Way, this.costApiMapper.reverseMap(values = value.cost))
}
