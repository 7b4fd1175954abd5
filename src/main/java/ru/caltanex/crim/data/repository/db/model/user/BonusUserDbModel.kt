/*
 * Keeps a bonus user's profile in Realm: create wraps object creation and field assignment in one
 * write transaction and hands back the managed record.
 */
package ru.caltanex.crim.data.repository.db.model.user

import io.realm.Realm
import io.realm.RealmObject

open class BonusUserDbModel(
    var sex: Int = 0,
    var birthdate: String? = "",
    var bonusUserId: String? = "",
    var bonusUserBalance: Long = 0,
    var isActive: String = ""
) : RealmObject() {
    companion object {
        fun create(
            realm: Realm,
            sex: Int,
            birthdate: String?,
            bonusUserId: String?,
            bonusUserBalance: Long,
            isActive: String
        ): BonusUserDbModel {
            realm.beginTransaction()
            val model = realm.createObject(BonusUserDbModel::class.java).also {
                it.sex = sex
                it.birthdate = birthdate
                it.bonusUserId = bonusUserId
                it.bonusUserBalance = bonusUserBalance
                it.isActive = isActive
            }
            realm.commitTransaction()
            return model
        }
    }
}
