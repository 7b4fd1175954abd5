/*
 * Runs the two steps of a password reset for a view: sendCode asks the server to send a code to an
 * email, and changeUserPass submits a new password with a hash. Each call does its repository work
 * on the io scheduler and handles results on the Android main thread. The model's errCode is
 * checked first, then a status of "ok" triggers storing state and the view's success callback.
 * Every subscription is added to the inherited disposables.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ForgetPassPresenter(view: ForgetPassPresenterView, context: Context) : BasePresenter<ForgetPassPresenter.ForgetPassPresenterView>(){

    override var view = view
    private val userRepository = UserRepository()
    /**
     * The instance is forced non-null with !!, so construction throws if getInstance returns null.
     */
    private val appPreferences = AppPreferences.getInstance(context)!!

    interface ForgetPassPresenterView : BaseView {
        fun onSuccessSendCode()
        fun onSuccessChangePassword()
    }

    fun sendCode(email : String){
        val disposable = userRepository.sendCode(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {model ->
                            if (model.errCode != null) {
                                // A non-null errCode wins over status: only code 1 gets its own
                                // text, and any other code shows the connectivity message.
                                when(model.errCode) {
                                    1 -> view.showMessage("Email не найден в системе")
                                    else -> view.showMessage("Отсутвствует подключение к интернету")
                                }
                            }
                            else if (model.status != null && model.status == "ok"){
                                // The email is kept in AppPreferences before the view is told of
                                // success, so it is already set when the view reacts.
                                AppPreferences.email = email
                                view.onSuccessSendCode()
                            } else {
                                view.showMessage("Ошибка соединения")
                            }
                        },
                        {
                            it.printStackTrace()
                            view.showMessage("Ошибка соединения")
                        }
                )
        disposables.add(disposable)
    }

    fun changeUserPass(newPassword : String, hash : String){
        val disposable = userRepository.changeUserPassword(newPassword, hash)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {model: UserModel ->
                            if (model.errCode != null){
                                // Codes 1 and 2 each have their own message, and any other code
                                // falls back to the connectivity text.
                                when(model.errCode) {
                                    1 -> view.showMessage("Неверный хэш пользователя")
                                    2 -> view.showMessage("Новый пароль не соответствует требованиям")
                                    else -> view.showMessage("Отсутствует подключение к интернету")
                                }
                            }else if (model.status != null && model.status == "ok") {
                                // An "ok" response must carry a hash, or !! throws. The hash is
                                // both set in memory and saved under the key "hash".
                                AppPreferences.hash = model.hash!!
                                appPreferences.saveData("hash", model.hash)
                                view.onSuccessChangePassword()
                            } else {
                                view.showMessage("Ошибка изменения пароля")
                            }
                        },
                        {
                            // A stream error shows the same text as a response that is neither an
                            // error code nor "ok".
                            view.showMessage("Ошибка изменения пароля")
                            it.printStackTrace()
                        }
                )
        disposables.add(disposable)
    }
}
