/*
 * Converts a ticket info result between its API and data forms. Order id, trip date and system
 * time are copied unchanged, and the nested ticket info goes to a TicketInfoApiMapper, which in
 * turn maps its own nested info.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.TicketInfoResultModel
import ru.caltanex.crim.data.repository.api.model.history.TicketInfoResultApiModel

class TicketInfoResultApiMapper : Mapper<TicketInfoResultApiModel, TicketInfoResultModel>() {

    /**
     * Created once for each instance and used in both directions.
     */
    private val ticketInfoApiMapper = TicketInfoApiMapper()

    override fun map(value: TicketInfoResultApiModel): TicketInfoResultModel {
        return TicketInfoResultModel(
            value.orderId,
            value.tripDate,
            value.systemTime,
            ticketInfoApiMapper.map(value.ticketInfo)
        )
    }

    override fun reverseMap(value: TicketInfoResultModel): TicketInfoResultApiModel {
        return TicketInfoResultApiModel(
            value.orderId,
            value.tripDate,
            value.systemTime,
            ticketInfoApiMapper.reverseMap(value.ticketInfo)
        )
    }

}
