/*
 * Stores a favourite route between two stations, each held as an id and a name, as a Realm object;
 * create writes a managed row in its own transaction and returns it.
 */
package ru.caltanex.crim.data.repository.db.model.user

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class FavRouteDbModel : RealmObject {
    var id: Long?
    var st1: Long
    var st2: Long
    var st1Name: String
    var st2Name: String
    @Ignore
    var createdAt: String? = null
    @Ignore
    var updatedAt: String? = null
    var routeId: Long? = null

    constructor(id: Long? = null, st1: Long = 0, st2: Long = 0, st1Name: String = "", st2Name: String = "",
                createdAt: String? = null, updatedAt: String? = null, routeId: Long? = null) : super() {
        this.id = id
        this.st1 = st1
        this.st2 = st2
        this.st1Name = st1Name
        this.st2Name = st2Name
        this.createdAt = createdAt
        this.updatedAt = updatedAt
        this.routeId = routeId
    }

    companion object {
        fun create(realm: Realm, id: Long?, st1: Long, st2: Long, st1Name: String, st2Name: String,
                   routeId: Long?): FavRouteDbModel {
            val favRouteDbModel: FavRouteDbModel
            // Realm rejects nested transactions, so callers must not already be inside a write
            // block.
            realm.beginTransaction()
            favRouteDbModel = realm.createObject(FavRouteDbModel::class.java)
            favRouteDbModel.id = id
            favRouteDbModel.st1 = st1
            favRouteDbModel.st2 = st2
            favRouteDbModel.st1Name = st1Name
            favRouteDbModel.st2Name = st2Name
            favRouteDbModel.routeId = routeId
            realm.commitTransaction()
            return favRouteDbModel
        }
    }
}
