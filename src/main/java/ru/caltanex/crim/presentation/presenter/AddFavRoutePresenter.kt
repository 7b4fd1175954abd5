/*
 * Adds a favourite route through UserRepository and, when that succeeds, fetches the full list of
 * favourites again. The list replaces the cached routes, is saved back through the repository and
 * ends with onSuccessAddRoute on the view. The add request runs on the io scheduler and delivers
 * its result on the main thread. Both requests are added to the inherited disposables, so onStop
 * cancels any that are still running.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class AddFavRoutePresenter(override var view: AddFavRoutePresenterView): BasePresenter<AddFavRoutePresenter.AddFavRoutePresenterView>() {

    val userRepository = UserRepository()

    /**
     * Cached favourite routes. They are refilled on each successful reload.
     */
    var routes: ArrayList<FavRouteModel> = arrayListOf()
    var stations: ArrayList<StationModel> = arrayListOf()

    /**
     * Adds a favourite route between two stations, then reloads the list on success.
     */
    fun addFavRoute(st1: Long, st2: Long, st1Name: String, st2Name: String) {
        disposables.add(
            userRepository.addFavRoute(st1, st2, st1Name, st2Name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // Only the status string "ok" counts as success. Any other status shows an
                    // error and does not reload.
                    if (it.status == "ok")
                        getFavRoutes()
                    else
                        view.showMessage("Ошибка добавления маршрута")
                }, {
                    view.showMessage("Ошибка добавления маршрута")
                    it.printStackTrace()
                })
        )
    }

    /**
     * Fetches the favourites with the flag set to true, replaces the cache, saves it and notifies
     * the view. Errors show a message only.
     */
    private fun getFavRoutes() {
        disposables.add(
            userRepository.getFavRoutes(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // Clears and refills the list rather than assigning a new one, so the same
                    // instance is kept.
                    routes.clear()
                    routes.addAll(it)

                    // Saves the freshly fetched list before the view is told about the success.
                    userRepository.saveFavRoutes(routes)

                    view.onSuccessAddRoute()
                },{
                    view.showMessage("Ошибка получения данных")

                })
        )
    }


    interface AddFavRoutePresenterView: BaseView {
        fun onSuccessAddRoute()
    }

}
