/*
 * Loads route details and prices for one train and keeps the results in lists that the view reads
 * after a success callback. getTrainInfo fills stations from the repository's train info for a
 * train and date, and getPriceInfo fills tariffs for the currently set order. Both run the
 * repository request on the io scheduler, deliver on the Android main thread and register the
 * subscription in the inherited disposables.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class RouteDetailPresenter(override var view: RouteDetailPresenterView) : BasePresenter<RouteDetailPresenter.RouteDetailPresenterView>() {


    /**
     * Must hold stationFrom, stationTo, date and train before getPriceInfo is called, since each
     * is dereferenced with !!.
     */
    var order: OrderModel? = null
    val stations = arrayListOf<StationModel>()
    val routeRepository = RouteRepository()
    var tariffs = arrayListOf<TariffModel>()


    fun getTrainInfo(trainId: String, date: String) {
        view.showProgress()
        val disposable = routeRepository.getTrainInfo(trainId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty station list keeps the previous stations and only shows a message;
                    // onFailGetRouteDetail is called from the error branch alone.
                    if (it.stations!!.isNotEmpty()) {
                        stations.clear()
                        stations.addAll(it.stations!!)
                        view.onSuccessGetRouteDetail()
                    } else {
                        view.showMessage("Ошибка загрузки деталей маршрута")
                    }
                    view.hideProgress()
                }, {
                    it.printStackTrace()
                    view.hideProgress()
                    view.onFailGetRouteDetail()
                    view.showMessage("Ошибка загрузки деталей маршрута")
                })
        disposables.add(disposable)
    }

    fun getPriceInfo() {
        var categories = arrayListOf<String>()
        var benefits = arrayListOf<String>()
        AppPreferences.categories.forEach {
            // Category ids are deduplicated, so two categories sharing id 5 contribute a single 5
            // to the comma-joined list.
            if (!categories.contains(it.id))
                categories.add(it.id)
        }
        val disposable = routeRepository.getPriceInfo(false, categories.joinToString(","), benefits.joinToString(","), order!!.stationFrom!!.id, order!!.stationTo!!.id, getTargetDateToString(order!!.date!!), order!!.train!!.id, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tariffs.clear()
                    // One tariff per train: the first one returned for it.
                    tariffs.addAll(it.distinctBy { tariff -> tariff.trainsId })

                    view.onSuccessGetPriceInfo()
                }, {
                    // A failed price request is only logged; the view gets no callback and no
                    // message.
                    it.printStackTrace()
                })
        disposables.add(disposable)
    }

    interface RouteDetailPresenterView : BaseView {
        fun onSuccessGetRouteDetail()
        fun onFailGetRouteDetail()
        fun onSuccessGetPriceInfo()
    }
}
