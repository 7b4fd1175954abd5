/*
 * Groups history micro tickets into four separate lists and two counters; each starts empty or at
 * zero until callers fill it.
 */
package ru.caltanex.crim.data.model.history

class FullMicroTicketModel {
    var microTickets: ArrayList<HistoryMicroTicketModel> = arrayListOf()
    var backMicroTickets: ArrayList<HistoryMicroTicketModel> = arrayListOf()
    var childMicroTickets: ArrayList<HistoryMicroTicketModel> = arrayListOf()
    var backChildMicroTickets: ArrayList<HistoryMicroTicketModel> = arrayListOf()

    var ticketCount: Int = 0
    var childCount: Int = 0
}
