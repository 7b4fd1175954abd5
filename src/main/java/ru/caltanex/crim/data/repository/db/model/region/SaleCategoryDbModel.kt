/*
 * Holds one sale category in Realm with an id, a name, two sale values and a type, all stored as
 * strings. create inserts the row and fills it inside a single write transaction.
 */
package ru.caltanex.crim.data.repository.db.model.region

import io.realm.Realm
import io.realm.RealmObject

open class SaleCategoryDbModel(
        var id: String = "",
        var name: String = "",
        var saleWithPlace: String = "",
        var saleWithoutPlace: String = "",
        var saleType: String = ""
): RealmObject() {
    companion object {
        fun create(
                realm: Realm,
                id: String,
                name: String,
                saleWithPlace: String,
                saleWithoutPlace: String,
                saleType: String
        ): SaleCategoryDbModel {
            // No primary key is declared, so each call adds a new row even when the id repeats.
            realm.beginTransaction()
            val model = realm.createObject(SaleCategoryDbModel::class.java).apply {
                this.id = id
                this.name = name
                this.saleWithPlace = saleWithPlace
                this.saleWithoutPlace = saleWithoutPlace
                this.saleType = saleType
            }
            realm.commitTransaction()
            return model
        }
    }
}
