/*
 * Loads one station's train timetable for a given day through RouteRepository and hands it to the
 * view. getTimeTable shows progress, fetches on the IO scheduler, delivers on the main thread and
 * replaces trains with the fetched list sorted by departure time before calling
 * onSuccessGetTimeTable. doFinally hides progress after both success and error, and the view reads
 * trains only after the callback.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.getTimeFromString
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class TimeTablePresenter(val context: Context, override var view: TimeTablePresenterView) : BasePresenter<TimeTablePresenter.TimeTablePresenterView>() {
    private var routeRepository: RouteRepository = RouteRepository()
    var stations = ArrayList<StationModel>()

    var trains = ArrayList<TrainModel>()

    interface TimeTablePresenterView : BaseView {
        fun onSuccessGetTimeTable()
    }

    /**
     * st and date are passed to the repository, with date formatted by getTargetDateToString,
     * along with the saved ppkId.
     */
    fun getTimeTable(st: String, date: Date) {
        trains.clear()
        view.showProgress()
        disposables.add(routeRepository.getTimeTableTrainList(st, getTargetDateToString(date),AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    trains.clear()
                    trains = it
                    // Order by departure time on the requested day
                    trains.sortBy {
                        // The date is cloned because setting hours on it directly would change the
                        // caller's date. Each sort key is the requested day at the train's dep
                        // time, so "08:40" sorts before "13:05".
                        val departure: Date = date.clone() as Date
                        departure.hours = getTimeFromString(it.dep!!).hours
                        departure.minutes = getTimeFromString(it.dep).minutes
                        departure
                    }
                    view.onSuccessGetTimeTable()
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка")
                })
        )
    }
}
