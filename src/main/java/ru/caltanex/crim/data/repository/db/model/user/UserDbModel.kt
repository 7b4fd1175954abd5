/*
 * Describes the signed-in user as a Realm record whose companion create writes the persisted
 * profile fields in one transaction.
 */
package ru.caltanex.crim.data.repository.db.model.user

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class UserDbModel(
        @Ignore var errCode : Int ? = null,
        var status: String = "",
        var hash: String = "",
        var email: String = "",
        @Ignore var bonusUser : BonusUserDbModel? = null,
        var surname : String = "",
        var firstname : String = "",
        var middlename : String = "",
        var phone : String = "",
        @Ignore var list : ArrayList<FavPassengerDbModel>? = null,
        @Ignore var list_benefits : ArrayList<BenefitPassengerDbModel>? = null) : RealmObject() {

    companion object {

        /**
         * Has no primary key, so each call inserts another row; must run outside an open write
         * transaction on this Realm.
         */
        fun create(realm: Realm,
                   status: String,
                   hash: String,
                   email: String,
                   surname: String,
                   firstname: String,
                   middlename: String,
                   phone: String) : UserDbModel {
            realm.beginTransaction()
            val user : UserDbModel
                    = realm.createObject(UserDbModel::class.java)
            user.status = status
            user.hash = hash
            user.email = email
            user.surname = surname
            user.firstname = firstname
            user.middlename = middlename
            user.phone = phone
            realm.commitTransaction()
            return user
        }
    }
}
