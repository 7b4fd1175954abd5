/*
 * Persists a station as a Realm object: create opens a write transaction, builds the managed
 * record from name, id and carrier, commits it and returns it.
 */
package ru.caltanex.crim.data.repository.db.model.route

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class StationDbModel(
    var name: String = "",
    var id: String = "",
    var carrier: String? = "",
    @Ignore
    val dep: String? = "",
    @Ignore
    val arr: String? = "",
    @Ignore
    val km: String? = "",
    @Ignore
    val passby: String? = ""
) : RealmObject() {
    companion object {
        fun create(realm: Realm, name: String, id: String, carrier: String?) : StationDbModel {
            realm.beginTransaction()
            val model = realm.createObject(StationDbModel::class.java).also {
                it.name = name
                it.id = id
                it.carrier = carrier
            }
            realm.commitTransaction()
            return model
        }
    }
}
