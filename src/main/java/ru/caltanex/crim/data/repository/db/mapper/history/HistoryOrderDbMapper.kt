/*
 * Converts history orders between the stored and app forms and hands each order's tickets to a
 * HistoryTicketDbMapper, which passes their micro tickets on in turn. One call therefore converts
 * the whole order tree, and both directions copy the same fields in the same positional order.
 */
package ru.caltanex.crim.data.repository.db.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryOrderDbModel

class HistoryOrderDbMapper : Mapper<HistoryOrderDbModel, HistoryOrderModel>() {
    /**
     * One ticket mapper is created with this mapper and reused for every order. Because it is a
     * public var, replacing it changes how tickets are converted in all later calls.
     */
    var historyTicketDbMapper = HistoryTicketDbMapper()

    override fun map(value: HistoryOrderDbModel): HistoryOrderModel {
        // Arguments are positional, so this order must match the HistoryOrderModel constructor
        // exactly. If two values of the same type are swapped, the code still compiles but stores
        // data in the wrong field.
        return HistoryOrderModel(
                value.id,
                value.isCompleted,
                value.createTime,
                value.order_id,
                value.method,
                value.isBack,
                value.isAnnulled,
                value.isReturn,
                value.email,
                value.ppkId,
                value.canMakeReturn,
                value.restrictionReturn,
                value.TimetoReturn,
                value.timeType,
                value.timeOffset,
                value.buyDate,
                value.stationFromCode,
                value.stationFromName,
                value.stationToCode,
                value.stationToName,
                value.trainID,
                value.trainNumber,
                value.trainName,
                value.trainType,
                value.trainSubType,
                value.trainDep,
                value.trainArr,
                value.backTrainID,
                value.backTrainNumber,
                value.backTrainName,
                value.backTrainType,
                value.backTrainSubType,
                value.backTrainDep,
                value.backTrainArr,
                value.restrictionReOrder,
                value.bonus_earned,
                value.created_at,
                value.updated_at,

                value.tickets?.let {
                    // A null ticket collection becomes an empty list, so an order built here never
                    // gets null tickets from this path.
                    historyTicketDbMapper.map(it)
                } ?: arrayListOf()
        )
    }

    /**
     * The model's timeToReturn fills the stored TimetoReturn field; the two names differ only in
     * case, so renaming either one must keep this pairing.
     */
    override fun reverseMap(value: HistoryOrderModel): HistoryOrderDbModel {
        // Positional like map, so a new field must be added at the same place here and in map.
        // Otherwise a round trip loses the field or shifts it into another one.
        return HistoryOrderDbModel(
                value.id,
                value.isCompleted,
                value.createTime,
                value.order_id,
                value.method,
                value.isBack,
                value.isAnnulled,
                value.isReturn,
                value.email,
                value.ppkId,
                value.canMakeReturn,
                value.restrictionReturn,
                value.timeToReturn,
                value.timeType,
                value.timeOffset,
                value.buyDate,
                value.stationFromCode,
                value.stationFromName,
                value.stationToCode,
                value.stationToName,
                value.trainID,
                value.trainNumber,
                value.trainName,
                value.trainType,
                value.trainSubType,
                value.trainDep,
                value.trainArr,
                value.backTrainID,
                value.backTrainNumber,
                value.backTrainName,
                value.backTrainType,
                value.backTrainSubType,
                value.backTrainDep,
                value.backTrainArr,
                value.restrictionReOrder,
                value.bonus_earned,
                value.created_at,
                value.updated_at,

                value.tickets?.let {
                    // Null tickets on the model are stored as an empty list.
                    historyTicketDbMapper.reverseMap(it)
                } ?: arrayListOf()
        )
    }
}
