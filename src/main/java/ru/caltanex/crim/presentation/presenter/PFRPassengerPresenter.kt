/*
 * Verifies a pension-fund passenger by sending the passenger's hash. On success it stores the
 * active benefits as JSON on the passenger record, which is then inserted or updated locally. Both
 * callbacks hide progress before anything else. A failed result, no active benefits and a request
 * error all show the same not-found message and save nothing.
 */
package ru.caltanex.crim.presentation.presenter

import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.user.PFRVerificationApiModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class PFRPassengerPresenter(override var view: PFRPassengerPresenterView) : BasePresenter<PFRPassengerPresenter.PFRPassengerPresenterView>() {

    interface PFRPassengerPresenterView : BaseView {
        fun onSuccessSave()
    }


    private val userRepository = UserRepository()

    fun checkPassenger(passenger: PFRPassengerDbModel) {
        view.showProgress()
        // The only passenger data sent is what getHash returns, together with the ppkId static.
        val model = PFRVerificationApiModel(passenger.getHash())
        val disp = userRepository.pfrVerification(model, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ holder ->
                    view.hideProgress()
                    val result = holder.result
                    // This is an exact, case-sensitive string match, so "true" or a null items
                    // list counts as failure.
                    if (result?.items != null && result.isSucceeded == "True") {
                        val mappedBenefits = result.items!!
                                .filter {
                                    it.isActive()
                                }
                                .map {
                                    it.nsiVer = result.PfrRegistryVersion
                                    it.snils = passenger.snils
                                    it.birthday = passenger.birthday
                                    it
                                }
                        if (mappedBenefits.isEmpty()) {
                            view.showMessage("Данные по указанным СНИЛС и дате рождения в базе ПФР не найдены")
                            // This leaves only the lambda, so the passenger record is not touched.
                            return@subscribe
                        }
                        passenger.benefitInfo = Gson().toJson(mappedBenefits)
                        // An id of 0 marks a record that is not yet stored, so a new passenger
                        // with id 0 is inserted and any other id is updated.
                        if (passenger.id != 0) {
                            updatePFRPassenger(passenger)
                        } else {
                            savePFRPassenger(passenger)
                        }
                    } else {
                        view.showMessage("Данные по указанным СНИЛС и дате рождения в базе ПФР не найдены")
                    }
                }, {
                    view.hideProgress()
                    view.showMessage("Данные по указанным СНИЛС и дате рождения в базе ПФР не найдены")
                })
        disposables.add(disp)
    }

    /**
     * This is reached from the main-thread callback, and onSuccessSave follows as soon as the
     * repository call returns.
     */
    private fun savePFRPassenger(passenger: PFRPassengerDbModel) {
        userRepository.savePFRPassenger(passenger)
        view.onSuccessSave()
    }

    private fun updatePFRPassenger(passenger: PFRPassengerDbModel) {
        userRepository.updatePFRPassenger(passenger)
        view.onSuccessSave()
    }

}
