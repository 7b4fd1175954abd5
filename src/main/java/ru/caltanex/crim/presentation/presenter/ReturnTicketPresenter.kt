/*
 * Returns the tickets of a past order by sending a return request through OrderRepository. Callers
 * must set order and returnInfo before calling returnTicket. The request runs on the io scheduler,
 * and its result is handled on the main thread. Progress is hidden in doFinally after either
 * outcome.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.data.repository.OrderRepository
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ReturnTicketPresenter(
        override var view: ReturnTicketPresenterView
) : BasePresenter<ReturnTicketPresenter.ReturnTicketPresenterView>() {

    private val orderRepository = OrderRepository()

    var order: HistoryOrderModel? = null
    var returnInfo: ReturnInfoModel? = null
    /**
     * Sent unchanged with the request, and empty unless a caller assigns it.
     */
    var reserveId = ""

    fun returnTicket(){
        view.showProgress()
        // Joins the tickets' positions in the reservation with commas; for example, indexes 1 and
        // 3 give "1,3".
        val tickets = returnInfo!!.tickets.map {it.indexTicketInReserve}.joinToString(separator = ",")
        // The buy date is re-formatted with getTargetDateToString. If getFullDateFromString
        // returns null for buyDate, the current date is sent instead.
        disposables.add(
            orderRepository.returnTicketPn7(
                order!!.order_id,
                reserveId,
                tickets,
                getTargetDateToString(getFullDateFromString(order!!.buyDate) ?: Date()),
                returnInfo!!.calculationTime,
                returnInfo!!.id,
                order!!.ppkId

            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({

                    // Success requires isSucceeded to contain "true" in any letter case. A null
                    // value or any other text shows the retry message.
                    if(it.isSucceeded != null && it.isSucceeded!!.toLowerCase(Locale.getDefault()).contains("true")){
                        view.onSuccessReturnTicket()
                    }else{
                        view.showMessage("Ошибка возврата билета, попробуйте позже.")
                    }

                },{
                    view.showMessage("Ошибка возврата")
                })
        )
    }


    interface ReturnTicketPresenterView: BaseView {
        fun onSuccessReturnTicket()
    }

}
