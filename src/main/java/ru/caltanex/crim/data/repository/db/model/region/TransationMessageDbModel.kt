/*
 * Keeps a message to show as a Realm row created by create, with its id, type, title, text, button
 * label and optional checkbox text.
 */
package ru.caltanex.crim.data.repository.db.model.region

import io.realm.Realm
import io.realm.RealmObject

open class TransationMessageDbModel(
        var showMess: Boolean = false,
        var messageId: String = "",
        var messageType: Int = 0,
        var messageTitle: String = "",
        var messageText: String = "",
        var messageButton: String = "",
        var messageCheckbox: String? = null
): RealmObject() {
    companion object {
        fun create(
                realm: Realm,
                showMess: Boolean,
                messageId: String,
                messageType: Int,
                messageTitle: String,
                messageText: String,
                messageButton: String,
                messageCheckbox: String?
        ): TransationMessageDbModel {
            // beginTransaction throws if this Realm already has an open transaction, so create
            // must not be called from inside another write.
            realm.beginTransaction()
            val model = realm.createObject(TransationMessageDbModel::class.java).apply {
                this.showMess = showMess
                this.messageId = messageId
                this.messageType = messageType
                this.messageTitle = messageTitle
                this.messageText = messageText
                this.messageButton = messageButton
                this.messageCheckbox = messageCheckbox
            }
            realm.commitTransaction()
            // The returned object is managed, so it stays tied to this Realm and its thread and
            // reflects later writes to the same row.
            return model
        }
    }
}
