/*
 * Login screen that hands the entered email and password to a LoginPresenter, which gets this
 * activity as its view. A tap on the login button first runs ValidateController over both fields,
 * and only when that check passes does the presenter start authentication. The presenter reports
 * back through onSuccessAuth, which opens MainActivity on the settings tab, or through
 * showMessage, which shows a toast. The forgotten-password button replaces this screen with
 * ForgetPassActivity.
 */
package ru.caltanex.crim.presentation.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_login.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.LoginPresenter
import ru.caltanex.crim.presentation.view.extensions.ValidateController
import ru.caltanex.crim.setBackButton

class LogInActivity : BaseActivity(), LoginPresenter.LoginPresenterView {

    lateinit var presenter: LoginPresenter
    lateinit var validateController: ValidateController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The presenter and validator are built before setupView, because the click handlers that
        // setupView installs use both of them.
        presenter = LoginPresenter(this, this)
        validateController = ValidateController(this)
        setBackButton(this)
        setupView()
    }

    private fun setupView() {
        // clickWithDebounce is used so that rapid repeated taps do not send several auth requests
        // at once.
        logInButton.clickWithDebounce {
            if (validateController.checkAuthFields(emailEditText, passEditText)) {
                presenter.userAuth(emailEditText.text.toString(), passEditText.text.toString())
            }
        }
        forgetPassButton.clickWithDebounce {
            val intent = Intent(this, ForgetPassActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    /**
     * The settings tab is opened with CLEAR_TOP, and finish removes the login screen, so back does
     * not return to it after a successful login.
     */
    override fun onSuccessAuth() {
        MainActivity.newInstance(this, Navigate.SETTINGS_FRAGMENT.value)
        Toast.makeText(this, "Вход выполнен успешно", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    override fun showProgress() {
        TODO("not implemented")
    }

    override fun hideProgress() {
        TODO("not implemented")
    }

    override fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }
}
