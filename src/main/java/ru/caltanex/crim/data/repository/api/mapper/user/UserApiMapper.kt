/*
 * Converts a whole user record between API and model forms. Plain fields such as status, hash and
 * the names are copied by name. The three nested values bonusUser, list and list_benefits each go
 * to their own mapper, kept in a field. A null nested value stays null and its mapper is never
 * called.
 */
package ru.caltanex.crim.data.repository.api.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.BenefitPassengerApiModel
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.BonusUserApiModel
import ru.caltanex.crim.data.model.user.BonusUserModel
import ru.caltanex.crim.data.model.user.FavPassengerApiModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.UserApiModel
import ru.caltanex.crim.data.model.user.UserModel

class UserApiMapper : Mapper<UserApiModel, UserModel>() {
    /**
     * One instance of each nested mapper is created with this object and reused by both map and
     * reverseMap.
     */
    private val bonusUserApiMapper = BonusUserApiMapper()
    private val favPassengerApiMapper = FavPassengerApiMapper()
    private val benefitPassengerApiMapper = BenefitPassengerApiMapper()

    override fun map(value: UserApiModel): UserModel {
        return UserModel(
            errCode = value.errCode,
            status = value.status,
            hash = value.hash,
            email = value.email,
            bonusUser = if (value.bonusUser != null) bonusUserApiMapper.map(value.bonusUser!!) else null,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            phone = value.phone,
            list = if (value.list != null) favPassengerApiMapper.map(value.list!!) else null,
            list_benefits = if (value.list_benefits != null) benefitPassengerApiMapper.map(value.list_benefits!!) else null
        )
    }

    override fun reverseMap(value: UserModel): UserApiModel {
        // Through the nested calls this throws when a non-null bonusUser lacks sex, birthdate or
        // bonusUserId. With bonusUser = null, the result simply has bonusUser = null.
        return UserApiModel(
            errCode = value.errCode,
            status = value.status,
            hash = value.hash,
            email = value.email,
            bonusUser = if (value.bonusUser != null) bonusUserApiMapper.reverseMap(value.bonusUser!!) else null,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            phone = value.phone,
            list = if (value.list != null) favPassengerApiMapper.reverseMap(value.list!!) else null,
            list_benefits = if (value.list_benefits != null) benefitPassengerApiMapper.reverseMap(value.list_benefits!!) else null
        )
    }
}
