/*
 * Converts a cost entry between its API form and its app model, copying name, cost, cost2Way,
 * lgotCode, category and errorMessage unchanged in the same positional order both ways.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.CostModel
import ru.caltanex.crim.data.repository.api.model.route.CostApiModel

class CostApiMapper : Mapper<CostApiModel, CostModel>() {

    /**
     * PriceApiMapper calls this for the cost value of each price it converts.
     */
    override fun map(value: CostApiModel): CostModel =
            CostModel(value.name, value.cost, value.cost2Way, value.lgotCode,
                    value.category, value.errorMessage)

    override fun reverseMap(value: CostModel): CostApiModel =
            CostApiModel(value.name, value.cost, value.cost2Way, value.lgotCode,
                    value.category, value.errorMessage)
}
