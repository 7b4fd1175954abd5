/*
 * Loads the current user's profile into mainUser and saves edits to it, with each repository call
 * on the io scheduler and each result on the main thread. getUserData(false) first tries the
 * non-local source and, on any error, retries once with fromLocal true; only a failure of that
 * local read shows a message. editUserData relies on mainUser having been loaded first, because on
 * success it writes the new values into that object, saves it through the repository and copies a
 * non-blank phone into AppPreferences. All subscriptions go into disposables from the base
 * presenter.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.convertPhoneNumber
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class EditProfilePresenter(view: EditProfilePresenterView, context: Context) : BasePresenter<EditProfilePresenter.EditProfilePresenterView>() {

    override var view = view
    private val userRepository: UserRepository = UserRepository()
    var mainUser: UserModel? = null
    /**
     * The !! makes construction throw if getInstance returns null.
     */
    private val appPreferences: AppPreferences = AppPreferences.getInstance(context)!!

    interface EditProfilePresenterView : BaseView {
        fun onSuccessLoadUserData()
        fun onSuccessEditUserData()
    }

    fun getUserData(fromLocal: Boolean) {
        if (fromLocal) {
            // Both branches use AppPreferences.ppkId as the profile key; only the fromLocal flag
            // and the error handling differ.
            val disposable = userRepository.getUserProfile(fromLocal, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //получен пользователь
                    mainUser = it
                    view.onSuccessLoadUserData()
                }, {
                    it.printStackTrace()
                    view.showMessage("Ошибка получения данных профиля")
                })

            disposables.add(disposable)
        } else {
            val disposable = userRepository.getUserProfile(fromLocal, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //получен пользователь
                    mainUser = it
                    view.onSuccessLoadUserData()
                }, {
                    // Falls back to local data; because this call passes true, the retry cannot
                    // recurse any further.
                    getUserData(true)
                })

            disposables.add(disposable)
        }
    }

    fun editUserData(phone: String, firstName: String, middleName: String, lastName: String) {
        val disposable = userRepository.editUserData(
            convertPhoneNumber(phone),
            firstName, middleName, lastName
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // errCode is checked before status, so a response carrying both an error code and
                // "ok" is treated as an error; codes 1 and 2 get their own messages, and any other
                // code, for example 3, falls through to the no-connection text.
                if (it.errCode != null) {
                    when (it.errCode) {
                        1 -> view.showMessage("Неверный хэш пользователя")
                        2 -> view.showMessage("Неверные фамилия и имя")
                        else -> view.showMessage("Отсутствует подключение к интернету")
                    }
                } else if (it.status != null && it.status == "ok") {
                    // The phone is converted again so the stored value matches what was sent;
                    // mainUser!! throws if no profile has been loaded yet.
                    mainUser!!.phone = convertPhoneNumber(phone)
                    mainUser!!.firstname = firstName
                    mainUser!!.middlename = middleName
                    mainUser!!.surname = lastName
                    userRepository.saveUserProfile(mainUser!!)
                    // A blank phone such as "  " is still saved in the profile, but it overwrites
                    // neither the persisted "phone" preference nor the in-memory
                    // AppPreferences.phone, which are always updated together.
                    if (!mainUser!!.phone!!.isBlank()) {
                        appPreferences.saveData("phone", mainUser!!.phone)
                        AppPreferences.phone = mainUser!!.phone!!
                    }
                    view.onSuccessEditUserData()
                } else {
                    view.showMessage("Ошибка изменения данных профиля")
                }
            }, {
                view.showMessage("Ошибка изменения данных профиля")
            })

        disposables.add(disposable)
    }
}
