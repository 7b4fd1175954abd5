/*
 * Sends a new password together with the current AppPreferences.hash through UserRepository, runs
 * the request on the IO scheduler and handles the reply on the main thread. A reply with an
 * errCode is shown as a message chosen by that code. Otherwise a status of "ok" replaces the
 * stored hash in memory and in saved preferences, then tells the view the change succeeded. The
 * subscription is kept in the inherited disposables.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ChangePassPresenter(override var view: ChangePassPresenterView, context: Context) : BasePresenter<ChangePassPresenter.ChangePassPresenterView>() {

    val userRepository = UserRepository()

    val appPreferences = AppPreferences.getInstance(context)

    fun changeUserPass(newPassword: String){

        val disposable = userRepository.changeUserPassword(newPassword, AppPreferences.hash)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ receivedModel ->

                if(receivedModel.errCode != null){
                    // Codes 1 and 2 each get their own message; any other non-null code, for
                    // example 5, falls to the no-connection message.
                    when(receivedModel.errCode){
                        1 -> view.showMessage("Неверный хэш пользователя")
                        2 -> view.showMessage("Новый пароль не соответствует требованиям")
                        else -> view.showMessage("Отсутствует подключение к интернету")
                    }
                } else {
                    if(receivedModel.status != null && receivedModel.status == "ok"){
                        // The in-memory hash is set first and then saved under "hash", so requests
                        // made now and after a restart both use the new value.
                        AppPreferences.hash = receivedModel.hash!!

                        appPreferences!!.saveData("hash", receivedModel.hash)
                        view.onSuccessChangePassword()
                    } else {
                        view.showMessage("Ошибка изменения пароля")
                    }
                }


            }, { throwable ->
                view.showMessage("Ошибка изменения пароля")
                // Any thrown error shows the generic failure message, the same one used for a
                // non-ok status.
                throwable.printStackTrace()
            })

        // Kept in the inherited disposables alongside any other subscriptions this presenter
        // makes.
        disposables.add(disposable)
    }

    /**
     * The view contract is BaseView plus one success callback.
     */
    interface ChangePassPresenterView: BaseView{
        fun onSuccessChangePassword()
    }

}
