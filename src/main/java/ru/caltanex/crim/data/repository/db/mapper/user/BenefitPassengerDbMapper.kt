/*
 * Converts a passenger's benefit record between its database and domain forms. The record holds
 * id, ppkId, phone, personalId, the three name parts, codeLgoty, nameLgoty, documentLgoty,
 * documentType and two hash values. Both directions copy the same thirteen fields unchanged, so
 * nothing is defaulted, checked or transformed here.
 */
package ru.caltanex.crim.data.repository.db.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.repository.db.model.user.BenefitPassengerDbModel

class BenefitPassengerDbMapper : Mapper<BenefitPassengerDbModel, BenefitPassengerModel>() {

	override fun map(value: BenefitPassengerDbModel): BenefitPassengerModel {
		return with(value) {
			BenefitPassengerModel(
				id = id,
				ppkId = ppkId,
				phone = phone,
				personalId = personalId,
				surname = surname,
				firstname = firstname,
				middlename = middlename,
				codeLgoty = codeLgoty,
				nameLgoty = nameLgoty,
				documentLgoty = documentLgoty,
				documentType = documentType,
				hash1 = hash1,
				hash2 = hash2
			)
		}
	}

	/**
	 * UserDbMapper reaches this through its list_benefits field when writing a user.
	 */
	override fun reverseMap(value: BenefitPassengerModel): BenefitPassengerDbModel {
		return with(value) {
			BenefitPassengerDbModel(
				id = id,
				ppkId = ppkId,
				phone = phone,
				personalId = personalId,
				surname = surname,
				firstname = firstname,
				middlename = middlename,
				codeLgoty = codeLgoty,
				nameLgoty = nameLgoty,
				documentLgoty = documentLgoty,
				documentType = documentType,
				hash1 = hash1,
				hash2 = hash2
			)
		}
	}

}
