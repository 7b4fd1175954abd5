/*
 * Lets the user set a new password. The screen shows the stored email, checks the two password
 * fields with ValidateController and sends the confirmation field's text to ChangePassPresenter.
 * On success the presenter calls onSuccessChangePassword, which opens MainActivity on the settings
 * screen and closes this one.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_change_pass.*
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.ChangePassPresenter
import ru.caltanex.crim.presentation.view.extensions.ValidateController

class ChangePassActivity : BaseActivity(), ChangePassPresenter.ChangePassPresenterView {

    lateinit var presenter: ChangePassPresenter
    lateinit var validateController: ValidateController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
        // Both are created before setupView, because its save handler uses the presenter and the
        // validator.
        presenter = ChangePassPresenter(this, this)
        validateController = ValidateController(this)

        setBackButton()

        setupView()
    }

    private fun setupView() {
        emailEditText.setText(AppPreferences.email)
        saveNewPassButton.clickWithDebounce {
            if (validateController.checkPassChanges (passEditText, confirmPassEditText)) {
                // Sent only after checkPassChanges returns true for both fields.
                presenter.changeUserPass(confirmPassEditText.text.toString())
            }
        }
    }

    override fun onSuccessChangePassword() {
        MainActivity.newInstance(this, Navigate.SETTINGS_FRAGMENT.value)
        // Finishing removes this screen, so Back from the opened settings screen does not return
        // to the password form.
        finish()
    }

    override fun showProgress() = TODO("not implemented")

    override fun hideProgress() = TODO("not implemented")

    override fun getPresenter(): BasePresenter<BaseView> = presenter

}
