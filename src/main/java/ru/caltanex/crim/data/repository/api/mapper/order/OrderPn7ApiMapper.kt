/*
 * Moves only the reply and the order id, unchanged, between OrderPn7ApiModel and OrderPn7Model in
 * both directions.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.OrderPn7Model
import ru.caltanex.crim.data.repository.api.model.order.OrderPn7ApiModel

class OrderPn7ApiMapper: Mapper<OrderPn7ApiModel, OrderPn7Model>() {

    /**
     * Both methods pass the arguments in the same order, so a new field needs the matching change
     * in each method.
     */
    override fun map(value: OrderPn7ApiModel): OrderPn7Model {
        return OrderPn7Model(
            value.reply,
            value.orderId
        )
    }

    override fun reverseMap(value: OrderPn7Model): OrderPn7ApiModel {
        return OrderPn7ApiModel(
            value.reply,
            value.orderId
        )
    }

}
