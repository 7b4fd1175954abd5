/*
 * Shows the user's benefit passengers and PFR passengers in one list, and lets the user add, open
 * or delete them. onCreate creates the presenter and asks it to load. When loading succeeds, the
 * presenter calls onSuccessGetBenefitPassengerList, which rebuilds the list from the presenter's
 * two lists. There are two ways to add a passenger. The SNILS route opens PFRPassengerActivity.
 * The phone route asks for a phone number for sendBenefitPassengerPhone, then showPhoneCodePicker,
 * part of the presenter's view interface, asks for an SMS code for
 * registerBenefitPassengerProfile.
 */
package ru.caltanex.crim.presentation.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.activity_benefit_passenger_list.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clearFocus
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.BenefitPassengerListPresenter

class BenefitPassengerListActivity: BaseActivity(), BenefitPassengerListPresenter.BenefitPassengerListPresenterView {

    /**
     * Assigned in onCreate before any load or click can use it, and also returned by getPresenter.
     */
    lateinit var presenter: BenefitPassengerListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_passenger_list)
        presenter = BenefitPassengerListPresenter(this)
        setBackButton()

        presenter.getBenefitPassengerList(false)

        findViewById<Button>(R.id.btnAdd).clickWithDebounce {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("Льготный пассажир")
            dialog.setMessage("Выберите способ")
            // The positive button leads to the phone-number dialog, and the negative button opens
            // the SNILS-based PFR screen.
            dialog.setPositiveButton("Используюя номер телефона") { _, _ -> showPhonePickerAlert() }
            dialog.setNegativeButton("Используя СНИЛС") { _, _ -> PFRPassengerActivity.newInstance(this) }
            dialog.setCancelable(true)
            dialog.show()
        }
    }

    fun showPhonePickerAlert () {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Льготные пассажиры")
        dialog.setMessage("Для добавления льготного пассажира введите ваш номер телефона без восьмерки")
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_PHONE
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        input.setPadding(70, input.paddingTop, input.paddingRight, input.paddingBottom)
        input.layoutParams = lp
        dialog.setView(input)
        dialog.setPositiveButton("Продолжить") { _, _ ->
            val phone = input.text.toString()
            clearFocus(this, input)
            // Only exactly 10 characters are accepted. With 11 characters, for example a number
            // typed with its leading 8, the user sees an error and the dialog opens again with a
            // fresh empty field.
            if (phone.length == 10) {
                presenter.sendBenefitPassengerPhone(phone)
            } else {
                showMessage("Введите корректный номер")
                showPhonePickerAlert()
            }
        }
        dialog.setNegativeButton("Отмена") { dialog, _ -> dialog.cancel() }
        dialog.show()
    }

    override fun showPhoneCodePicker() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Льготные пассажиры")
        dialog.setMessage("Введите код, отправленный Вам в СМС сообщении")
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_PHONE
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        input.setPadding(70, input.paddingTop, input.paddingRight, input.paddingBottom)
        input.layoutParams = lp
        dialog.setView(input)
        dialog.setPositiveButton("Продолжить") { _, _ ->
            val phoneCode = input.text.toString()
            // The code goes to the presenter as typed, with no length check, unlike the phone
            // number.
            presenter.registerBenefitPassengerProfile(phoneCode)
        }
        dialog.setNegativeButton("Отмена") { dialogInterface, _ -> dialogInterface.cancel() }
        dialog.show()

    }

    /**
     * Called after every successful load, so the adapter and listeners are rebuilt from the
     * presenter's current lists each time.
     */
    private fun setupView() {
        // Benefit passengers are listed first, followed by PFR passengers
        val list = presenter.benefitPassengerList
            .map { "${it.surname} ${it.firstname} ${it.middlename}" }.toArrayList()
        val pfrPassengerNames = presenter.pfrPassengerList
            .map { "${it.lastname} ${it.firstname} ${it.middlename}" }
        list.addAll(pfrPassengerNames)

        // Adapter positions follow the merged list: benefit names take 0 to n-1 and PFR names
        // follow. ArrayAdapter's item id equals the position, which is what the click handlers
        // rely on.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, list)
        listView.adapter = adapter
        // Ids below the benefit count pick a benefit passenger, and the rest are offset into the
        // PFR list. With 3 benefit and 2 PFR passengers, id 4 maps to pfrPassengerList[1].
        listView.setOnItemClickListener { parent, view, position, id ->
            if (id.toInt() < (presenter.benefitPassengerList.size)) {
                EditBenefitPassengerActivity.newInstance(this,
                    presenter.benefitPassengerList[id.toInt()])
            } else {
                PFRPassengerActivity.newInstance(this,
                    presenter
                        .pfrPassengerList[id.toInt() - presenter.benefitPassengerList.size])
            }
        }

        // Uses the same index split as the click handler, but asks for confirmation before
        // deleting.
        listView.setOnItemLongClickListener { adapterView, view, position, id ->
            if (id.toInt() < (presenter.benefitPassengerList.size)) {
                val passenger = presenter.benefitPassengerList[id.toInt()]
                val listLabel = "${passenger.surname} ${passenger.firstname}"
                val dialogTitle = getString(R.string.title_delete_passenger)
                val btnLabelDelete = getString(R.string.btn_del)
                val btnLabelCancel = getString(R.string.btn_cancel)

                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(listLabel)
                dialog.setMessage(dialogTitle)
                dialog.setPositiveButton(btnLabelDelete) { _, _ ->
                    presenter.deleteBenefitPassenger(passenger)
                }
                dialog.setNegativeButton(btnLabelCancel) { _, _ -> }
                dialog.setCancelable(true)
                dialog.show()
            } else {
                val passenger = presenter.pfrPassengerList[id.toInt() - presenter.benefitPassengerList.size]
                val listLabel = "${passenger.lastname} ${passenger.firstname}"
                val dialogTitle = getString(R.string.title_delete_passenger)
                val btnLabelDelete = getString(R.string.btn_del)
                val btnLabelCancel = getString(R.string.btn_cancel)

                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(listLabel)
                dialog.setMessage(dialogTitle)
                // PFR passengers are deleted by their id, while benefit passengers are passed to
                // the presenter as whole objects.
                dialog.setPositiveButton(btnLabelDelete) { _, _ ->
                    presenter.deletePFRPassenger(passenger.id)
                }
                dialog.setNegativeButton(btnLabelCancel) { _, _ -> }
                dialog.setCancelable(true)
                dialog.show()
            }

            // Returning true consumes the long press, so a normal item click does not also fire.
            true
        }

        // Stops the swipe spinner started by a pull-to-refresh, since this runs when the reload
        // finishes.
        swipeContainer.isRefreshing = false
        swipeContainer.setOnRefreshListener {
            presenter.getBenefitPassengerList(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the edit screen returns RESULT_OK for its own request code, passing
        // true instead of the false used elsewhere.
        if (requestCode == EditBenefitPassengerActivity.CODE_EDIT_BENEFIT && resultCode == RESULT_OK) presenter.getBenefitPassengerList(true)
    }

    override fun onSuccessGetBenefitPassengerList() {
        setupView()
    }

    override fun showProgress() {
        load_Lay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        load_Lay.visibility = View.GONE
    }

    override fun getPresenter(): BasePresenter<BaseView> =  presenter

    companion object {
        /**
         * Starts this screen from any Context, and returns nothing.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, BenefitPassengerListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
