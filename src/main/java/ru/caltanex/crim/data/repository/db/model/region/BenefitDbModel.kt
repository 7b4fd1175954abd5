/*
 * Stores a name and code pair as a Realm row. create opens a write transaction, inserts a managed
 * object, fills both fields and commits before returning it.
 */
package ru.caltanex.crim.data.repository.db.model.region

import io.realm.Realm
import io.realm.RealmObject

open class BenefitDbModel(
        var name: String = "",
        var code: String = ""
): RealmObject() {
    companion object {
        fun create(realm: Realm, name: String, code: String): BenefitDbModel {
            realm.beginTransaction()
            val model = realm.createObject(BenefitDbModel::class.java).apply {
                this.name = name
                this.code = code
            }
            realm.commitTransaction()
            return model
        }
    }
}
