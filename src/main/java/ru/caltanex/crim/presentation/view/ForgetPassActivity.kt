/*
 * Resets a forgotten password in two steps. A valid e-mail goes to ForgetPassPresenter, and its
 * onSuccessSendCode call reveals the code field. Then the new password and the e-mailed code are
 * sent, and onSuccessChangePassword leaves for the main screen. Both buttons debounce their clicks
 * and pass nothing to the presenter unless ValidateController accepts the fields.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_forget_pass.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.ForgetPassPresenter
import ru.caltanex.crim.presentation.view.extensions.ValidateController

class ForgetPassActivity : BaseActivity(), ForgetPassPresenter.ForgetPassPresenterView {

    lateinit var presenter: ForgetPassPresenter
    lateinit var validateController: ValidateController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass)
        presenter = ForgetPassPresenter(this, this)
        validateController = ValidateController(this)

        setBackButton()

        sendCodeButton.clickWithDebounce {
            // The presenter is reached only when checkEmail returns true, so a rejected address
            // sends no request.
            if (validateController.checkEmail(emailEditText)) {
                presenter.sendCode(emailEditText.text.toString())
            }
        }
        // The code sent by e-mail stands in for the user's hash when the new password is set.
        saveNewPassButton.clickWithDebounce {
            if (validateController.checkPassChanges(passEditText, confirmPassEditText)) {
                // The confirmation field's text is what goes to the presenter as the new password,
                // after checkPassChanges has accepted both password fields.
                presenter.changeUserPass(confirmPassEditText.text.toString(), codeEditText.text.toString())
            }
        }
    }

    override fun onSuccessSendCode() {
        // The code field stays hidden until the presenter reports that the code was sent.
        codeLayout.visibility = View.VISIBLE
    }

    override fun onSuccessChangePassword() {
        // Opens MainActivity on the settings tab, and finish removes this screen so Back does not
        // return to it.
        MainActivity.newInstance(this, Navigate.SETTINGS_FRAGMENT.value)
        finish()
    }

    /**
     * No progress indicator is shown on this screen, so both progress callbacks do nothing.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter
}
