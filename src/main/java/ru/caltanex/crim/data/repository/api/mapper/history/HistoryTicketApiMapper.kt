/*
 * Copies one ticket record between HistoryTicketApiModel and HistoryTicketModel, field by field
 * under identical names. The two directions are not symmetric. The app model has a microTickets
 * list, which map always sets to a new empty list and reverseMap does not pass on.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.repository.api.model.history.HistoryTicketApiModel

class HistoryTicketApiMapper : Mapper<HistoryTicketApiModel, HistoryTicketModel>() {

    /**
     * All values are passed through untouched, including the cost fields (cost, packageCost,
     * animalCost, bikeCost, insuranceCost, discountCost), so no totals are computed here.
     * microTickets gets a fresh ArrayList for every ticket, so mapped tickets never share one list
     * instance.
     */
    override fun map(value: HistoryTicketApiModel): HistoryTicketModel {
        return HistoryTicketModel(
            id = value.id,
            mobile_users_order_id = value.mobile_users_order_id,
            isReturn = value.isReturn,
            isBackTicket = value.isBackTicket,
            carriageNumber = value.carriageNumber,
            placeNumber = value.placeNumber,
            placeType = value.placeType,
            clas = value.clas,
            firstName = value.firstName,
            middleName = value.middleName,
            lastName = value.lastName,
            documentType = value.documentType,
            document = value.document,
            ticketType = value.ticketType,
            ticketLgota = value.ticketLgota,
            ticketTypeTxt = value.ticketTypeTxt,
            baggage = value.baggage,
            animal = value.animal,
            bike = value.bike,
            insurance = value.insurance,
            insuranceGoodId = value.insuranceGoodId,
            insuranceCost = value.insuranceCost,
            isInsuranceReturn = value.isInsuranceReturn,
            reserveID = value.reserveID,
            cost = value.cost,
            packageCost = value.packageCost,
            animalCost = value.animalCost,
            bikeCost = value.bikeCost,
            isDiscount = value.isDiscount,
            discountName = value.discountName,
            discountCost = value.discountCost,
            saleDate = value.saleDate,
            created_at = value.created_at,
            updated_at = value.updated_at,
            microTickets = ArrayList()
        )
    }

    /**
     * Only the fields shared with map are copied back. Whatever the app has put into microTickets
     * is left behind, so a ticket that is mapped, given micro tickets and then reversed returns to
     * the API form without them.
     */
    override fun reverseMap(value: HistoryTicketModel): HistoryTicketApiModel {
        return HistoryTicketApiModel(
            id = value.id,
            mobile_users_order_id = value.mobile_users_order_id,
            isReturn = value.isReturn,
            isBackTicket = value.isBackTicket,
            carriageNumber = value.carriageNumber,
            placeNumber = value.placeNumber,
            placeType = value.placeType,
            clas = value.clas,
            firstName = value.firstName,
            middleName = value.middleName,
            lastName = value.lastName,
            documentType = value.documentType,
            document = value.document,
            ticketType = value.ticketType,
            ticketLgota = value.ticketLgota,
            ticketTypeTxt = value.ticketTypeTxt,
            baggage = value.baggage,
            animal = value.animal,
            bike = value.bike,
            insurance = value.insurance,
            insuranceGoodId = value.insuranceGoodId,
            insuranceCost = value.insuranceCost,
            isInsuranceReturn = value.isInsuranceReturn,
            reserveID = value.reserveID,
            cost = value.cost,
            packageCost = value.packageCost,
            animalCost = value.animalCost,
            bikeCost = value.bikeCost,
            isDiscount = value.isDiscount,
            discountName = value.discountName,
            discountCost = value.discountCost,
            saleDate = value.saleDate,
            created_at = value.created_at,
            updated_at = value.updated_at
        )
    }
}
