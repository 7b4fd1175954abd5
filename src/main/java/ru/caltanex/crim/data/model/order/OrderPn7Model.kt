/*
 * Plain holder of a reply and an order id, without data-class equality.
 */
package ru.caltanex.crim.data.model.order

class OrderPn7Model (val reply : String,
                     val orderId: String)
