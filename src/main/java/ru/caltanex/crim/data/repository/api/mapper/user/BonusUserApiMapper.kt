/*
 * Converts the bonus account part of a user between API and model forms, and UserApiMapper calls
 * it only when bonusUser is non-null.
 */
package ru.caltanex.crim.data.repository.api.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.BonusUserApiModel
import ru.caltanex.crim.data.model.user.BonusUserModel

class BonusUserApiMapper : Mapper<BonusUserApiModel, BonusUserModel>() {
    override fun map(value: BonusUserApiModel): BonusUserModel {
        return BonusUserModel(
            sex = value.sex,
            birthdate = value.birthdate,
            bonusUserId = value.bonusUserId,
            bonusUserBalance = value.bonusUserBalance,
            isActive = value.isActive
        )
    }

    override fun reverseMap(value: BonusUserModel): BonusUserApiModel {
        // sex, birthdate and bonusUserId must be non-null here or the !! throws
        // NullPointerException, while balance and isActive pass through unchecked.
        return BonusUserApiModel(
            sex = value.sex!!,
            birthdate = value.birthdate!!,
            bonusUserId = value.bonusUserId!!,
            bonusUserBalance = value.bonusUserBalance,
            isActive = value.isActive
        )
    }
}
