package ru.caltanex.crim.data.model.history

/**
 * Ticket details for one order. The trip date and system time stay raw strings.
 */
class TicketInfoResultModel(
    var orderId: String,
    var tripDate: String,
    var systemTime: String,
    var ticketInfo: ArrayList<TicketInfoModel>
)
