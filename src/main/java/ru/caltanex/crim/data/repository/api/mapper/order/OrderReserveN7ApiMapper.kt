/*
 * Converts a reservation result between its API and data forms. The success flag, reservation
 * code, price, expiry, system time and error message are copied in the same order each way.
 */
package ru.caltanex.crim.data.repository.api.mapper.order

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.order.OrderReserveN7Model
import ru.caltanex.crim.data.repository.api.model.order.OrderReserveN7ApiModel

internal class OrderReserveN7ApiMapper : Mapper<OrderReserveN7ApiModel, OrderReserveN7Model>() {
    /**
     * The first constructor argument is set to null in both directions rather than copied, so its
     * value does not survive a round trip.
     */
    override fun map(value: OrderReserveN7ApiModel): OrderReserveN7Model {
        return OrderReserveN7Model(
            null,
            value.isSuccess,
            value.reservationCode,
            value.price,
            value.expire,
            value.systemTime,
            value.errorMessage

        )
    }

    override fun reverseMap(value: OrderReserveN7Model): OrderReserveN7ApiModel {
        return OrderReserveN7ApiModel(
            null,
            value.isSuccess,
            value.reservationCode,
            value.price,
            value.expire,
            value.systemTime,
            value.errorMessage
        )

    }
}
