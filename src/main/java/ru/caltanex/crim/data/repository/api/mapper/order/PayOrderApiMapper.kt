/*
 * Copies a payment result between its API and data forms: old reserve id, success flag, order id,
 * error message, price, discount name, discount cost and system time, in that order in both
 * directions.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.PayOrderResultModel
import ru.caltanex.crim.data.repository.api.model.order.PayOrderResultApiModel

internal class PayOrderApiMapper : Mapper<PayOrderResultApiModel, PayOrderResultModel>() {

    /**
     * The arguments are positional, so this order must match each model's constructor. Swapping
     * two fields of the same type would still compile but would mix up their values.
     */
    override fun map(value: PayOrderResultApiModel): PayOrderResultModel {
        return PayOrderResultModel(
            value.oldReserveId,
            value.isSucceeded,
            value.orderId,
            value.errorMessage,
            value.price,
            value.discountName,
            value.discountCost,
            value.systemTime
        )
    }

    override fun reverseMap(value: PayOrderResultModel): PayOrderResultApiModel {
        return PayOrderResultApiModel(
            value.oldReserveId,
            value.isSucceeded,
            value.orderId,
            value.errorMessage,
            value.price,
            value.discountName,
            value.discountCost,
            value.systemTime
        )
    }
}
