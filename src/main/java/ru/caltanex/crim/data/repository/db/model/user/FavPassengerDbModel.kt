/*
 * Stores a favourite passenger as a Realm object. create opens a write transaction, makes a
 * managed row, copies each argument onto it, commits and returns the managed object.
 */
package ru.caltanex.crim.data.repository.db.model.user

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class FavPassengerDbModel : RealmObject {
    var id: Long
    var surname: String
    var firstname: String
    var middlename: String
    var ticketType: Int
    var documentType: Int
    var hash1: String
    var hash2: String
    @Ignore
    var passengerId: Long? = null

    /**
     * All parameters have defaults, so Kotlin also emits the no-argument constructor Realm needs;
     * passengerId defaults to 0L, overriding the null initializer.
     */
    constructor(id: Long = 0, surname: String = "", firstname: String = "", middlename: String = "", ticketType: Int = 0,
                documentType: Int = 0, hash1: String = "", hash2: String = "", passengerId: Long? = 0L) : super() {
        this.id = id
        this.surname = surname
        this.firstname = firstname
        this.middlename = middlename
        this.ticketType = ticketType
        this.documentType = documentType
        this.hash1 = hash1
        this.hash2 = hash2
        this.passengerId = passengerId
    }

    companion object {
        fun create(realm: Realm, id: Long, surname: String, firstname: String, middlename: String, ticketType: Int,
                   documentType: Int, hash1: String, hash2: String, passengerId: Long?): FavPassengerDbModel {
            val favPassengerDbModel: FavPassengerDbModel
            // Realm rejects nested transactions, so create must not be called inside a write
            // block.
            realm.beginTransaction()
            favPassengerDbModel = realm.createObject(FavPassengerDbModel::class.java)
            favPassengerDbModel.id = id
            favPassengerDbModel.surname = surname
            favPassengerDbModel.firstname = firstname
            favPassengerDbModel.middlename = middlename
            favPassengerDbModel.ticketType = ticketType
            favPassengerDbModel.documentType = documentType
            favPassengerDbModel.hash1 = hash1
            favPassengerDbModel.hash2 = hash2
            favPassengerDbModel.passengerId = passengerId
            realm.commitTransaction()
            return favPassengerDbModel
        }
    }
}
