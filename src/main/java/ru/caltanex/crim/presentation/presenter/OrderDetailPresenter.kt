/*
 * Loads one order's history record, then fetches info for each ticket and turns it into persisted
 * micro tickets. It also derives a validity status, builds barcode data and loads printable PDF
 * blanks and return rules. Most methods dereference order with !!, so getOrderDetail must have
 * succeeded before they are called. Repository calls are observed on the main thread and added to
 * disposables, and each result reaches the view through an OrderDetailPresenterView callback.
 * ticketInfo and backTicketInfo hold the latest info for forward and back tickets, and checkValid
 * reads them to set ticketValidation.status.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.parseDate
import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.BarcodeParam
import ru.caltanex.crim.data.model.history.HistoryMicroTicketModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.model.history.TicketInfoResultModel
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.data.repository.OrderRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class OrderDetailPresenter(override var view: OrderDetailPresenterView) : BasePresenter<OrderDetailPresenter.OrderDetailPresenterView>() {

    private val historyRepository = HistoryRepository()
    private val orderRepository = OrderRepository()
    /**
     * Its status is set to 1 or 3 by checkValid and to 2 when a ticket info request fails.
     */
    val ticketValidation = TicketValidation()

    var order: HistoryOrderModel? = null
    var ticketInfo: TicketInfoResultModel? = null
    var backTicketInfo: TicketInfoResultModel? = null
    var returnInfoModel: ReturnInfoModel? = null
    /**
     * Assigned only after a non-null return rule arrives, so it names the reservation whose rule
     * is held in returnInfoModel.
     */
    var reserveId: String = ""

    fun getOrderDetail(reserveId: String) {
        view.showProgress()
        val disposable = historyRepository.getOrderDetail(reserveId, true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    order = it
                    view.onSuccessGetOrderDetail()
                }, {
                    view.showMessage("Ошибка загрузки заказа")
                })

        disposables.add(disposable)
    }

    fun getReturnRulePn7(reserveId: String, ticketsIndex: String) {
        view.showProgress()

        // The date sent is the order's buy date reformatted, or the current time when buyDate
        // cannot be parsed.
        val currentDate = getTargetDateToString(getFullDateFromString(order!!.buyDate) ?: Date())

        val disposable = orderRepository.getReturnRulePn7(order!!.order_id,
                reserveId, ticketsIndex,
                currentDate, order!!.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    returnInfoModel = it

                    if (returnInfoModel != null) {
                        view.showMessage(returnInfoModel!!.descriptorRule)
                        // Stored before onSuccessGetReturnRule so the view can read the
                        // reservation the rule belongs to.
                        this.reserveId = reserveId

                        view.onSuccessGetReturnRule()
                    } else {
                        view.showMessage("Ошибка возврата")
                    }
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка возврата билета")
                })

        disposables.add(disposable)
    }

    /**
     * Tickets of type 2 are skipped and each remaining ticket fires its own request. Their
     * responses can arrive in any order and are handled separately in getTicketInfo.
     */
    fun getTickets() {
        order!!.tickets!!.filter { it.ticketType != 2 }.forEach { ticket ->
            getTicketInfo(ticket.reserveID)
        }
    }

    fun getTicketInfo(reserveId: String) {
        val buyDate = getFullDateFromString(order!!.buyDate)
        val currentDate = getTargetDateToString(buyDate ?: Date())

        val disposable = historyRepository.getTicketInfo(reserveId, currentDate, order!!.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ticketInfoModel ->

                    if (ticketInfoModel.ticketInfo.isNotEmpty()) {
                        // Only tickets without micro tickets match, so two tickets sharing a
                        // reserveID are filled one after another as responses arrive. first throws
                        // if no such ticket is left.
                        val ticket = order!!.tickets!!.first { it.reserveID == reserveId && it.ticketType != 2 && it.microTickets.isNullOrEmpty() }
                        // Each info entry becomes one micro ticket, full unless tripCategory is
                        // "2". Its route is the "ОТ" value and the "ДО" value joined by " - ", and
                        // first throws if either field is absent.
                        ticket.microTickets = ticketInfoModel.ticketInfo.map { info ->
                            HistoryMicroTicketModel(
                                    order!!.order_id,
                                    reserveId,
                                    info.tripCategory != "2",
                                    info.indexTicketInReserve,
                                    info.saleType,
                                    "${info.info!!.first { i ->
                                        i.name == "ОТ"
                                    }.value} - ${info.info!!.first { i ->
                                        i.name == "ДО"
                                    }.value}"
                            ).apply { category = info.tripCategory }
                        }.toArrayList()
                        // The order is saved after the micro tickets are attached, so they are
                        // persisted with it.
                        historyRepository.saveOrder(order!!)

                        // Only isBackTicket 0 counts as forward; any other value stores the info
                        // as backTicketInfo.
                        if (ticket.isBackTicket == 0) {
                            ticketInfo = ticketInfoModel
                        } else {
                            backTicketInfo = ticketInfoModel
                        }

                        // Runs after the field above is set, because checkValid reads ticketInfo
                        // or backTicketInfo rather than the response directly.
                        checkValid(ticket.isBackTicket == 1)
                        view.onLoadTicketInfo(ticket)
                    }
                }, {
                    it.printStackTrace()
                    // On failure the ticket keeps no micro tickets, so the lookup below still
                    // finds it and the view is told to redraw it with status 2.
                    ticketValidation.status = 2
                    val ticket = order!!.tickets!!.first { it.reserveID == reserveId && it.ticketType != 2 && it.microTickets.isNullOrEmpty() }
                    view.onLoadTicketInfo(ticket)
                })

        disposables.add(disposable)
    }

    /**
     * Validity runs until the day after the ticket's "ДАТА ДЕЙСТВИЯ", at the train's arrival time
     * of day. For example, a ticket dated day D with arrival at 18:30 stays valid until 18:30 on
     * day D+1.
     */
    private fun checkValid(back: Boolean) {
        val currentTicketInfo = if (!back) ticketInfo!! else backTicketInfo!!

        var ticketExpireDate: Date? = null

        // When several entries carry the field, the last one parsed wins.
        currentTicketInfo.ticketInfo.map { info ->
            info.info!!.map { infoField ->
                if (infoField.name == "ДАТА ДЕЙСТВИЯ") {
                    ticketExpireDate = parseDate(infoField.value)
                }
            }
        }

        // A ticket with no readable action date is given the same status 3 as an expired one.
        if (ticketExpireDate == null) {
            ticketValidation.status = 3
            return
        }

        // The back train's arrival is used for back tickets and the forward train's arrival
        // otherwise.
        val endDate = parseDate(if (!back) order!!.trainArr else order!!.backTrainArr!!, "dd-MM-yyyy HH:mm")

        ticketExpireDate!!.hours = endDate.hours
        ticketExpireDate!!.minutes = endDate.minutes
        // Adds exactly 24 hours in milliseconds to the adjusted date.
        ticketExpireDate!!.time += 24 * 60 * 60 * 1000

        // Compared against the server's systemTime from the response, not the device clock.
        val currentDate = parseDate(currentTicketInfo.systemTime, "dd-MM-yyyy HH:mm")

        if (currentDate.after(ticketExpireDate)) {
            ticketValidation.status = 3
        } else {
            ticketValidation.status = 1
        }
    }

    fun getBarcodeModelForTicket(reserveId: String) {
        // ticketIndex is the ticket's 1-based position among non-type-2 tickets. A ticket that is
        // missing or of type 2 gives indexOf -1 and so index 0.
        val ticket = order!!.tickets?.firstOrNull { it.reserveID == reserveId }
        val ticketIndex = (order!!.tickets?.filter { it.ticketType != 2 }?.indexOf(ticket)
                ?: 0) + 1

        val barcodes = ticket?.microTickets?.map { microTicket ->
            val barcode = BarcodeModel(ticket.reserveID, microTicket.index)
            barcode.passengerIndex = ticketIndex.toString()
            barcode.reserveId = ticket.reserveID
            barcode.saleDate = order!!.buyDate
            barcode.route = microTicket.route
            barcode.orderId = microTicket.orderId
            barcode.category = microTicket.category
            barcode.saleType = microTicket.saleType
            barcode.ppkId = order!!.ppkId
            barcode
        }?.toArrayList() ?: arrayListOf()

        // The list is saved even when empty, which happens when the ticket has no micro tickets.
        historyRepository.saveBarcode(barcodes)
    }

    fun getBarcodeParamForTicket(ticket: HistoryTicketModel): ArrayList<BarcodeParam> {
        if (ticket.ticketType != 2) {
            return if (!ticket.microTickets.isNullOrEmpty()) {
                // Only full micro tickets whose saleType is not "1" are kept, ordered by their
                // numeric index.
                ticket.microTickets!!.filter { it.isFull && it.saleType != "1" }.sortedBy { it.index.toInt() }.map { microTicket ->
                    BarcodeParam(microTicket.index, ticket.reserveID, microTicket.route)
                }.toArrayList()
            } else {
                // With no micro tickets loaded yet, a single placeholder is returned with index
                // "0" and an empty route.
                arrayListOf(BarcodeParam("0", ticket.reserveID, ""))
            }
        } else {
            // A type 2 ticket takes its micro tickets from the non-type-2 ticket with the same
            // reserveID.
            val fullTicket = order!!.tickets!!.first { it.reserveID == ticket.reserveID && it.ticketType != 2 }
            val childNum = getChildNum(ticket)
            val childsCount = getChildsCount(fullTicket)
            return if (!fullTicket.microTickets.isNullOrEmpty()) {
                val filtered = fullTicket.microTickets!!.filter { !it.isFull && it.saleType != "1" }
                // The non-full micro tickets are split evenly among the children, and each child
                // takes its own slice. For example, 6 entries and 3 children give chunks 2, so
                // child 1 keeps positions 2 and 3. Any remainder after the integer division is
                // dropped.
                val chunks = filtered.size / childsCount
                filtered.filterIndexed { i, _ ->
                    i < (childNum + 1) * chunks && chunks * childNum <= i
                }.sortedBy { it.index.toInt() }.map { microTicket ->
                    BarcodeParam(microTicket.index, ticket.reserveID, microTicket.route)
                }.toArrayList()
            } else {
                // Without micro tickets, the child's position is used as the barcode index.
                arrayListOf(BarcodeParam(childNum.toString(), ticket.reserveID, ""))
            }
        }
    }

    private fun getChildsCount(ticket: HistoryTicketModel): Int {
        // Counts the type 2 tickets sharing the reservation; this is the divisor in
        // getBarcodeParamForTicket.
        return order!!.tickets!!.filter { it.reserveID == ticket.reserveID && it.ticketType == 2 }.size
    }

    private fun getChildNum(ticket: HistoryTicketModel): Int {
        // Children are ranked by id, so a child's slice stays the same whatever the list order.
        val tickets = order!!.tickets!!.filter { it.reserveID == ticket.reserveID && it.ticketType == 2 }.sortedBy { it.id }
        return tickets.indexOfFirst { it.id == ticket.id }
    }

    fun getPdfBlank(reserveId: String, saleDate: String) {
        val disposable = historyRepository.getTicketPrint(reserveId, saleDate, order!!.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The raw response bytes are stored under reserveId before the view is told
                    // that loading succeeded.
                    historyRepository.savePdfBlank(reserveId, it.body()!!.bytes())
                    view.onSuccessLoadPdf()
                }, { e ->
                    print(e.printStackTrace())
                    view.showMessage("Ошибка загрузки билета")
                })

        disposables.add(disposable)
    }

    /**
     * Callbacks the presenter invokes on the main thread after each load completes.
     */
    interface OrderDetailPresenterView : BaseView {
        fun onSuccessGetOrderDetail()
        fun onLoadTicketInfo(ticket: HistoryTicketModel)
        fun onSuccessLoadPdf()
        fun onSuccessGetReturnRule()
    }

}
