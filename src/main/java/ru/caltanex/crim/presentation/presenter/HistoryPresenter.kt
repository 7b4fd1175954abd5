/*
 * Loads order history and single order details for a view, preferring the network and falling back
 * to a locally saved copy. Each request is added to the inherited disposables, and its results
 * arrive on the Android main thread. There they are stored in the orders or order field before the
 * view is told to read them. Remote results are saved through the repository so that a later local
 * read can serve them. A remote failure calls the same method again with fromLocal true.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class HistoryPresenter(override var view:HistoryPresenterView): BasePresenter<HistoryPresenter.HistoryPresenterView>() {
    private val historyRepository = HistoryRepository()
    /**
     * Each successful list load replaces this list rather than filling it in place; the view reads
     * it after onSuccessGetOrdersList.
     */
    var orders = ArrayList<HistoryOrderModel>()
    /**
     * Both getOrderDetail and checkOrderForRepeat set this, so it holds whichever result arrived
     * last, and it may be null.
     */
    var order : HistoryOrderModel? = null

    /**
     * With fromLocal false, a failed request calls this method again with true, so progress is
     * shown again and the local branch's callbacks hide it; the local branch has no further
     * fallback and shows an error message.
     */
    fun getOrdersList(fromLocal:Boolean) {
        view.showProgress()
        if (fromLocal)
            disposables.add(historyRepository.getOrdersList(fromLocal)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    orders = it
                    view.hideProgress()
                    view.onSuccessGetOrdersList()
                },{
                    it.printStackTrace()
                    view.hideProgress()
                    view.showMessage("Ошибка")
                }))
        else
            disposables.add(historyRepository.getOrdersList(fromLocal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Empties the previous list object before the field points at the new one, so
                    // anyone still holding the old reference sees it empty.
                    orders.clear()
                    orders = it
                    historyRepository.saveOrdersList(orders)

                    view.hideProgress()
                    view.onSuccessGetOrdersList()
                },{
                    it.printStackTrace()
                    // Network failed: fall back to the locally saved list
                    getOrdersList(true)
                }))
    }

    fun getOrderDetail(reserveId:String,fromLocal:Boolean) {
       // The local path shows no dialog and treats an order with no tickets the same as a failed
       // read.
       if (fromLocal) {
           disposables.add(historyRepository.getOrderDetail(reserveId,fromLocal)
               .subscribeOn(AndroidSchedulers.mainThread())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe({
                   order = it
                   if (order != null && order!!.tickets != null && order!!.tickets!!.size > 0)
                       view.onSuccessGetOrderDetail()
                   else
                       view.showMessage("Ошибка загрузки заказа")
               },{
                   it.printStackTrace()
                   view.showMessage("Ошибка загрузки заказа")
               })
           )
       }
       else {
           view.showDialog()

           disposables.add(historyRepository.getOrderDetail(reserveId,fromLocal)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .doFinally {
                   view.hideDialog()
               }
               .subscribe({
                   order = it
                   // The remote order is saved and passed to the view without the ticket check
                   // that the local path applies.
                   historyRepository.saveOrder(it)

                   view.onSuccessGetOrderDetail()
               },{
                   // Network failed: fall back to the locally saved order
                   getOrderDetail(reserveId = reserveId,fromLocal = true)
               }))
       }
    }

    /**
     * Always fetches from the network, with no local fallback; a failure hides progress and shows
     * a message.
     */
    fun checkOrderForRepeat(orderId: String,day:Int) {
        view.showProgress()
        disposables.add(historyRepository.getOrderDetail(orderId,false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()

                order = it
                if (order != null && order!!.tickets != null && order!!.tickets!!.size > 0) {
                    // Repeat is allowed only when every ticket has type 0; with three tickets of
                    // which two have type 0, 2 differs from 3 and the message is shown instead.
                    val lgotaTickets = order!!.tickets!!.filter { ticket -> ticket.ticketType == 0 }
                    if (lgotaTickets.size == order!!.tickets!!.size)
                        view.repeatOrder(orderId,day)
                    else
                        view.showMessage("Автоматический повтор покупки со льготным билетом невозможен. Попробуйте оформить билет в ручном режиме.")
                }
                else
                    view.showMessage("Ошибка загрузки заказа")

            },{
                it.printStackTrace()
                view.hideProgress()
                view.showMessage("Ошибка загрузки заказа")
            }))
    }

    /**
     * Callbacks the presenter needs beyond BaseView; the showDialog and hideDialog pair surrounds
     * only remote detail requests.
     */
    interface HistoryPresenterView : BaseView {
        fun onSuccessGetOrdersList()
        fun showDialog()
        fun onSuccessGetOrderDetail()
        fun hideDialog()
        fun repeatOrder(orderId: String,day: Int)
    }
}
