/*
 * Loads favourite routes, either from the server or from a stored copy, then narrows them to the
 * routes that can be offered. A remote success replaces routes, saves the copy and runs
 * checkRoutes. A remote failure retries in local mode. checkRoutes rebuilds availableRoutes and
 * notifies the view. Deleting a route on the server triggers a remote reload.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class FavRoutesListPresenter(
    override var view: FavRoutesListPresenterView
)
    : BasePresenter<FavRoutesListPresenter.FavRoutesListPresenterView>() {

    private val userRepository = UserRepository()
    private val routeRepository = RouteRepository()

    /**
     * Holds every favourite from the last load, remote or stored; availableRoutes is the filtered subset.
     */
    var routes = ArrayList<FavRouteModel>()
    var availableRoutes = ArrayList<FavRouteModel>()

    /**
     * Passing true reads the stored copy on the main thread; passing false fetches remotely on io
     * and falls back to the stored copy on error.
     */
    fun getFavRoutes(fromLocal: Boolean) {
        if (fromLocal) {
            val disposable = userRepository.getFavRoutes(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When the stored copy is empty, checkRoutes is skipped, so the view gets no
                    // callback and availableRoutes keeps its previous contents.
                    if (!it.isEmpty()) {
                        routes.clear()
                        routes.addAll(it)
                        checkRoutes(it)
                    }
                }, {
                    view.showMessage("Ошибка загрузки избранных маршрутов")
                })
            disposables.add(disposable)
        } else {
            val disposable = userRepository.getFavRoutes(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    routes.clear()
                    routes.addAll(it)
                    userRepository.saveFavRoutes(it)
                    // checkRoutes runs on the main thread here, so each getFilterStation lookup
                    // runs there as well.
                    checkRoutes(it)
                }, {
                    getFavRoutes(true)
                })
            disposables.add(disposable)
        }
    }

    // Keeps only routes whose departure station is known to the route repository
    private fun checkRoutes(favRoutes: ArrayList<FavRouteModel>) {
        // A rebuild from scratch: for example, with three favourites where one departure station
        // gives an empty filter result, two routes remain.
        availableRoutes.clear()
        favRoutes.forEach {
            if (!routeRepository.getFilterStation(it.st1Name).isEmpty()) {
                availableRoutes.add(it)
            }
        }
        view.onSuccessGetFavRoutes()
    }

    fun deleteFavRoute(routeId: Long) {
        val disposable = userRepository.deleteFavRoute(routeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == "ok") {
                    // The reload is asynchronous, so the "deleted" message appears before the
                    // refreshed list arrives.
                    getFavRoutes(false)
                    view.showMessage("Маршрут удален")
                } else {
                    view.showMessage("Ошибка удаления маршрута")
                }
            }, {
                view.showMessage("Ошибка удаления маршрута")
                it.printStackTrace()
            })
        disposables.add(disposable)
    }

    interface FavRoutesListPresenterView : BaseView {
        fun onSuccessGetFavRoutes()
    }
}
