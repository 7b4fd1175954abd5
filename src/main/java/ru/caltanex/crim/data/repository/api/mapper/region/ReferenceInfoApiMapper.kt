/*
 * Converts a reference-info entry between its API form and its app model in both directions,
 * copying id, title and the created and updated timestamps without change.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.ReferenceInfoModel
import ru.caltanex.crim.data.repository.api.model.region.ReferenceInfoApiModel

class ReferenceInfoApiMapper : Mapper<ReferenceInfoApiModel, ReferenceInfoModel>() {

    /**
     * The positional arguments have to stay in constructor order.
     */
    override fun map(value: ReferenceInfoApiModel): ReferenceInfoModel = ReferenceInfoModel(
            value.id, value.title, value.createdAt, value.updatedAt
    )

    override fun reverseMap(value: ReferenceInfoModel): ReferenceInfoApiModel = ReferenceInfoApiModel(
            value.id, value.title, value.createdAt, value.updatedAt
    )
}
