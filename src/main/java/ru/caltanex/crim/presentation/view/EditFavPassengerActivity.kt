/*
 * Adds a new favourite passenger or edits an existing one, depending on whether a
 * FavPassengerModel came in the intent. onCreate hands that optional model to
 * EditFavPassengerPresenter.passenger before setupView runs, because setupView and
 * saveFavPassenger both branch on it. On click, ValidateController checks the fields, and only
 * then does saveFavPassenger choose addFavPassenger or editFavPassenger. When the presenter calls
 * onSuccessEditPassengers, the screen simply closes without sending a result back.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_edit_fav_passenger.*
import ru.caltanex.crim.DOCS
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.decryptDocument
import ru.caltanex.crim.encryptDocument
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.EditFavPassengerPresenter
import ru.caltanex.crim.presentation.view.extensions.ValidateController

class EditFavPassengerActivity : BaseActivity(), EditFavPassengerPresenter.EditFavPassengerPresenterView {


    override fun getPresenter(): BasePresenter<BaseView> = presenter
    lateinit var presenter: EditFavPassengerPresenter
    lateinit var validateController: ValidateController


    override fun showProgress() {
    }

    override fun hideProgress() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_fav_passenger)
        presenter = EditFavPassengerPresenter(this)
        // Stays null when newInstance was given null, which puts the screen in add mode.
        presenter.passenger = intent.getParcelableExtra(KEY_PASSENGER)
        validateController = ValidateController(this)

        setupView()
        setBackButton()
    }

    private fun setupView() {
        // Spinner positions map straight to indexes in LGOTS and DOCS, and the selected positions
        // are what get saved.
        ticketType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, LGOTS)
        document.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, DOCS)
        layDate.visibility = View.GONE
        button.clickWithDebounce{
            // A failed check leaves the form as it is and saves nothing.
            if (validateController.checkPassenger(lastName , firstName , patronymic , docSerial , docNumber))
                saveFavPassenger()
        }
        presenter.passenger?.let { passenger ->
            lastName.setText(passenger.surname)
            firstName.setText(passenger.firstname)
            patronymic.setText(passenger.middlename)
            // Guards against a stored type index past the end of the list: for example, ticketType
            // 5 with three LGOTS entries keeps the default first item rather than setting that
            // index.
            if (passenger.ticketType < LGOTS.size)
                ticketType.setSelection(passenger.ticketType)
            document.setSelection(passenger.documentType)
            docSerial.setText(passenger.hash1.decryptDocument("serial"))
            docNumber.setText(passenger.hash2.decryptDocument("number"))
        }
    }

    private fun saveFavPassenger() {
        val serial = docSerial.text.toString().encryptDocument("serial")
        val number = docNumber.text.toString().encryptDocument("number")
        // A null passenger means a new entry; otherwise the edit call also needs passengerId, and
        // the !! throws if that id is null.
        if (presenter.passenger == null)
            presenter.addFavPassenger(
                lastName.text.toString(),
                firstName.text.toString(),
                patronymic.text.toString(),
                ticketType.selectedItemPosition,
                document.selectedItemPosition,
                serial,
                number
            )
        else {
            presenter.editFavPassenger(
                lastName.text.toString(),
                firstName.text.toString(),
                patronymic.text.toString(),
                ticketType.selectedItemPosition,
                document.selectedItemPosition,
                serial,
                number,
                presenter.passenger!!.passengerId!!
            )
        }
    }

    override fun onSuccessEditPassengers() {
        finish()
    }


    companion object {
        const val KEY_PASSENGER = "passenger"
        fun newInstance(context: Context, passenger: FavPassengerModel?) {
            val intent = Intent(context, EditFavPassengerActivity::class.java)
            intent.putExtra(KEY_PASSENGER, passenger)
            // With CLEAR_TOP, if this activity is already in the task, the activities above it are
            // cleared.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
