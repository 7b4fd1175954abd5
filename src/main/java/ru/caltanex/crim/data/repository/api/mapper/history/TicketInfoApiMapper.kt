/*
 * Converts ticket info between the API model and the data model, copying fields in the same order
 * in both directions and handing the nested info object to an InfoApiMapper that the instance
 * holds.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.TicketInfoModel
import ru.caltanex.crim.data.repository.api.model.history.TicketInfoApiModel

class TicketInfoApiMapper : Mapper<TicketInfoApiModel, TicketInfoModel>() {

    private val infoApiMapper = InfoApiMapper()

    /**
     * A null info gives a null info in the result; only a present one goes through infoApiMapper.
     * reverseMap follows the same rule.
     */
    override fun map(value: TicketInfoApiModel): TicketInfoModel {
        return TicketInfoModel(
            value.indexTicketInReserve,
            value.saleType,
            value.tripCategory,
            if (value.info != null) infoApiMapper.map(value.info!!) else null,
            value.returnTicketSumm
        )
    }

    override fun reverseMap(value: TicketInfoModel): TicketInfoApiModel {
        return TicketInfoApiModel(
            value.indexTicketInReserve,
            value.saleType,
            value.tripCategory,
            if (value.info != null) infoApiMapper.reverseMap(value.info!!) else null,
            value.returnTicketSumm
        )
    }
}
