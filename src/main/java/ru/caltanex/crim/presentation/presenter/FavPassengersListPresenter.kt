/*
 * Keeps the favourite passengers list in step with the server, with a stored copy as fallback. A
 * remote load replaces the list, saves it and tells the view. If the remote load fails, the same
 * method runs again in local mode. Deleting a passenger on the server starts a fresh remote load,
 * so the list and the stored copy follow the change.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class FavPassengersListPresenter(
    override var view: FavPassengerPresenterView
)
    : BasePresenter<FavPassengersListPresenter.FavPassengerPresenterView>() {

    private val userRepository = UserRepository()

    var passengers = ArrayList<FavPassengerModel>()

    /**
     * Passing true reads the stored copy on the main thread; passing false fetches remotely on io
     * and falls back to true when that fails.
     */
    fun getFavPassengers(fromLocal: Boolean) {
        if (fromLocal) {
            val disposable = userRepository.getFavPassengers(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty stored copy does not clear the list: the previous passengers
                    // remain, but the view is still notified.
                    if (!it.isEmpty()) {
                        passengers.clear()
                        passengers.addAll(it)
                    }
                    view.onSuccessGetFavPassengers()
                }, {
                    view.showMessage("Ошибка загрузки избранных пассажиров")
                })
            disposables.add(disposable)
        } else {
            val disposable = userRepository.getFavPassengers(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    passengers.clear()
                    passengers.addAll(it)
                    // The stored copy is overwritten only after a successful remote load, even
                    // when that load is empty.
                    userRepository.saveFavPassengers(passengers)
                    view.onSuccessGetFavPassengers()
                }, {
                    // This fallback shows no error, so a remote failure only shows up when the
                    // local read fails too.
                    getFavPassengers(true)
                })
            disposables.add(disposable)
        }
    }

    fun deleteFavPassenger(passengerId: Long) {
        val disposable = userRepository.deleteFavPassenger(false, passengerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == "ok") {
                    // A successful delete leads to a full remote reload, not a local removal, so
                    // the list always reflects the server.
                    getFavPassengers(false)
                } else {
                    view.showMessage("Ошибка удаления пассажира")
                }
            }, {
                view.showMessage("Ошибка удаления пассажира")
                it.printStackTrace()
            })
        disposables.add(disposable)
    }

    interface FavPassengerPresenterView : BaseView {
        fun onSuccessGetFavPassengers()
    }
}
