/*
 * Converts a user profile between its database and domain forms. Scalar fields are copied
 * directly. The bonus user and the two passenger lists go through BonusUserDbMapper,
 * FavPassengerDbMapper and BenefitPassengerDbMapper, each created once per UserDbMapper.
 */
package ru.caltanex.crim.data.repository.db.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.db.model.user.UserDbModel

class UserDbMapper : Mapper<UserDbModel, UserModel>() {

	private val bonusUserDbMapper = BonusUserDbMapper()
	private val favPassengerDbMapper = FavPassengerDbMapper()
	private val benefitPassengerDbMapper = BenefitPassengerDbMapper()

	/**
	 * Reading needs both lists; either being null throws. A missing bonus user stays null.
	 */
	override fun map(value: UserDbModel): UserModel {
		return with(value) {
			UserModel(
				errCode = errCode,
				status = status,
				hash = hash,
				email = email,
				bonusUser = bonusUser?.let { bonusUserDbMapper.map(it) },
				surname = surname,
				firstname = firstname,
				middlename = middlename,
				phone = phone,
				list = favPassengerDbMapper.map(list!!),
				list_benefits = benefitPassengerDbMapper.map(list_benefits!!)
			)
		}
	}

	/**
	 * Writing is stricter than reading: every field except errCode is asserted non-null, bonusUser
	 * included, so a user with no bonus account, no email or either list missing throws instead of
	 * being written. The bonus user goes through BonusUserDbMapper.reverseMap, so its null-sex
	 * check applies here too.
	 */
	override fun reverseMap(value: UserModel): UserDbModel {
		return with(value) {
			UserDbModel(
				errCode = errCode,
				status = status!!,
				hash = hash!!,
				email = email!!,
				bonusUser = bonusUserDbMapper.reverseMap(bonusUser!!),
				surname = surname!!,
				firstname = firstname!!,
				middlename = middlename!!,
				phone = phone!!,
				list = favPassengerDbMapper.reverseMap(list!!),
				list_benefits = benefitPassengerDbMapper.reverseMap(list_benefits!!)
			)
		}
	}
}
