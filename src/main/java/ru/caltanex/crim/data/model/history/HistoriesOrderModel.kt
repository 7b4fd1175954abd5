/*
 * Pairs a status string with a list of history orders.
 */
package ru.caltanex.crim.data.model.history

data class HistoriesOrderModel(var status: String, var orders: ArrayList<HistoryOrderModel>)
