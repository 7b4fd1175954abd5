/*
 * Loads, adds and edits favourite passengers for an edit screen, running each repository call on
 * the io scheduler and delivering its result on the Android main thread. A successful add or edit
 * does not touch the list directly; it calls getFavPassengers, which refills passengers, stores
 * them through the repository and then notifies the view. Every subscription goes into disposables
 * from the base presenter, and any error reaches the view only as a fixed message.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class EditFavPassengerPresenter(view: EditFavPassengerPresenterView) : BasePresenter<EditFavPassengerPresenter.EditFavPassengerPresenterView>() {

    override var view = view
    private val userRepository: UserRepository = UserRepository()
    /**
     * getFavPassengers clears and refills this same instance instead of assigning a new list, so
     * anyone holding this reference sees the new contents.
     */
    var passengers: ArrayList<FavPassengerModel> = ArrayList()
    var passenger: FavPassengerModel? = null

    interface EditFavPassengerPresenterView : BaseView {

        fun onSuccessEditPassengers()
    }

    fun getFavPassengers(){
        val disposable = userRepository.getFavPassengers(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                //получен список избранных пассажиров
                passengers.clear()
                passengers.addAll(it)
                // The list is saved before onSuccessEditPassengers is called, so the in-memory and
                // stored copies are updated in the same step.
                userRepository.saveFavPassengers(passengers)
                view.onSuccessEditPassengers()
            }, {
                view.showMessage("Ошибка получения данных")
            })

        disposables.add(disposable)
    }

    fun addFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int,
                        documentType: Int, hash1: String, hash2: String) {
        val disposable = userRepository.addFavPassenger(surname, firstname, middlename, ticketType,
            documentType, hash1, hash2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the exact string "ok" counts as success; any other status, including null,
                // shows the failure message and leaves passengers unchanged.
                if (it.status == "ok"){
                    getFavPassengers()
                }else{
                    view.showMessage("Ошибка добавления пассажира")
                }
            }, {
                // Network or parsing failures land here and show the same text as a non-ok status,
                // so the view cannot tell the two cases apart.
                view.showMessage("Ошибка добавления пассажира")
                it.printStackTrace()
            })

        disposables.add(disposable)
    }

    fun editFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int,
                         documentType: Int, hash1: String, hash2: String, passengerId: Long) {
        val disposable = userRepository.editFavPassenger(surname, firstname, middlename, ticketType,
            documentType, hash1, hash2, passengerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.status == "ok"){
                    getFavPassengers()
                }else{
                    view.showMessage("Ошибка редактирования пассажира")
                }
            }, {
                view.showMessage("Ошибка редактирования пассажира")
                it.printStackTrace()
            })
        disposables.add(disposable)
    }

}
