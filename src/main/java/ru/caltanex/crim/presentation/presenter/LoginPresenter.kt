/*
 * Authenticates a user by email and password through UserRepository, then keeps the returned
 * profile and credentials. The request runs on the io scheduler, its result is handled on the
 * Android main thread, and the subscription goes into the base presenter's disposables. A response
 * with errCode set becomes a message on the view. Otherwise the user is saved through the
 * repository, and any non-blank hash, email and phone is written both to AppPreferences storage
 * and to its static fields before onSuccessAuth.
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

class LoginPresenter(override var view: LoginPresenterView, var context: Context) : BasePresenter<LoginPresenter.LoginPresenterView>() {

    private val userRepository = UserRepository()
    /**
     * Resolved once, from the context given at construction, and dereferenced with !! in userAuth.
     */
    private var appPreferences: AppPreferences? = AppPreferences.getInstance(context)
    /**
     * Holds the last user whose response had no errCode; it stays null until a login succeeds.
     */
    var authUser: UserModel? = null

    interface LoginPresenterView : BaseView {
        fun onSuccessAuth()
    }

    fun userAuth(email: String, password: String) {
        // ppkId is read from the AppPreferences static at the moment of the call.
        val disp = userRepository.userAuth(email, password, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    if (user.errCode != null) {
                        // Codes 1 and 2 get their own messages, and any other non-null code falls
                        // through to the connectivity message.
                        when (user.errCode) {
                            1 -> view.showMessage("Email не найден в системе")
                            2 -> view.showMessage("Неверный пароль")
                            else -> view.showMessage("Отсутствует подключение к интернету")
                        }
                    } else {
                        authUser = user
                        userRepository.saveUserProfile(user)
                        // Hash, email and phone are assumed non-null here. A blank value skips
                        // both the stored entry and the static field, so the static keeps its
                        // previous value.
                        if (authUser!!.hash!!.isNotBlank()) {
                            appPreferences!!.saveData("hash", authUser!!.hash)
                            AppPreferences.hash = authUser!!.hash!!
                        }
                        if (authUser!!.email!!.isNotBlank()) {
                            appPreferences!!.saveData("email", authUser!!.email)
                            AppPreferences.email = authUser!!.email!!
                        }
                        if (authUser!!.phone!!.isNotBlank()) {
                            appPreferences!!.saveData("phone", authUser!!.phone)
                            AppPreferences.phone = authUser!!.phone!!
                        }
                        view.onSuccessAuth()
                    }
                }, {
                    // A failed request prints its stack trace and shows a generic connection
                    // message, and the view is never told of success.
                    it.printStackTrace()
                    view.showMessage("Ошибка подключения к интернету")
                })
        disposables.add(disp)
    }
}
