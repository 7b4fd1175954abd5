/*
 * Converts an order result between its API and data forms. The id and success flag are copied, and
 * the reserve result and the pay result each go to their own mapper, held as fields, in both map
 * and reverseMap.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.OrderResultModel
import ru.caltanex.crim.data.repository.api.model.order.OrderResultApiModel

internal class OrderApiMapper : Mapper<OrderResultApiModel, OrderResultModel>() {

    private val payOrderApiMapper = PayOrderApiMapper()
    private val orderReserveN7ApiMapper = OrderReserveN7ApiMapper()

    /**
     * Either nested result may be null, and a null stays null. The two are checked separately, so
     * an order can carry a reserve result, a pay result, both or neither.
     */
    override fun map(value: OrderResultApiModel): OrderResultModel {
        return OrderResultModel(
            value.id,
            value.isSucceeded,
            if (value.reserveResult != null)
                orderReserveN7ApiMapper.map(value.reserveResult!!) else null,

            if (value.payOrderResult != null)
                payOrderApiMapper.map(value.payOrderResult!!) else null
        )
    }

    override fun reverseMap(value: OrderResultModel): OrderResultApiModel {
        return OrderResultApiModel(
            value.id,
            value.isSucceeded,
            if (value.reserveResult != null)
                orderReserveN7ApiMapper.reverseMap(value.reserveResult!!) else null,

            if (value.payOrderResult != null)
                payOrderApiMapper.reverseMap(value.payOrderResult!!) else null
        )
    }
}
