/*
 * Converts micro tickets between stored and app forms. Both directions pass the same six fields,
 * orderId, reserveId, isFull, index, saleType and route, positionally, with no defaults or checks.
 */
package ru.caltanex.crim.data.repository.db.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoryMicroTicketModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryMicroTicketDbModel

class MicroTicketDbMapper : Mapper<HistoryMicroTicketDbModel, HistoryMicroTicketModel>() {

    override fun map(value: HistoryMicroTicketDbModel): HistoryMicroTicketModel {
        return HistoryMicroTicketModel(
                value.orderId,
                value.reserveId,
                value.isFull,
                value.index,
                value.saleType,
                value.route
        )
    }

    /**
     * Exact mirror of map, so a round trip keeps every field value as long as both constructors
     * keep this parameter order.
     */
    override fun reverseMap(value: HistoryMicroTicketModel): HistoryMicroTicketDbModel {
        return HistoryMicroTicketDbModel(
                value.orderId,
                value.reserveId,
                value.isFull,
                value.index,
                value.saleType,
                value.route
        )
    }
}
