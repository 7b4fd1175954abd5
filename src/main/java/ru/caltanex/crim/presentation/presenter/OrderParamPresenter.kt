/*
 * Loads the stations of a train for a given date and keeps them in the public stations list for
 * the view to read after onSuccessGetTrainInfo. Progress is shown before the request and hidden in
 * doFinally, so it hides after success, after error and on disposal. An empty station list and a
 * failed request show the same message and leave the list as it was.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class OrderParamPresenter(override var view: OrderParamPresenterView) : BasePresenter<OrderParamPresenter.OrderParamPresenterView>() {
    interface OrderParamPresenterView : BaseView {
        fun onSuccessGetTrainInfo()
    }

    val routeRepository = RouteRepository()
    val stations = ArrayList<StationModel>()

    fun getTrainInfo(trainId: String, date: String) {
        view.showProgress()
        val disp = routeRepository.getTrainInfo(trainId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe({
                    // Stations is assumed non-null in the response.
                    if (it.stations!!.isNotEmpty()) {
                        // Clearing first makes each successful call replace the list instead of
                        // appending, so 5 stations followed by 3 leaves 3.
                        stations.clear()
                        stations.addAll(it.stations!!)
                        view.onSuccessGetTrainInfo()
                    } else
                        view.showMessage("Ошибка загрузки доступных станций")
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка загрузки доступных станций")
                })
        disposables.add(disp)
    }
}
