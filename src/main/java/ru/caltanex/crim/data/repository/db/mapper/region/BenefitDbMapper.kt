/*
 * Converts region benefit entries between their database and domain forms, copying name and code
 * unchanged in both directions so a round trip keeps both values.
 */
package ru.caltanex.crim.data.repository.db.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.repository.db.model.region.BenefitDbModel

class BenefitDbMapper: Mapper<BenefitDbModel, BenefitModel>() {

	override fun map(value: BenefitDbModel):BenefitModel {
		return with(value) {
			BenefitModel(
				name = name,
				code = code
			)
		}
	}

	override fun reverseMap(value: BenefitModel): BenefitDbModel {
		return with(value) {
			BenefitDbModel(
				name = name,
				code = code
			)
		}
	}
}
