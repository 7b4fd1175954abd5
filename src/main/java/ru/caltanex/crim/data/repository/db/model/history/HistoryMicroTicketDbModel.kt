/*
 * Keeps a short ticket record in Realm, keyed by order, reserve and route data. Its create helper
 * writes all six fields inside a single transaction.
 */
package ru.caltanex.crim.data.repository.db.model.history

import io.realm.Realm
import io.realm.RealmObject

open class HistoryMicroTicketDbModel(
    var orderId: String = "",
    var reserveId: String = "",
    var isFull: Boolean = false,
    var index: String = "",
    var saleType: String = "",
    var route: String = ""
) : RealmObject() {

    companion object {
        /**
         * The returned object is managed by the given realm, so it should only be used on that
         * realm's thread while the realm stays open.
         */
        fun create(realm: Realm, orderId: String, reserveId: String,
                   isFull: Boolean, index: String, saleType: String, route: String): HistoryMicroTicketDbModel {
            realm.beginTransaction()
            val item = realm.createObject(HistoryMicroTicketDbModel::class.java)
            item.orderId = orderId
            item.reserveId = reserveId
            item.isFull = isFull
            item.index = index
            item.saleType = saleType
            item.route = route
            realm.commitTransaction()
            return item
        }
    }
}
