/*
 * Runs the sign-up flow: registering a user, then loading their profile, plus requesting a
 * registration code by email. Each request runs on the IO scheduler and delivers its result on the
 * Android main thread. There the presenter either shows an error message through the view or calls
 * a success callback. A successful registration is the only path into getUserData. Every
 * subscription goes into disposables from BasePresenter so the subscriptions can be disposed
 * together.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.convertPhoneNumber
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

/**
 * The view receives error text through showMessage and one success callback for each flow.
 */
class SignInPresenter(override var view: SignInPresenterView, context: Context) : BasePresenter<SignInPresenter.SignInPresenterView>() {

    interface SignInPresenterView : BaseView {

        fun onSuccessSign()

        fun onSuccessGetRegCode()
    }

    private val userRepository = UserRepository()
    /**
     * Used for persistent storage; the static AppPreferences fields hold the same values in
     * memory.
     */
    private var appPreferences: AppPreferences? = AppPreferences.getInstance(context)

    fun userSignIn(emailKey: String, firstName: String, middleName: String, lastName: String,
                   phone: String, password: String, email: String) {

        // The phone number is converted with convertPhoneNumber before sending, and ppkId is read
        // from the static AppPreferences field.
        val disposable = userRepository.userReg(emailKey, firstName, middleName, lastName,
                convertPhoneNumber(phone), password, email, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.hash != null) {
                        // The hash is written to persistent storage and to the static field before
                        // the profile request starts.
                        appPreferences!!.saveData("hash", result.hash!!)
                        AppPreferences.hash = result.hash!!
                        getUserData()
                    } else {
                        // A result with neither hash nor errCode shows nothing, so the view gets
                        // no callback at all.
                        if (result.errCode != null)
                            // Codes 1 to 5 have their own messages; any other code, such as 7,
                            // falls through to else.
                            when (result.errCode) {
                                1 -> view.showMessage("Неверный email")
                                2 -> view.showMessage("Неправильный пароль")
                                3 -> view.showMessage("Такой Email уже существует в системе")
                                4 -> view.showMessage("Неверные фамилия и имя")
                                5 -> view.showMessage("Неверный код подтверждения")
                                else -> view.showMessage("Отсутствует подключение к интернету")
                            }
                    }
                }, {
                    // Reached when the stream itself fails rather than returning an error code.
                    view.showMessage("Ошибка регистрации")
                })
        disposables.add(disposable)
    }

    private fun getUserData() {
        // The first argument to getUserProfile is the literal false.
        val disposable = userRepository.getUserProfile(false, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.errCode != null) {
                        when (result.errCode) {
                            1 -> view.showMessage("Неверный хэш пользователя")
                            2 -> view.showMessage("Неверные фамилия или имя")
                            else -> view.showMessage("Отсутствует подключение к интернету")
                        }
                    } else {
                        // The whole profile goes to the repository first; email and phone are then
                        // copied into preferences separately.
                        userRepository.saveUserProfile(result)
                        // A blank email leaves any previously stored email untouched; the phone
                        // check below follows the same rule.
                        if (!result.email!!.isBlank()) {
                            appPreferences!!.saveData("email", result.email!!)
                            AppPreferences.email = result.email!!
                        }
                        if (!result.phone!!.isBlank()) {
                            appPreferences!!.saveData("phone", result.phone!!)
                            AppPreferences.phone = result.phone!!
                        }

                        view.onSuccessSign()
                    }
                }, {
                    view.showMessage("Ошибка получения данных профиля")
                    // onSuccessSign is still called after a failed profile fetch, because the
                    // registration itself has already succeeded.
                    view.onSuccessSign()
                })
        disposables.add(disposable)
    }


    fun getRegCode(email: String) {
        val disposable = userRepository.getRegCode(email, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.status != null && result.status!!.contains("ok")) {
                        // Success only requires status to contain "ok" as a substring.
                        view.onSuccessGetRegCode()
                    } else {
                        if (result.errCode != null) {
                            // The same numbers map to different messages than in userSignIn; for
                            // example, 2 and 3 are reversed relative to codes 3 and 2 there.
                            when (result.errCode) {
                                1 -> view.showMessage("Неверный email")
                                2 -> view.showMessage("Такой email уже существует в базе")
                                3 -> view.showMessage("Неправильный пароль")
                                4 -> view.showMessage("Неверные фамилия и имя")
                                else -> view.showMessage("Отсутствует подключение к интернету")
                            }
                        } else {
                            // Shown when status lacks "ok" and no errCode is given.
                            view.showMessage("Ошибка регистрации")
                        }
                    }
                }, {
                    view.showMessage("Ошибка регистрации")
                })
        disposables.add(disposable)
    }

}
