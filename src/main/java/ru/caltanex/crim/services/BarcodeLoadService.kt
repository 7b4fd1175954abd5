/*
 * Loads barcodes for an order's tickets in the background and saves them through
 * HistoryRepository. startActionLoadCode puts the order into an intent, and onHandleIntent reads
 * it back out. For each ticket whose type is not 2, the service requests ticket info and turns the
 * returned entries into micro tickets. It then requests one barcode per micro ticket and saves
 * each result. Every subscription goes into one shared CompositeDisposable.
 */
package ru.caltanex.crim.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoryMicroTicketModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.model.history.TicketInfoResultModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
class BarcodeLoadService : IntentService("BarcodeLoadService") {

    val historyRepository = HistoryRepository()
    val disposables = CompositeDisposable()


    /**
     * Runs on the IntentService worker thread. A null intent, or any other action, is ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_LOAD_CODE -> {
                // Throws if the intent has no order extra.
                val order = intent.getParcelableExtra<HistoryOrderModel>(EXTRA_ORDER)!!

                // The raw buy date is passed on. loadTicketInfo converts it for the ticket-info
                // request, falling back to the current date when parsing yields null, and forwards
                // it unchanged to the barcode requests.
                loadTicketInfo(order, order.buyDate)
            }
        }
    }


    private fun loadTicketInfo(order: HistoryOrderModel, saleDate: String) {
        order.tickets?.filter {
            // Tickets of type 2 are skipped here. They are skipped again when the passenger index
            // is computed, so both steps work on the same list.
            it.ticketType != 2
        }?.forEach { ticket ->
            disposables.add(
                historyRepository
                    .getTicketInfo(ticket.reserveID, getTargetDateToString(getFullDateFromString(saleDate) ?: Date()), order.ppkId)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ ticketInfoResultModel ->
                        handleActionLoadTicketInfo(
                            order, ticket,
                            saleDate, ticketInfoResultModel
                        )
                    }, {
                        // A failed ticket-info request is only logged, so that ticket gets no
                        // micro tickets or barcodes.
                        it.printStackTrace()
                    }))
        }
    }

    /**
     * Builds micro tickets from the loaded ticket info and then loads
     * their barcodes.
     */
    private fun handleActionLoadTicketInfo(
        order: HistoryOrderModel,
        ticket: HistoryTicketModel,
        saleDate: String,
        ticketInfo: TicketInfoResultModel
    ) {

        // Entries whose saleType is "1" produce no micro ticket.
        ticketInfo.ticketInfo.forEach { item ->
            if (item.saleType != "1") {
                // Appends to the ticket's existing list, which must be non-null. The route is the
                // ОТ field value, then " - ", then the ДО field value. first() throws if either
                // field is absent.
                ticket.microTickets!!.add(
                    HistoryMicroTicketModel(
                        order.order_id,
                        ticket.reserveID,
                        item.tripCategory != "2",
                        item.indexTicketInReserve,
                        item.saleType,
                        StringBuilder()
                            .append(item.info!!.first { field -> field.name == "ОТ" }.value)
                            .append(" - ")
                            .append(item.info!!.first { field -> field.name == "ДО" }.value)
                            .toString()
                    ).apply {
                        category = item.tripCategory
                    }
                )
            }
        }
        // Barcode requests start only after every entry has been added, so each new micro ticket
        // gets its own request.
        handleActionLoadCode(order, ticket, saleDate)
    }

    private fun handleActionLoadCode(order: HistoryOrderModel, ticket: HistoryTicketModel, saleDate: String) {
        ticket.microTickets?.forEach { microTicket ->
            disposables.add(
                historyRepository
                    .getBarcodeFromApi(BarcodeModel(microTicket.reserveId, microTicket.index).apply {
                        // The index is the one-based position of this ticket among tickets not of
                        // type 2. For example, the second such ticket gives "2".
                        passengerIndex = ((order.tickets?.filter {
                            it.ticketType != 2
                        }?.indexOf(ticket) ?: 0) + 1).toString()

                        if (ticket.isBackTicket == 1) {
                            // For return tickets the index is halved with integer division, so "2"
                            // becomes "1" and "3" also becomes "1".
                            passengerIndex = (passengerIndex!!.toInt() / 2).toString()
                        }
                        this.saleDate = saleDate
                        route = microTicket.route
                        orderId = microTicket.orderId
                        category = microTicket.category
                        saleType = microTicket.saleType
                        ppkId = order.ppkId
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A null result is skipped. Otherwise the single barcode is saved on the
                        // main thread.
                        it?.let {
                            historyRepository.saveBarcode(arrayListOf(it))
                        }

                    }, {
                        it.printStackTrace()
                    })
            )
        }
    }

    companion object {
        @JvmStatic
        fun startActionLoadCode(context: Context, order: HistoryOrderModel) {
            val intent = Intent(context, BarcodeLoadService::class.java).apply {
                action = ACTION_LOAD_CODE
                putExtra(EXTRA_ORDER, order)
            }
            // onHandleIntent receives this intent off the main thread.
            context.startService(intent)
        }
    }
}
