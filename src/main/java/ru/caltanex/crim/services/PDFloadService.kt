/*
 * Downloads and stores the printable PDF of each ticket in an order. startActionLoadPdf sends the
 * order in an intent. onHandleIntent converts the buy date, using the current date when parsing
 * yields null, and starts one print request per ticket on the io scheduler. Results are saved on
 * the main thread. A shared countdown there clears the subscriptions and stops the service once
 * every request has ended.
 */
package ru.caltanex.crim.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
class PDFloadService : IntentService("PDFLoadService") {

    companion object {
        @JvmStatic
        fun startActionLoadPdf(context: Context, order: HistoryOrderModel) {
            val intent = Intent(context, PDFloadService::class.java).apply {
                action = ACTION_LOAD_PDF
                putExtra(EXTRA_ORDER, order)
            }
            context.startService(intent)
        }
    }

    val historyRepository = HistoryRepository()
    val disposables = CompositeDisposable()


    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_LOAD_PDF -> {
                // Throws if the intent has no order extra. Any other action is ignored.
                intent.getParcelableExtra<HistoryOrderModel>(EXTRA_ORDER)!!.let { order ->
                    getFullDateFromString(order.buyDate).let { date ->
                        handleActionLoadPdf(order, getTargetDateToString(date ?: Date()))
                    }
                }
            }
        }
    }

    /**
     * Loads the PDF blank of every ticket in the order and saves it.
     */
    private fun handleActionLoadPdf(order: HistoryOrderModel, saleDate: String) {
        // Counts the requests still outstanding. It changes only inside doFinally on the main
        // thread, so the decrements never race. A null ticket list throws here.
        var pending = order.tickets!!.size
        order.tickets!!.forEach { ticket ->
            disposables.add(
                historyRepository
                    .getTicketPrint(ticket.reserveID, saleDate, order.ppkId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Clearing and stopping wait for the last ticket's request, so no pending
                        // request is cancelled.
                        if (--pending == 0) {
                            disposables.clear()
                            stopSelf()
                        }
                    }
                    .subscribe({ pdfResp ->
                        historyRepository.savePdfBlank(ticket.reserveID, pdfResp.body()!!.bytes())

                    }, {
                        // A failed print is logged and still counts down through doFinally.
                        it.printStackTrace()
                    }))
        }
    }


}
