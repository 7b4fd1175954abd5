/*
 * Records a message id, type and last-shown time as a Realm row, written through create in one
 * transaction.
 */
package ru.caltanex.crim.data.repository.db.model.region

import io.realm.Realm
import io.realm.RealmObject

import java.util.Date

/**
 * The defaults let Realm build instances with no arguments. messageType starts at 1 and lastShow
 * at construction time, and create replaces both.
 */
open class LogAlertDbModel(
        var messageId: String = "",
        var messageType: Int = 1,
        var lastShow: Date = Date()
): RealmObject() {
    companion object {
        fun create(realm: Realm, messageId: String, messageType: Int, lastShow: Date): LogAlertDbModel {
            realm.beginTransaction()
            val model = realm.createObject(LogAlertDbModel::class.java).apply {
                this.messageId = messageId
                this.messageType = messageType
                this.lastShow = lastShow
            }
            realm.commitTransaction()
            return model
        }
    }
}
