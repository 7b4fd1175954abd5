/*
 * Edits or creates a benefit passenger record through a form and returns RESULT_OK to the screen
 * that started it. An existing passenger arrives as a parcelable extra and prefills the fields. On
 * save, the form is checked locally, rebuilt into a PFRPassengerDbModel and handed to the
 * presenter. The presenter reports back through showProgress, hideProgress, showMessage and
 * onSuccessSave. The passenger field keeps the incoming record so that its id carries into the
 * rebuilt model.
 */
package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import com.gc.materialdesign.widgets.ProgressDialog
import com.google.android.material.snackbar.Snackbar
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlinx.android.synthetic.main.activity_pfr_passenger_edit.*
import ru.caltanex.crim.R
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.PFRPassengerPresenter
import ru.caltanex.crim.presentation.view.extensions.ValidateController
import ru.caltanex.crim.setBackButton

class PFRPassengerActivity : BaseActivity(), PFRPassengerPresenter.PFRPassengerPresenterView {

    lateinit var presenter: PFRPassengerPresenter

    lateinit var validateController: ValidateController

    /**
     * Null when the screen was opened without an extra, which makes the saved record carry id 0.
     */
    var passenger: PFRPassengerDbModel? = null

    lateinit var pd: ProgressDialog

    companion object {

        private const val KEY_BENEFIT_PASSENGER = "benefit_passenger"

        /**
         * Request code passed to startActivityForResult; onSuccessSave answers it with RESULT_OK.
         */
        const val CODE_EDIT_BENEFIT = 500

        fun newInstance(activity: BaseActivity, pfrPassenger: PFRPassengerDbModel? = null) {
            val intent = Intent(activity, PFRPassengerActivity::class.java)
            // The extra is put only when a passenger is given, so a missing extra means a new
            // record.
            pfrPassenger.let {
                if (it != null) {
                    intent.putExtra(KEY_BENEFIT_PASSENGER, it)
                }
            }
            activity.startActivityForResult(intent, CODE_EDIT_BENEFIT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pfr_passenger_edit)
        // Created before the presenter, so any progress callback from the presenter finds the
        // dialog already assigned.
        pd = ProgressDialog(this, "")
        presenter = PFRPassengerPresenter(this)
        validateController = ValidateController(this)
        setBackButton()
        setUpView()
    }

    private fun setUpView() {
        // One listener object serves as both text watcher and focus listener for the birthday
        // field, so the date mask is applied while typing.
        MaskedTextChangedListener(AllMask.date.mask, birthday).apply {
            birthday.addTextChangedListener(this)
            birthday.onFocusChangeListener = this
        }

        // The order of these labels matters: the selected position is what gets stored as
        // documentType and later restored with setSelection.
        val documents = arrayOf(getString(R.string.doc1), getString(R.string.doc2), getString(R.string.doc3))

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, documents)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        document.adapter = adapter

        // Read after the adapter is set, so the setSelection call below has items to select.
        passenger = intent.extras?.getParcelable(KEY_BENEFIT_PASSENGER)

        passenger?.apply {
            this@PFRPassengerActivity.lastName.setText(this.lastname)
            this@PFRPassengerActivity.firstName.setText(this.firstname)
            patronymic.setText(this.middlename)
            document.setSelection(this.documentType)
            this@PFRPassengerActivity.docSerial.setText(this.documentSerial)
            this@PFRPassengerActivity.docNumber.setText(this.documentNum)
            this@PFRPassengerActivity.snils.setText(this.snils)
            this@PFRPassengerActivity.birthday.setText(this.birthday)
        }

        btnSave.setOnClickListener {
            if (validate()) {
                presenter.checkPassenger(getPassengerFromFields())
            }
        }
    }

    private fun validate(): Boolean {

        if (validateController.checkPassenger(
                lastName,
                firstName,
                patronymic,
                docSerial,
                docNumber
        )) {
            // Only the length is checked, and separators count toward it: "123-45" passes with 6
            // characters.
            if (snils.text.toString().trim().length < 6) {
                showMessage("Укажите корректный СНИЛС")
                return false
            }
            // Requires exactly 10 characters, so a partly typed masked date is rejected before
            // reaching the presenter.
            if (birthday.text.toString().trim().length != 10) {
                showMessage("Укажите дату рождения")
                return false
            }
        } else {
            return false
        }


        return true

    }

    private fun getPassengerFromFields(): PFRPassengerDbModel {
        // id falls back to 0 for a new passenger, text fields are trimmed and the document type is
        // the spinner position; a typed SNILS "123-456-789 01" is stored as "12345678901".
        return PFRPassengerDbModel(
                this.passenger?.id ?: 0,
                lastName.text.toString().trim(),
                firstName.text.toString().trim(),
                patronymic.text.toString().trim(),
                document.selectedItemPosition,
                docSerial.text.toString().trim(),
                docNumber.text.toString().trim(),
                // keep only the digits of the SNILS
                snils.text.toString().toCharArray().filter { TextUtils.isDigitsOnly(it.toString()) }.joinToString(""),
                birthday.text.toString().trim()
        )
    }

    override fun onSuccessSave() {
        // The caller that used CODE_EDIT_BENEFIT sees RESULT_OK and can reload its data.
        setResult(Activity.RESULT_OK)
        finish()
    }


    override fun showProgress() {
        pd.show()
    }

    override fun hideProgress() {
        pd.dismiss()
    }

    override fun showMessage(mess: String) {

        // The content root anchors the Snackbar, and maxLines is raised to 5 so long messages from
        // the presenter wrap instead of being cut short.
        val view: View = window.decorView.findViewById(android.R.id.content)
        Snackbar.make(view, mess, Snackbar.LENGTH_LONG)
                .setText(mess).apply {
                    this.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 5
                }.show()
    }

    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }
}
