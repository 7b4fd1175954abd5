/*
 * Stores one passenger record in Realm: the constructor defaults give Realm the no-argument
 * constructor it needs, and create copies every argument onto a managed object inside a single
 * write transaction, returning it after the commit.
 */
package ru.caltanex.crim.data.repository.db.model.user

import io.realm.Realm
import io.realm.RealmObject

open class BenefitPassengerDbModel(
    var id: Long = 0,
    var ppkId: String = "",
    var phone: String = "",
    var personalId: String = "",
    var surname: String = "",
    var firstname: String = "",
    var middlename: String = "",
    var codeLgoty: Int = 0,
    var nameLgoty: String = "",
    var documentLgoty: String = "",
    var documentType: Int = 0,
    var hash1: String = "",
    var hash2: String = ""
    ) : RealmObject() {
    companion object {
        fun create(
            realm: Realm,
            id: Long,
            ppkId: String,
            phone: String,
            personalId: String,
            surname: String,
            firstname: String,
            middlename: String,
            codeLgoty: Int,
            nameLgoty: String,
            documentLgoty: String,
            documentType: Int,
            hash1: String,
            hash2: String
        ) : BenefitPassengerDbModel {
            // Realm allows no nested transactions, so the caller must not already be writing on
            // this realm instance, and createObject would fail outside a transaction.
            realm.beginTransaction()
            val model = realm.createObject(BenefitPassengerDbModel::class.java).also {
                it.id = id
                it.ppkId = ppkId
                it.phone = phone
                it.personalId = personalId
                it.surname = surname
                it.firstname = firstname
                it.middlename = middlename
                it.codeLgoty = codeLgoty
                it.nameLgoty = nameLgoty
                it.documentLgoty = documentLgoty
                it.documentType = documentType
                it.hash1 = hash1
                it.hash2 = hash2
            }
            realm.commitTransaction()
            // The returned object is managed, so it stays bound to this realm and its thread, and
            // any later change to it needs its own transaction.
            return model
        }
    }
}
