/*
 * Loads selectable passengers from the user repository, keeps those whose ppKid matches
 * AppPreferences.ppkId in the passengers list, and notifies the view once the source completes.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class InputPassengersPresenter(override var view: InputPassengersPresenterView) : BasePresenter<InputPassengersPresenter.InputPassengersPresenterView>() {
    private val userRepository: UserRepository = UserRepository()
    var passengers =  ArrayList<PassengerInfo>()

    fun getFavPassengers() {
        // Cleared first so that repeated calls rebuild the list instead of appending duplicates.
        passengers.clear()

        // Matches from every emission accumulate, and onSuccessGetFavPassengers runs only on
        // completion, so after an error the view gets only the message.
        disposables.add(userRepository.getSelectablePassengers()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { view.onSuccessGetFavPassengers() }
            .subscribe({
                // Keep only passengers of the currently selected carrier
                passengers.addAll(it.filter{ passenger -> passenger.ppKid == AppPreferences.ppkId })
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка загрузки избранных пассажиров")
            })
        )
    }

    interface InputPassengersPresenterView : BaseView {
        fun onSuccessGetFavPassengers()
    }
}
