/*
 * Copies one order-history record between HistoryOrderApiModel and HistoryOrderModel field by
 * field in both directions, delegating the ticket list to a HistoryTicketApiMapper owned by this
 * mapper. Nearly every field keeps its name; the one exception is the API's timetoReturn, which is
 * timeToReturn in the app model. A null ticket list on either side becomes an empty list, so the
 * result always holds a non-null list of tickets.
 */
package ru.caltanex.crim.data.repository.api.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.repository.api.model.history.HistoryOrderApiModel

class HistoryOrderApiMapper : Mapper<HistoryOrderApiModel, HistoryOrderModel>() {

    /**
     * Created once per order mapper and used for both the forward and the reverse ticket
     * conversion.
     */
    val historyTicketApiMapper: HistoryTicketApiMapper = HistoryTicketApiMapper()

    /**
     * Values are passed through unchanged, with no parsing or defaults, except tickets: a null
     * list yields arrayListOf(), otherwise the list goes through historyTicketApiMapper. For
     * example, an order whose tickets is null maps to a model with zero tickets rather than null.
     */
    override fun map(value: HistoryOrderApiModel): HistoryOrderModel {
        return HistoryOrderModel(
            id = value.id,
            isCompleted = value.isCompleted,
            createTime = value.createTime,
            order_id = value.order_id,
            method = value.method,
            isBack = value.isBack,
            isAnnulled = value.isAnnulled,
            isReturn = value.isReturn,
            email = value.email,
            ppkId = value.ppkId,
            canMakeReturn = value.canMakeReturn,
            restrictionReturn = value.restrictionReturn,
            timeToReturn = value.timetoReturn,
            timeType = value.timeType,
            timeOffset = value.timeOffset,
            buyDate = value.buyDate,
            stationFromCode = value.stationFromCode,
            stationFromName = value.stationFromName,
            stationToCode = value.stationToCode,
            stationToName = value.stationToName,
            trainID = value.trainID,
            trainNumber = value.trainNumber,
            trainName = value.trainName,
            trainType = value.trainType,
            trainSubType = value.trainSubType,
            trainDep = value.trainDep,
            trainArr = value.trainArr,
            backTrainID = value.backTrainID,
            backTrainNumber = value.backTrainNumber,
            backTrainName = value.backTrainName,
            backTrainType = value.backTrainType,
            backTrainSubType = value.backTrainSubType,
            backTrainDep = value.backTrainDep,
            backTrainArr = value.backTrainArr,
            restrictionReOrder = value.restrictionReOrder,
            bonus_earned = value.bonus_earned,
            created_at = value.created_at,
            updated_at = value.updated_at,
            tickets = value.tickets?.let { historyTicketApiMapper.map(it) } ?: arrayListOf()
        )
    }

    /**
     * Mirror of map: timeToReturn goes back into timetoReturn, and tickets are reverse-mapped,
     * with null again turned into an empty list. Every other field is copied under the same name.
     */
    override fun reverseMap(value: HistoryOrderModel): HistoryOrderApiModel {
        return HistoryOrderApiModel(
            id = value.id,
            isCompleted = value.isCompleted,
            createTime = value.createTime,
            order_id = value.order_id,
            method = value.method,
            isBack = value.isBack,
            isAnnulled = value.isAnnulled,
            isReturn = value.isReturn,
            email = value.email,
            ppkId = value.ppkId,
            canMakeReturn = value.canMakeReturn,
            restrictionReturn = value.restrictionReturn,
            timetoReturn = value.timeToReturn,
            timeType = value.timeType,
            timeOffset = value.timeOffset,
            buyDate = value.buyDate,
            stationFromCode = value.stationFromCode,
            stationFromName = value.stationFromName,
            stationToCode = value.stationToCode,
            stationToName = value.stationToName,
            trainID = value.trainID,
            trainNumber = value.trainNumber,
            trainName = value.trainName,
            trainType = value.trainType,
            trainSubType = value.trainSubType,
            trainDep = value.trainDep,
            trainArr = value.trainArr,
            backTrainID = value.backTrainID,
            backTrainNumber = value.backTrainNumber,
            backTrainName = value.backTrainName,
            backTrainType = value.backTrainType,
            backTrainSubType = value.backTrainSubType,
            backTrainDep = value.backTrainDep,
            backTrainArr = value.backTrainArr,
            restrictionReOrder = value.restrictionReOrder,
            bonus_earned = value.bonus_earned,
            created_at = value.created_at,
            updated_at = value.updated_at,
            tickets = value.tickets?.let { historyTicketApiMapper.reverseMap(it) } ?: arrayListOf()
        )
    }
}
