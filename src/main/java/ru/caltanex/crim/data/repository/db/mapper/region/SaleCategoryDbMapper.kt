/*
 * Converts sale categories between their database and domain forms, copying id, name, the
 * saleWithPlace and saleWithoutPlace values and saleType unchanged; map and reverseMap list the
 * same five fields, so a round trip returns the same values.
 */
package ru.caltanex.crim.data.repository.db.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.repository.db.model.region.SaleCategoryDbModel

class SaleCategoryDbMapper: Mapper<SaleCategoryDbModel, SaleCategoryModel>() {

	override fun map(value: SaleCategoryDbModel):SaleCategoryModel {
		return with(value) {
			SaleCategoryModel(
				id = id,
				name = name,
				saleWithPlace = saleWithPlace,
				saleWithoutPlace = saleWithoutPlace,
				saleType = saleType
			)
		}
	}

	override fun reverseMap(value: SaleCategoryModel): SaleCategoryDbModel {
		return with(value) {
			SaleCategoryDbModel(
				id = id,
				name = name,
				saleWithPlace = saleWithPlace,
				saleWithoutPlace = saleWithoutPlace,
				saleType = saleType
			)
		}
	}
}
