/*
 * Copies the reply, order id, alert flag, buy flag and alert message one to one between
 * OrderPn6ApiModel and OrderPn6Model, with no conversion. map followed by reverseMap gives back
 * the same field values.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.OrderPn6Model
import ru.caltanex.crim.data.repository.api.model.order.OrderPn6ApiModel

class OrderPn6Mapper : Mapper<OrderPn6ApiModel, OrderPn6Model>() {
    override fun map(value: OrderPn6ApiModel): OrderPn6Model {
        return OrderPn6Model(
            value.reply,
            value.orderId,
            value.showAlert,
            value.canBuy,
            value.alertMsg
        )
    }

    override fun reverseMap(value: OrderPn6Model): OrderPn6ApiModel {
        return OrderPn6ApiModel(
            value.reply,
            value.orderId,
            value.showAlert,
            value.canBuy,
            value.alertMsg
        )
    }
}
