/*
 * Converts single history tickets between stored and app forms and is driven by
 * HistoryOrderDbMapper for each order's tickets. In turn, it passes each ticket's micro tickets to
 * a MicroTicketDbMapper. Both directions pass 34 fields positionally, followed by the converted
 * micro ticket list.
 */
package ru.caltanex.crim.data.repository.db.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryTicketDbModel

class HistoryTicketDbMapper : Mapper<HistoryTicketDbModel, HistoryTicketModel>() {

    /**
     * Created once per ticket mapper and reused for every ticket it converts. Because it is a
     * public var, replacing it changes micro ticket conversion for later calls.
     */
    var microTicketDbMapper = MicroTicketDbMapper()

    override fun map(value: HistoryTicketDbModel): HistoryTicketModel {
        // The 34 plain fields go in constructor order. A field inserted in HistoryTicketModel must
        // be inserted at the same place here and in reverseMap.
        return HistoryTicketModel(
                value.id,
                value.mobile_users_order_id,
                value.isReturn,
                value.isBackTicket,
                value.carriageNumber,
                value.placeNumber,
                value.placeType,
                value.clas,
                value.firstName,
                value.middleName,
                value.lastName,
                value.documentType,
                value.document,
                value.ticketType,
                value.ticketLgota,
                value.ticketTypeTxt,
                value.baggage,
                value.animal,
                value.bike,
                value.insurance,
                value.insuranceGoodId,
                value.insuranceCost,
                value.isInsuranceReturn,
                value.reserveID,
                value.cost,
                value.packageCost,
                value.animalCost,
                value.bikeCost,
                value.isDiscount,
                value.discountName,
                value.discountCost,
                value.saleDate,
                value.created_at,
                value.updated_at,

                value.microTickets?.let {
                    // Missing micro tickets become an empty list rather than null.
                    microTicketDbMapper.map(it)
                } ?: arrayListOf()
        )
    }

    override fun reverseMap(value: HistoryTicketModel): HistoryTicketDbModel {
        // Mirrors map field for field. A field left out or misplaced in only one direction
        // survives one way but not the round trip.
        return HistoryTicketDbModel(
                value.id,
                value.mobile_users_order_id,
                value.isReturn,
                value.isBackTicket,
                value.carriageNumber,
                value.placeNumber,
                value.placeType,
                value.clas,
                value.firstName,
                value.middleName,
                value.lastName,
                value.documentType,
                value.document,
                value.ticketType,
                value.ticketLgota,
                value.ticketTypeTxt,
                value.baggage,
                value.animal,
                value.bike,
                value.insurance,
                value.insuranceGoodId,
                value.insuranceCost,
                value.isInsuranceReturn,
                value.reserveID,
                value.cost,
                value.packageCost,
                value.animalCost,
                value.bikeCost,
                value.isDiscount,
                value.discountName,
                value.discountCost,
                value.saleDate,
                value.created_at,
                value.updated_at,

                value.microTickets?.let {
                    // Null micro tickets on the model are stored as an empty list.
                    microTicketDbMapper.reverseMap(it)
                } ?: arrayListOf()
        )

    }
}
