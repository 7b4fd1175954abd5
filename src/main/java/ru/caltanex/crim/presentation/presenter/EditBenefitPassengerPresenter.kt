/*
 * Saves and deletes a benefit passenger profile through UserRepository, which takes a flag to
 * choose between the server and local storage. A save runs on the server first and repeats locally
 * only after the server returns true. A delete starts the server and local calls together. Each
 * subscription is added to the inherited disposables, and results reach the view as progress,
 * messages and the onSuccessDelete or onSuccessSave callbacks.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

/**
 * The constructor's view argument becomes the overridden view property, so every callback goes to
 * that view.
 */
class EditBenefitPassengerPresenter(view: EditBenefitPassengerPresenterView) :
    BasePresenter<EditBenefitPassengerPresenter.EditBenefitPassengerPresenterView>() {

    private val userRepository = UserRepository()

    override var view: EditBenefitPassengerPresenterView = view

    interface EditBenefitPassengerPresenterView : BaseView {

        fun onSuccessDelete()

        fun onSuccessSave()
    }

    /**
     * Reading this lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var benefitPassenger: BenefitPassengerModel

    fun deleteBenefitPassenger(benefitPassenger: BenefitPassengerModel) {
        // Both calls are subscribed at once, so the local delete runs whatever the server result
        // is.
        deleteBenefitPassenger(true, benefitPassenger.id)
        deleteBenefitPassenger(false, benefitPassenger.id)
    }

    // Saves on the server first; on success repeats the save in local storage
    fun updateBenefitPassenger(profileId: Long,
                               documentType: Int,
                               hash1: String,
                               hash2: String,
                               fromLocal: Boolean = false) {
        if (!fromLocal) {
            view.showProgress()
            // The server call runs on the io scheduler and emits a Boolean, which is handled on
            // the main thread.
            disposables.add(userRepository.updateBenefitPassenger(false, profileId, documentType, hash1, hash2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it) {
                            view.hideProgress()
                            // Progress is hidden first because the local pass below shows it
                            // again. Only that pass calls onSuccessSave.
                            updateBenefitPassenger(profileId, documentType, hash1, hash2, true)
                        } else {
                            view.showMessage("Ошибка при сохранении льготного профиля. Попробуйте позже")
                            view.hideProgress()
                        }
                    }, {
                        view.showMessage("Ошибка при сохранении льготного профиля. Попробуйте позже")
                        view.hideProgress()
                    }))
        } else {
            view.showProgress()
            // The local update is both subscribed and observed on the main thread.
            disposables.add(userRepository.updateBenefitPassenger(true, profileId, documentType, hash1, hash2)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On the local pass, both true and false end with a message, and only true
                        // calls onSuccessSave.
                        view.hideProgress()
                        if (!it) {
                            view.showMessage("Ошибка при сохранении льготного профиля. Попробуйте позже")
                        } else {
                            view.showMessage("Льготный профиль успешно сохранен")
                            view.onSuccessSave()
                        }
                    }, {
                        view.showMessage("Ошибка при сохранении льготного профиля. Попробуйте позже")
                        view.hideProgress()
                    }))
        }
    }

    /**
     * Only the server call (fromLocal false) shows and hides progress.
     */
    fun deleteBenefitPassenger(fromLocal: Boolean, profileId: Long) {
        if (!fromLocal) {
            view.showProgress()
        }
        disposables.add(userRepository.deleteBenefitPassenger(fromLocal, profileId)
                .subscribeOn(if (fromLocal) AndroidSchedulers.mainThread() else Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (!fromLocal) {
                        view.hideProgress()
                    }

                    // Only the server result triggers onSuccessDelete and a message, so the view
                    // reacts once to the paired delete.
                    if (it && !fromLocal) {
                        view.onSuccessDelete()
                        view.showMessage("Льготный профиль успешно удален")
                    } else if (!fromLocal) {
                        view.showMessage("Ошибка при удалении льготного профиля. Попробуйте позже")
                    }
                }, {
                    // Unlike the success branch, an error from either the local or the server call
                    // shows this message.
                    view.showMessage("Ошибка при удалении льготного профиля. Попробуйте позже")
                    if (!fromLocal) {
                        view.hideProgress()
                    }
                }))
    }

}
