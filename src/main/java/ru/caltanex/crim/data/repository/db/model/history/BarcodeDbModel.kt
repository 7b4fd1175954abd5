/*
 * Stores a barcode image in Realm together with the sale details it belongs to. The create helper
 * opens a write transaction, creates a managed object, sets every field, and commits before
 * returning the object.
 */
package ru.caltanex.crim.data.repository.db.model.history

import io.realm.Realm
import io.realm.RealmObject

/**
 * Default values for every constructor parameter give Realm the no-argument constructor it needs
 * to instantiate the object.
 */
open class BarcodeDbModel(
    var id: String = "",
    var index: String = ""
) : RealmObject() {
    var image: ByteArray = byteArrayOf()
    var orderId: String = ""
    var saleDate: String = ""
    var route: String = ""
    var passengerIndex: String = ""
    var category: String = ""
    var saleType: String = ""
    var ppkId: String = ""

    companion object {
        fun create(realm: Realm, id: String, index: String, image: ByteArray, orderId: String, saleDate: String,
                   route: String, passengerIndex: String, category: String, saleType: String, ppkId: String): BarcodeDbModel {
            // Realm does not allow nested write transactions, so the caller must not already have
            // one open on this realm.
            realm.beginTransaction()
            val item = realm.createObject(BarcodeDbModel::class.java)
            item.id = id
            item.index = index
            item.image = image
            item.orderId = orderId
            item.saleDate = saleDate
            item.route = route
            item.passengerIndex = passengerIndex
            item.category = category
            item.saleType = saleType
            item.ppkId = ppkId
            realm.commitTransaction()
            return item
        }
    }
}
