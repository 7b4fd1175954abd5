/*
 * Converts a return-info response to a flat ReturnInfoModel and back. map lifts the fields of the
 * nested returnInfo up beside the id, and reverseMap wraps them in a new ReturnInfoApiModel. The
 * tickets go through a TicketInfoApiMapper held in a public field.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.data.repository.api.mapper.history.TicketInfoApiMapper
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoApiModel
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoResponse

class ReturnInfoApiMapper : Mapper<ReturnInfoResponse, ReturnInfoModel>() {

    val ticketInfoApiMapper = TicketInfoApiMapper()

    /**
     * returnInfo must be present. If it is null, the first !! throws NullPointerException before
     * any model is built.
     */
    override fun map(value: ReturnInfoResponse): ReturnInfoModel {
        return ReturnInfoModel(
            value.id,
            value.returnInfo!!.isSucceeded,
            value.returnInfo!!.errorMessage,
            value.returnInfo!!.descriptorRule,
            value.returnInfo!!.commissionSumm,
            value.returnInfo!!.calculationTime,
            value.returnInfo!!.systemTime,
            ticketInfoApiMapper.map(value.returnInfo!!.tickets)

            )
    }

    /**
     * The second argument of ReturnInfoResponse is always null here, so that value is not restored
     * from the model.
     */
    override fun reverseMap(value: ReturnInfoModel): ReturnInfoResponse {
        return ReturnInfoResponse(
            value.id,
            null,
            ReturnInfoApiModel(
                value.isSucceeded,
                value.errorMessage,
                value.descriptorRule,
                value.commissionSumm,
                value.calculationTime,
                value.systemTime,
                ticketInfoApiMapper.reverseMap(value.tickets)

            )
        )
    }
}
