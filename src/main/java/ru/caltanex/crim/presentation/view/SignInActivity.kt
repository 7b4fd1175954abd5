/*
 * Registers a new user in two stages: the form's fields are validated and a registration code is
 * requested for the entered email, then the code and form data are sent to complete sign-up.
 * setupView wires the click handlers to the presenter, and the presenter answers through
 * onSuccessGetRegCode and onSuccessSign. A phone text watcher reports validity back through
 * isValidPhone.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_sign.*
import kotlinx.android.synthetic.main.activity_sign.view.*

import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.requestFocus
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.SignInPresenter
import ru.caltanex.crim.presentation.presenter.SignInPresenter.SignInPresenterView
import ru.caltanex.crim.presentation.view.extensions.PhoneTextWatcher
import ru.caltanex.crim.presentation.view.extensions.PhoneTextWatcher.PhoneValidListener
import ru.caltanex.crim.presentation.view.extensions.ValidateController

class SignInActivity : BaseActivity(), SignInPresenterView, PhoneValidListener {

    override fun showProgress() {
        TODO("not implemented")
    }
    override fun hideProgress() {
        TODO("not implemented")
    }

    /**
     * The base class drives any presenter through the common BaseView interface; this only holds
     * while SignInPresenter extends BasePresenter.
     */
    override fun getPresenter(): BasePresenter<BaseView> =  presenter

    lateinit var presenter: SignInPresenter
    lateinit var validateController: ValidateController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        // Both lateinit fields are set before setupView, because the click handlers read them and
        // a lateinit field read before it is set throws.
        validateController = ValidateController (this)
        presenter = SignInPresenter(this ,this)
        setBackButton(this)
        setupView()
    }

    private fun setupView() {
        // The watcher reports the phone's validity to this activity through isValidPhone.
        val phoneTextWatcher = PhoneTextWatcher(phoneEditText, this)
        phoneEditText.addTextChangedListener(phoneTextWatcher)
        getRegCodeButton.clickWithDebounce {
            // A code is requested only when checkSignInFields accepts all seven fields; otherwise
            // the click does nothing.
            when (validateController.checkSignInFields(emailEditText, phoneEditText, surnameEditText,
                nameEditText, patronymicEditText, passEditText, confirmPassEditText)) {
                true -> {
                    presenter.getRegCode(emailEditText.text.toString())
                    // The email is copied into the confirmation section, so the second stage shows
                    // the address the code was sent to.
                    SignInLayout.emailConfirmEditText.setText(emailEditText.text)
                }
                false -> {}
            }
        }
        SignInLayout.signInButton.clickWithDebounce {
            // Arguments are positional and must follow the order of userSignIn's parameters: code,
            // name, patronymic, surname, phone, password confirmation, email.
            presenter.userSignIn(emailKeyEditText.text.toString(),nameEditText.text.toString(),
                patronymicEditText.text.toString(),surnameEditText.text.toString(),phoneEditText.text.toString(),
                confirmPassEditText.text.toString(),emailEditText.text.toString())
        }
    }

    override fun onSuccessSign() {
        MainActivity.newInstance(this,Navigate.SETTINGS_FRAGMENT.value)
        Toast.makeText(this, "Вход выполнен успешно", Toast.LENGTH_SHORT).show()
        // Finishing removes this screen, so Back from the main screen does not return to the form.
        finish()
    }

    override fun onSuccessGetRegCode() {
        // Shows the code-entry section and hides the form section and its button, so a code cannot
        // be requested twice from this screen.
        SignInLayout.visibility = View.VISIBLE
        RegCodeLayout.visibility = View.GONE
        getRegCodeButton.visibility = View.GONE
    }

    override fun isValidPhone(isValid: Boolean) {
        // A valid phone moves focus on to the surname field; an invalid one leaves focus where it
        // is.
        if (isValid) requestFocus(this,surnameEditText)
    }

}
