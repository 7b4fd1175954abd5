/*
 * Loads order details and train lists into fields that the view reads after each success callback.
 * getOrderDetail with fromLocal false fetches on the IO scheduler and saves the result locally. On
 * error it calls itself with fromLocal true, and that local path reports success only for an order
 * that has tickets. getTrainList keeps only trains whose type matches the comf flag and whose
 * departure on the target date is still in the future. It sorts them by departure, then calls
 * onSuccessGetTrainList.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.parseTargetDate
import ru.caltanex.crim.getTimeFromString
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class TrainListPresenter(override var view: TrainListPresenterView) : BasePresenter<TrainListPresenter.TrainListPresenterView>() {
    private val routeRepository = RouteRepository()
    private val historyRepository = HistoryRepository()
    var trains = ArrayList<TrainModel>()
    var order:HistoryOrderModel? = null

    interface TrainListPresenterView : BaseView {
        fun onSuccessGetTrainList()
        fun onSuccessGetOrderDetail()
    }

    /**
     * hideProgress is called here only on the failure branches, and showProgress runs again when
     * the remote error retries locally.
     */
    fun getOrderDetail(reserveId: String, fromLocal: Boolean) {
        view.showProgress()
        if(fromLocal) {
            // The local read is both subscribed and observed on the main thread.
            disposables.add(historyRepository.getOrderDetail(reserveId, fromLocal)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        order = it
                        // A null order, null tickets or an empty ticket list are all treated as a
                        // load failure.
                        if(order != null && order!!.tickets != null && order!!.tickets!!.size > 0){
                            view.onSuccessGetOrderDetail()
                        }else{
                            view.hideProgress()
                            view.showMessage("Ошибка загрузки заказа")
                        }
                    },{
                        it.printStackTrace()
                        view.hideProgress()
                        view.showMessage("Ошибка загрузки заказа")
                    })
            )
        }else{
            // The remote order is saved through historyRepository before the view is notified, and
            // any error triggers a second, local lookup instead of a message.
            disposables.add(historyRepository.getOrderDetail(reserveId, fromLocal)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        order = it
                        historyRepository.saveOrder(it)
                        view.onSuccessGetOrderDetail()
                    },{
                        // Fall back to the locally saved order
                        getOrderDetail(reserveId, true)
                    })
            )
        }
    }

    /**
     * With comf at its default of false, only non-comfort trains are kept; with true, only
     * TYPE_COMFORT trains are kept.
     */
    fun getTrainList(fromLocal: Boolean, st1: String, st2: String, date: String, comf:Boolean = false) {
        trains.clear()
        disposables.add(routeRepository.getTrainList(fromLocal, st1, st2, date, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // trains is cleared again here because the result arrives later than the clear
                    // at the start of the call.
                    trains.clear()
                    it.filter {
                        if(comf)
                            it.type.toInt() == TrainModel.TYPE_COMFORT
                        else
                            it.type.toInt() != TrainModel.TYPE_COMFORT
                    }.forEach {
                        // A fresh date is parsed per train because the hours and minutes are set
                        // on it in place. For a train at 10:15 on the target day, departure is that
                        // day at 10:15, seconds left as parsed.
                        val departure = date.parseTargetDate()
                        departure.hours = getTimeFromString(it.dep!!).hours
                        departure.minutes = getTimeFromString(it.dep).minutes
                        // Keep only trains that have not departed yet
                        if(Date().time < departure.time)
                            trains.add(it)
                    }
                    // Sort keys are rebuilt the same way as in the filter, so the trains come out
                    // in departure order on the target date.
                    trains.sortBy {
                        val departure = date.parseTargetDate()
                        departure.hours = getTimeFromString(it.dep!!).hours
                        departure.minutes = getTimeFromString(it.dep).minutes
                        departure
                    }
                    view.onSuccessGetTrainList()
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка")
                })
        )
    }
}
