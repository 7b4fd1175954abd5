/*
 * Converts a bonus-programme user's sex, birthdate, id, balance and active flag between their
 * database and domain forms, copying each value as it is.
 */
package ru.caltanex.crim.data.repository.db.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.BonusUserModel
import ru.caltanex.crim.data.repository.db.model.user.BonusUserDbModel

class BonusUserDbMapper : Mapper<BonusUserDbModel, BonusUserModel>() {

	override fun map(value: BonusUserDbModel): BonusUserModel {
		return with(value) {
			BonusUserModel(
				sex = sex,
				birthdate = birthdate,
				bonusUserId = bonusUserId,
				bonusUserBalance = bonusUserBalance,
				isActive = isActive
			)
		}
	}

	/**
	 * sex is asserted non-null, so writing a bonus user whose sex is null throws a
	 * NullPointerException.
	 */
	override fun reverseMap(value: BonusUserModel): BonusUserDbModel {
		return with(value) {
			BonusUserDbModel(
				sex = sex!!,
				birthdate = birthdate,
				bonusUserId = bonusUserId,
				bonusUserBalance = bonusUserBalance,
				isActive = isActive
			)
		}
	}
}
