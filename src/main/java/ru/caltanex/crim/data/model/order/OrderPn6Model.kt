/*
 * Data class of five strings, among them an order id and alert message.
 */
package ru.caltanex.crim.data.model.order

data class OrderPn6Model (val reply : String ,
                          val orderId : String,
                          val showAlert : String,
                          val canBuy : String,
                          val alertMsg : String)
