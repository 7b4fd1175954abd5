/*
 * Converts an FAQ entry between its API form and its app model, copying id, question, answer and
 * both timestamps unchanged in each direction.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.FaqQuestionModel
import ru.caltanex.crim.data.repository.api.model.region.FaqQuestionApiModel

class FaqQuestionApiMapper : Mapper<FaqQuestionApiModel, FaqQuestionModel>() {

    /**
     * The arguments are positional, so their order has to follow each constructor's parameter
     * order.
     */
    override fun map(value: FaqQuestionApiModel): FaqQuestionModel = FaqQuestionModel(
            value.id, value.question, value.answer, value.createdAt, value.updatedAt
    )

    override fun reverseMap(value: FaqQuestionModel): FaqQuestionApiModel = FaqQuestionApiModel(
            value.id, value.question, value.answer, value.createdAt, value.updatedAt
    )
}
