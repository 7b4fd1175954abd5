/*
 * Searches stations, lists trains between two stations on a date and fetches their tariffs,
 * storing each result in a public list that the view reads once notified. Remote requests run on
 * the io scheduler, deliver on the Android main thread and are added to the inherited disposables,
 * while with fromLocal set the repository is called directly without a subscription. Train results
 * are kept only if they depart after the current time and are sorted by departure; tariff results
 * are filtered by train id.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.getTimeFromString
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import java.util.Date

class RoutePresenter(val context: Context, override var view: RoutePresenterView) : BasePresenter<RoutePresenter.RoutePresenterView>() {

    var stations = arrayListOf<StationModel>()
    var trains = arrayListOf<TrainModel>()
    var tariffs = arrayListOf<TariffModel>()
    private var routeRepository = RouteRepository()

    fun getTrainList(fromLocal: Boolean, st1: String, st2: String, date: Date) {
        // Clearing before the request empties the list the view shows while the response is
        // pending.
        trains.clear()
        view.showProgress()
        if (fromLocal) {
            routeRepository.getTrainList(fromLocal, st1, st2, getTargetDateToString(date), AppPreferences.ppkId)
        } else {
            val disposable = routeRepository.getTrainList(fromLocal, st1, st2, getTargetDateToString(date), AppPreferences.ppkId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ trainList ->
                        trains.clear()
                        // keep only trains that depart later than now on the chosen date
                        trainList.forEach model@{ model ->
                            try {
                                // Each departure is placed on the chosen date by copying date and
                                // overwriting its hours and minutes with those getTimeFromString
                                // reads from dep, so seconds come from date; a train whose dep is
                                // null or fails to parse throws, is logged and skipped.
                                val newDate = date.clone() as Date
                                newDate.hours = getTimeFromString(model.dep!!).hours
                                newDate.minutes = getTimeFromString(model.dep).minutes
                                val currentDate = Date()
                                // For example, with date set to today and the current time 10:40,
                                // a train with dep read as 09:00 is dropped and one read as 11:15
                                // is kept.
                                if (currentDate.time < newDate.time) {
                                    trains.add(model)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The sort key rebuilds the same date-plus-departure value, which parses
                        // for every train left after the filter, so trains end up in departure
                        // order.
                        trains.sortBy {
                            val newDate = date.clone() as Date
                            newDate.hours = getTimeFromString(it.dep!!).hours
                            newDate.minutes = getTimeFromString(it.dep).minutes
                            newDate
                        }
                        view.hideProgress()
                        view.onSuccessGetTrainList()
                    }, {
                        it.printStackTrace()
                        view.hideProgress()
                        view.showMessage("Ошибка")
                    })
            disposables.add(disposable)
        }
    }

    fun getPriceInfo(fromLocal: Boolean, st1: String, st2: String, date: Date, trainsId: String) {
        var categories = ""
        var benefits = ""
        tariffs.clear()
        AppPreferences.categories.forEach {
            // The blank check keeps a comma off the front: ids 1 and 2 produce "1,2"; benefit
            // codes are joined the same way.
            categories = if (!categories.isBlank()) "$categories,${it.id}" else it.id
        }
        AppPreferences.benefits.forEach {
            benefits = if (!benefits.isBlank()) "$benefits,${it.code}" else it.code
        }
        if (fromLocal) {
            routeRepository.getPriceInfo(fromLocal, categories, benefits, st1, st2, getTargetDateToString(date), trainsId, AppPreferences.ppkId)
        } else {
            view.showProgress()
            val disposable = routeRepository.getPriceInfo(fromLocal, categories, benefits, st1, st2, getTargetDateToString(date), trainsId, AppPreferences.ppkId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.isNotEmpty()) {
                            it.forEach { tariff ->
                                if (trainsId.contains(tariff.trainsId))
                                    tariffs.add(tariff)
                            }
                            view.onSuccessGetPriceInfo()
                        } else {
                            // An empty response leaves tariffs empty, since they were cleared at
                            // the start of the call.
                            view.showMessage("Ошибка")
                        }
                        view.hideProgress()
                    }, {
                        it.printStackTrace()
                        view.hideProgress()
                        view.showMessage("Ошибка")
                    })
            disposables.add(disposable)
        }
    }


    fun getStationsQuery(query: String) {
        // Runs synchronously and replaces the stations list with the repository's filter result
        // for the query.
        stations.clear()
        stations.addAll(routeRepository.getFilterStation(query))
    }


    interface RoutePresenterView : BaseView {
        fun onSuccessGetTrainList()
        fun onSuccessGetPriceInfo()
    }
}
