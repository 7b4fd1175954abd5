/*
 * Bonus user values where sex, birthdate and bonusUserId may be null.
 */
package ru.caltanex.crim.data.model.user

class BonusUserModel(
        var sex: Int?,
        var birthdate: String?,
        var bonusUserId: String?,
        var bonusUserBalance: Long,
        var isActive: String
)
