/*
 * Converts a whole order-history response between its API form and app form in both directions. It
 * copies status as is and passes the order list to HistoryOrderApiMapper, which in turn maps each
 * order's tickets.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoriesOrderModel
import ru.caltanex.crim.data.repository.api.model.history.HistoriesOrderApiModel

class HistoriesOrderApiMapper : Mapper<HistoriesOrderApiModel, HistoriesOrderModel>() {

    var historyOrderApiMapper: HistoryOrderApiMapper = HistoryOrderApiMapper()

    override fun map(value: HistoriesOrderApiModel): HistoriesOrderModel {
        return HistoriesOrderModel(
            status = value.status,
            orders = historyOrderApiMapper.map(value.orders)
        )
    }

    override fun reverseMap(value: HistoriesOrderModel): HistoriesOrderApiModel {
        return HistoriesOrderApiModel(
            status = value.status,
            orders = historyOrderApiMapper.reverseMap(value.orders)
        )
    }
}
