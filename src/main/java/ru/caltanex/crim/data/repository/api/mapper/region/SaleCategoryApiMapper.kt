/*
 * Converts a sale category between its API form and its app model, copying id, name,
 * saleWithPlace, saleWithoutPlace and saleType unchanged in both directions.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.repository.api.model.region.SaleCategoryApiModel

class SaleCategoryApiMapper : Mapper<SaleCategoryApiModel, SaleCategoryModel>() {

    /**
     * The arguments are positional. If saleWithPlace and saleWithoutPlace share a type, swapping
     * them would still compile, so their order matters.
     */
    override fun map(value: SaleCategoryApiModel): SaleCategoryModel = SaleCategoryModel(
            value.id, value.name, value.saleWithPlace, value.saleWithoutPlace, value.saleType
    )

    override fun reverseMap(value: SaleCategoryModel): SaleCategoryApiModel = SaleCategoryApiModel(
            value.id, value.name, value.saleWithPlace, value.saleWithoutPlace, value.saleType
    )
}
