/*
 * Lets the user edit their surname, name, patronymic and phone. onCreate creates the presenter and
 * the validator and then asks the presenter for the user data. When that data arrives,
 * onSuccessLoadUserData fills the fields from presenter.mainUser. Saving validates all four fields
 * before passing their texts to the presenter, and the screen closes once the edit succeeds.
 * Because getPresenter returns the presenter, BaseActivity stops it in onStop.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_edit_profile.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.getDefaultPhone
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.EditProfilePresenter
import ru.caltanex.crim.presentation.view.extensions.PhoneTextWatcher
import ru.caltanex.crim.presentation.view.extensions.ValidateController

class EditProfileActivity : BaseActivity(), EditProfilePresenter.EditProfilePresenterView {

    lateinit var presenter: EditProfilePresenter
    lateinit var validateController: ValidateController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        presenter = EditProfilePresenter(this, this)
        validateController = ValidateController(this)

        setBackButton()

        // The watcher keeps the "+7 (...)" form that the presenter's phone conversion expects.
        phoneEditText.addTextChangedListener(PhoneTextWatcher(phoneEditText) {})
        saveButton.clickWithDebounce {
            // Nothing is sent unless every field passes validation. The presenter takes phone,
            // name, patronymic and surname in that order, which is not the order of the arguments
            // passed to the validator.
            if (validateController.checkEditProfileFields(phoneEditText, surnameEditText, nameEditText, patronymicEditText)) {
                presenter.editUserData(phoneEditText.text.toString(), nameEditText.text.toString(),
                    patronymicEditText.text.toString(), surnameEditText.text.toString())
            }
        }
        // The fields are filled later, in onSuccessLoadUserData, once the presenter has the data.
        presenter.getUserData(false)
    }

    override fun onSuccessLoadUserData() {
        presenter.mainUser?.let { user ->
            surnameEditText.setText(user.surname)
            nameEditText.setText(user.firstname)
            patronymicEditText.setText(user.middlename)
            // A null or blank phone is skipped and the field stays empty. Otherwise the stored
            // number is passed through getDefaultPhone before it is shown.
            if (!user.phone.isNullOrBlank()) phoneEditText.setText(getDefaultPhone(user.phone!!))
        }
    }

    override fun onSuccessEditUserData() {
        finish()
    }

    /**
     * This screen shows no progress indicator, so both progress callbacks are empty.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter
}
