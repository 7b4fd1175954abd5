/*
 * Converts a benefit between its API form and its app model in both directions, passing name and
 * code through positionally and unchanged.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.repository.api.model.region.BenefitApiModel

class BenefitApiMapper : Mapper<BenefitApiModel, BenefitModel>() {

    override fun map(value: BenefitApiModel): BenefitModel = BenefitModel(
            value.name, value.code
    )

    override fun reverseMap(value: BenefitModel): BenefitApiModel = BenefitApiModel(
            value.name, value.code
    )
}
