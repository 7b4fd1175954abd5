/*
 * Shows an existing benefit passenger for editing and sends the changed document data to
 * EditBenefitPassengerPresenter. The caller opens it through newInstance, which puts the model in
 * the intent. onCreate builds the presenter, and setUpView then reads that model, fills the fields
 * and spinners, and wires the save button. The presenter reports back through onSuccessSave or
 * onSuccessDelete, and both return RESULT_OK to the caller under CODE_EDIT_BENEFIT before closing.
 */
package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_benefit_passenger_edit.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.decryptDocument
import ru.caltanex.crim.encryptDocument
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.EditBenefitPassengerPresenter

class EditBenefitPassengerActivity : BaseActivity(), EditBenefitPassengerPresenter.EditBenefitPassengerPresenterView {

    lateinit var presenter: EditBenefitPassengerPresenter
    /**
     * Set from the intent in setUpView; its id is what the save request targets.
     */
    lateinit var benefitPassenger: BenefitPassengerModel


    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_passenger_edit)
        // Created before setUpView because the save click handler calls into it.
        presenter = EditBenefitPassengerPresenter(this)
        setBackButton()
        setUpView()
    }


    override fun onSuccessSave() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onSuccessDelete() {
        setResult(Activity.RESULT_OK)
        finish()
    }


    private fun setUpView() {
        // Both !! throw if the activity was started without the model under KEY_BENEFIT_PASSENGER,
        // so it has to be opened through newInstance.
        benefitPassenger = intent.extras!!.getParcelable(KEY_BENEFIT_PASSENGER)!!

        lastName.setText(benefitPassenger.surname)
        patronymic.setText(benefitPassenger.middlename)
        firstName.setText(benefitPassenger.firstname)
        ticketPhone.setText(benefitPassenger.phone)


        // The ticket type spinner holds one entry, the passenger's own benefit name, so it shows
        // the type but offers no other choice.
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayOf(benefitPassenger.nameLgoty))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        ticketType.adapter = adapter


        val adapterDoc =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                arrayOf(getString(R.string.doc1), getString(R.string.doc2), getString(R.string.doc3))
            )
        adapterDoc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        document.adapter = adapterDoc
        // documentType is used directly as an index into the three document strings, so it is
        // expected to be 0, 1 or 2.
        document.setSelection(benefitPassenger.documentType)
        docSerial.setText(benefitPassenger.hash1.decryptDocument("serial"))
        docNumber.setText(benefitPassenger.hash2.decryptDocument("number"))

        // The presenter receives only the id, the document position, and the serial and number
        // after encryptDocument; the name and phone fields are filled for display but are not read
        // here.
        btnSave.clickWithDebounce{
            presenter.updateBenefitPassenger(benefitPassenger.id,
                document.selectedItemPosition ,
                docSerial.text.toString().encryptDocument("serial") ,
                docNumber.text.toString().encryptDocument("number")
            )
        }
    }


    companion object {
        private const val KEY_BENEFIT_PASSENGER = "benefit_passenger"
        const val CODE_EDIT_BENEFIT = 500

        fun newInstance(
            activity: BaseActivity,
            benefitPassenger: BenefitPassengerModel
        ) {
            val intent = Intent(activity, EditBenefitPassengerActivity::class.java)
            intent.putExtra(KEY_BENEFIT_PASSENGER, benefitPassenger)
            activity.startActivityForResult(intent,
                CODE_EDIT_BENEFIT
            )
        }
    }
}
