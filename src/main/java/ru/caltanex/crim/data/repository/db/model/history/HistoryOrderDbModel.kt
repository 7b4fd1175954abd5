/*
 * Defines how a past order is stored in the Realm database, plus a factory that writes one new
 * record. Scalar fields persist as columns, while the three ticket lists are marked ignored and
 * exist only on the in-memory object. The factory opens a write transaction on the given Realm,
 * creates a managed object, copies each argument onto it and commits before returning the object.
 * Callers must therefore not already be inside a write transaction on that Realm.
 */
package ru.caltanex.crim.data.repository.db.model.history

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * The class is open and every constructor parameter has a default, so Realm can subclass it and
 * build it with no arguments. The back-train fields default to null, while most other strings
 * default to empty and integers to zero.
 */
open class HistoryOrderDbModel(
        var id: String = "",
        var isCompleted: Int = 0,
        var createTime: String = "",
        var order_id: String = "",
        var method: Int? = 0,
        var isBack: Int = 0,
        var isAnnulled: Int = 0,
        var isReturn: Int = 0,
        var email: String = "",
        var ppkId: String = "",
        var canMakeReturn: Int? = 0,
        var restrictionReturn: Int = 0,
        var TimetoReturn: Int = 0,
        var timeType: Int = 0,
        var timeOffset: Int = 0,
        var buyDate: String = "",
        var stationFromCode: String = "",
        var stationFromName: String = "",
        var stationToCode: String = "",
        var stationToName: String = "",
        var trainID: String = "",
        var trainNumber: String = "",
        var trainName: String = "",
        var trainType: Int = 0,
        var trainSubType: Int = 0,
        var trainDep: String = "",
        var trainArr: String = "",
        var backTrainID: String? = null,
        var backTrainNumber: String? = null,
        var backTrainName: String? = null,
        var backTrainType: Int? = null,
        var backTrainSubType: Int? = null,
        var backTrainDep: String? = null,
        var backTrainArr: String? = null,
        var restrictionReOrder: Int = 0,
        var bonus_earned: Int = 0,
        var created_at: String = "",
        var updated_at: String = "",
        @Ignore var tickets: ArrayList<HistoryTicketDbModel>? = null,
        @Ignore var microTickets: ArrayList<HistoryMicroTicketDbModel>? = null,
        @Ignore var backMicroTickets: ArrayList<HistoryMicroTicketDbModel>? = null
) : RealmObject() {

    companion object {
        /**
         * Argument timetoReturn is stored in the TimetoReturn field. The three ignored ticket
         * lists take no argument, so they stay null on the returned object. Must be called on the
         * thread that owns realm.
         */
        fun create(realm: Realm, id: String, isCompleted: Int, createTime: String, order_id: String, method: Int?, isBack: Int, isAnnulled: Int, isReturn: Int, email: String, ppkId: String, canMakeReturn: Int?, restrictionReturn: Int, timetoReturn: Int, timeType: Int, timeOffset: Int, buyDate: String, stationFromCode: String,
                   stationFromName: String, stationToCode: String, stationToName: String, trainID: String, trainNumber: String, trainName: String, trainType: Int, trainSubType: Int, trainDep: String, trainArr: String,
                   backTrainID: String?, backTrainNumber: String?, backTrainName: String?, backTrainType: Int?, backTrainSubType: Int?, backTrainDep: String?, backTrainArr: String?, restrictionReOrder: Int,
                   bonus_earned: Int, created_at: String, updated_at: String): HistoryOrderDbModel {
            // run returns its block's last expression, which is the newly created object.
            return realm.run {
                // Realm's beginTransaction fails if this thread already has a write transaction
                // open on realm, so create cannot be nested inside another write.
                realm.beginTransaction()
                // createObject inserts a row at once and returns a managed object, so the
                // assignments below write into the database rather than into a detached copy.
                val historyOrderDbModel = realm.createObject(HistoryOrderDbModel::class.java).also {
                    it.id = id
                    it.isCompleted = isCompleted
                    it.createTime = createTime
                    it.order_id = order_id
                    it.method = method
                    it.isBack = isBack
                    it.isAnnulled = isAnnulled
                    it.isReturn = isReturn
                    it.email = email
                    it.ppkId = ppkId
                    it.canMakeReturn = canMakeReturn
                    it.restrictionReturn = restrictionReturn
                    it.TimetoReturn = timetoReturn
                    it.timeType = timeType
                    it.timeOffset = timeOffset
                    it.buyDate = buyDate
                    it.stationFromCode = stationFromCode
                    it.stationFromName = stationFromName
                    it.stationToCode = stationToCode
                    it.stationToName = stationToName
                    it.trainID = trainID
                    it.trainNumber = trainNumber
                    it.trainName = trainName
                    it.trainType = trainType
                    it.trainSubType = trainSubType
                    it.trainDep = trainDep
                    it.trainArr = trainArr
                    it.backTrainID = backTrainID
                    it.backTrainNumber = backTrainNumber
                    it.backTrainName = backTrainName
                    it.backTrainType = backTrainType
                    it.backTrainSubType = backTrainSubType
                    it.backTrainDep = backTrainDep
                    it.backTrainArr = backTrainArr
                    it.restrictionReOrder = restrictionReOrder
                    it.bonus_earned = bonus_earned
                    it.created_at = created_at
                    it.updated_at = updated_at
                }
                // Committing makes the new row visible to other Realm instances. Until then the
                // writes exist only inside this transaction.
                realm.commitTransaction()
                // The returned object stays bound to realm and can no longer be used once that
                // Realm is closed or the row is deleted.
                historyOrderDbModel
            }
        }
    }
}
