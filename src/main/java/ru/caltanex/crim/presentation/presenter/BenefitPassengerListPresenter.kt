/*
 * Manages the benefit passenger screen by loading benefit passengers from the repository, either
 * locally or from the server, then loading PFR passengers before telling the view both lists are
 * ready. Registering a profile takes two steps: a successful phone submission stores registerPhone
 * and asks the view for a code, then that code is sent with the stored phone. Successful
 * registration and successful server deletion both reload the list from the server. Each Rx
 * subscription is added to the disposables held by BasePresenter.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class BenefitPassengerListPresenter (override var view: BenefitPassengerListPresenterView) : BasePresenter<BenefitPassengerListPresenter.BenefitPassengerListPresenterView>() {
    private val userRepository: UserRepository = UserRepository()
    /**
     * Set only after a successful phone submission; calling registerBenefitPassengerProfile before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var registerPhone: String

    var benefitPassengerList = arrayListOf<BenefitPassengerModel>()

    var pfrPassengerList = arrayListOf<PFRPassengerDbModel>()

    fun getBenefitPassengerList(fromLocal: Boolean) {
        view.showProgress()
        // Local reads subscribe on the main thread and server reads on io, but results are always
        // handled on the main thread.
        userRepository.getBenefitPassengerList(fromLocal)
                .subscribeOn(if (fromLocal) AndroidSchedulers.mainThread() else Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ benefitPassengerList ->
                    this.benefitPassengerList = benefitPassengerList
                    // Only a server result is written back to local storage, so a local load is
                    // not saved again.
                    if (!fromLocal) {
                        userRepository.saveBenefitPassengerList(benefitPassengerList)
                    }
                    // The view is notified only from the PFR load's success callback, so if that
                    // load fails the benefit list is stored but never reported; progress is hidden
                    // without waiting for it.
                    getPFRPassengerList()
                    view.hideProgress()
                }, { t ->
                    t.printStackTrace()
                    view.hideProgress()
                    view.showMessage("Ошибка")
                })
                .let { disposables.add(it) }
    }

    private fun getPFRPassengerList() {
        userRepository.getPFRPassengers().subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({pfrPassengerList->
                    this.pfrPassengerList = pfrPassengerList
                    view.onSuccessGetBenefitPassengerList()
                },{t->
                    t.printStackTrace()
                    view.showMessage("Ошибка")
                })
                .let { disposables.add(it) }
    }

    fun sendBenefitPassengerPhone(phone: String) {
        view.showProgress()
        userRepository.sendBenefitPassengerPhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        view.hideProgress()
                        // Expects a body shaped like ConfirmCodeResult → @attributes; a null body
                        // or missing key throws and falls into the catch below.
                        val json = JSONObject(it.body()!!.string()).getJSONObject("ConfirmCodeResult").getJSONObject("@attributes")
                        // Exact string match, so for example "true" or "TRUE" takes the error
                        // branch.
                        if (json.getString("IsSucceeded") == "True") {
                            registerPhone = phone
                            view.showPhoneCodePicker()
                        } else {
                            val message = json.getString("ErrorMessage")
                            view.showMessage(message)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        view.showMessage("Ошибка при регистрации льготного профиля. Попробуйте позже")
                    }
                },
                        { _ ->
                            view.showMessage("Ошибка регистрации льготного профиля")
                            view.hideProgress()
                        })
                .let { disposables.add(it) }
    }

    fun registerBenefitPassengerProfile(code: String) {
        view.showProgress()
        userRepository.registerBenefitPassengerProfile(registerPhone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try{
                        view.hideProgress()
                        // Same parsing as the phone step, but under RegisterProfileResult.
                        val json = JSONObject(it.body()!!.string()).getJSONObject("RegisterProfileResult").getJSONObject("@attributes")
                        if (json.getString("IsSucceeded") == "True") {
                            view.showMessage("Льготный профиль успешно зарегистрирован")
                            // Reloading from the server also refreshes the local copy through
                            // saveBenefitPassengerList.
                            getBenefitPassengerList(false)
                        }else{
                            val message = json.getString("ErrorMessage")
                            view.showMessage(message)
                        }
                    }catch (e:Exception){
                        view.showMessage("Ошибка при регистрации льготного профиля. Попробуйте позже")
                    }
                },
                        { _ ->
                            view.showMessage("Ошибка регистрации")
                            view.hideProgress()
                        })
                .let { disposables.add(it) }
    }

    // Removes the passenger from the local store first, then on the server
    fun deleteBenefitPassenger(benefitPassenger: BenefitPassengerModel) {
        deleteBenefitPassenger(true, benefitPassenger.id)
        deleteBenefitPassenger(false, benefitPassenger.id)
    }

    private fun deleteBenefitPassenger(fromLocal: Boolean, profileId: Long) {
        // Only the server deletion shows progress; the local one runs silently.
        if (!fromLocal) view.showProgress()

        userRepository.deleteBenefitPassenger(fromLocal, profileId)
                .subscribeOn(if (fromLocal) AndroidSchedulers.mainThread() else Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!fromLocal) view.hideProgress()
                    // A local result shows no message whatever its value; only the server's true
                    // or false is reported, though an error from either path reaches the message
                    // below.
                    if (it && !fromLocal) {
                        view.showMessage("Льготный профиль успешно удален")
                        getBenefitPassengerList(false)
                    } else if (!it && !fromLocal) {
                        view.showMessage("Ошибка при удалении льготного профиля. Попробуйте позже")
                    }
                }, { t ->
                    t.printStackTrace()
                    view.showMessage("Ошибка при удалении льготного профиля. Попробуйте позже")
                    if (!fromLocal) view.hideProgress()
                }).let { disposables.add(it) }
    }

    /**
     * Reloading the PFR list afterwards calls onSuccessGetBenefitPassengerList again on success,
     * so the view redraws with the current benefit list.
     */
    fun deletePFRPassenger(id:Int){
       userRepository.deletePFRPassenger(id)
       getPFRPassengerList()
    }

    /**
     * onSuccessGetBenefitPassengerList is called once both lists are in their fields;
     * showPhoneCodePicker is called only after the server confirms the phone.
     */
    interface BenefitPassengerListPresenterView : BaseView {
        fun onSuccessGetBenefitPassengerList()
        fun showPhoneCodePicker()
    }
}
