/*
 * Builds the passenger entry screen for an OrderModel passed in the launching Intent: one inflated
 * card per adult, then one per child, with escort cards nested inside an adult's card on demand.
 * Each card's ticketType spinner carries its benefit choice in its tag, either a LgotaModel or a
 * list of PfrVerificationItemApiModel, and both the selection listener and createPassenger branch
 * on which kind is present. Picking a favourite passenger in a card's users spinner calls setData,
 * which fills the card from presenter.passengers. On submit, every card is validated, turned into
 * PassengerModel or ChildModel objects, written into the order and handed to CheckOrderActivity.
 * For an order that already has an orderId, a countdown from AppPreferences.ppk disables payment
 * when it runs out.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_input_passenger.*
import ru.ixmedor.presentation.view.Extension.DateTextWatcher
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.DOCS
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.R
import ru.caltanex.crim.canBuy
import ru.caltanex.crim.clearFocus
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.convertPhoneNumber
import ru.caltanex.crim.data.model.order.ChildModel
import ru.caltanex.crim.data.model.order.LgotaModel
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.order.PassengerModel
import ru.caltanex.crim.data.model.order.PlaceModel
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.getDefaultPhone
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.InputPassengersPresenter
import ru.caltanex.crim.presentation.view.extensions.PhoneTextWatcher
import ru.caltanex.crim.presentation.view.extensions.ValidateController
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.toArrayList

class InputPassengersActivity : BaseActivity(), DateTextWatcher.DateValidListener, PhoneTextWatcher.PhoneValidListener, InputPassengersPresenter.InputPassengersPresenterView {

    /**
     * Read from the Intent in setupView before any card is added; addPassenger and createPassenger
     * read orderId and withBack from it, so it must be set first.
     */
    lateinit var order: OrderModel
    /**
     * Created in onCreate before setupView; its passengers list is indexed by the users spinners,
     * offset by the placeholder entry.
     */
    lateinit var presenter: InputPassengersPresenter
    /**
     * Held so onDestroy can stop the countdown; stays null when the order has no orderId.
     */
    var timerDisposable: Disposable? = null
    private lateinit var inflater: LayoutInflater
    /**
     * Built at the start of setupView and used only by the submit handler to check each card's
     * fields.
     */
    private lateinit var validateController: ValidateController

    /**
     * Requests favourites before the cards exist; onSuccessGetFavPassengers later fills the users
     * spinner of each card in passengersLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_passenger)
        presenter = InputPassengersPresenter(this)
        presenter.getFavPassengers()
        setBackButton(this)
        inflater = LayoutInflater.from(this)
        setupView()
    }


    /**
     * Index 0 is always the placeholder, so entry n + 1 matches passenger n of the list after
     * filtering. With withBenefits false, benefit passengers are dropped; setData filters the same
     * way for escorts, so the indices agree.
     */
    private fun getFavPassengerStringList(withBenefits: Boolean = true): ArrayList<String> {
        val list = arrayListOf("Выберите пассажира")
        list.addAll(
            presenter.passengers.filter {
                if (!withBenefits) {
                    return@filter it.isBenefit().not()
                }
                return@filter true
            }.map { passenger ->
                if (passenger.isBenefit()) {
                    // PFR benefit passengers get a second marker in the prefix; other benefit
                    // passengers only the first; others none.
                    if (passenger.isPFRBenefit()) {
                        "(льгот., ПРФ) ${passenger.lastName} ${passenger.firstName} ${passenger.middleName}"
                    } else {
                        "(льгот.) ${passenger.lastName} ${passenger.firstName} ${passenger.middleName}"
                    }
                } else {
                    "${passenger.lastName} ${passenger.firstName} ${passenger.middleName}"
                }
            })
        return list
    }

    /**
     * Covers only cards already in passengersLayout; escort cards added later build their own
     * adapter in addPassenger.
     */
    override fun onSuccessGetFavPassengers() {
        if (presenter.passengers.isNotEmpty()) {
            passengersLayout.children.iterator().forEach { pas ->
                pas.findViewById<Spinner>(R.id.users).adapter =
                    ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        getFavPassengerStringList()
                    )
                for (i in 0 until presenter.passengers.size) {
                }
            }
        } else {
            // With no favourites, the selector is hidden on every current card.
            passengersLayout.children.iterator().forEach { pas ->
                pas.findViewById<Spinner>(R.id.users).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Fills the card whose tag equals tag from the favourite selected in its users spinner. The
     * selected position minus 1 is the index into presenter.passengers, or into its non-benefit
     * subset for escorts. For example, position 3 on a main card reads presenter.passengers[2].
     * Callers skip position 0, so the index is never -1 from the listeners.
     */
    fun setData(tag: String, isEscort: Boolean = false) {
        // Main cards are direct children of passengersLayout; escort cards sit deeper inside a
        // card, so the search falls back to findViewWithTag.
        val pas = passengersLayout.children.firstOrNull { it.tag.toString() == tag }
            ?: passengersLayout.findViewWithTag<View>(tag)

        // Existing escorts are removed and the counter reset before refilling, so a new pick never
        // keeps escorts from the previous one.
        pas?.let { passenger ->
            passenger.findViewById<LinearLayout>(R.id.layEscortPassengers).removeAllViews()
            passenger.findViewById<TextView>(R.id.escortCount).text = "0"

            // Get passenger info - either from escort filtered list or from main passengers list
            val passengerInfo = if (isEscort) {
                // Same filter as getFavPassengerStringList(false), which built the escort spinner,
                // so positions line up.
                val escortPassengers = presenter.passengers.filter { !it.isBenefit() }
                escortPassengers[passenger.findViewById<Spinner>(R.id.users).selectedItemPosition - 1]
            } else {
                presenter.passengers[passenger.findViewById<Spinner>(R.id.users).selectedItemPosition - 1]
            }

            passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.lastName).setText(passengerInfo.lastName)

            passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.firstName).setText(passengerInfo.firstName)

            passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.patronymic).setText(passengerInfo.middleName)

            passenger.findViewById<EditText>(R.id.docSerial).setText(passengerInfo.docSerial)
            passenger.findViewById<EditText>(R.id.docNumber).setText(passengerInfo.docNumber)

            // docType is used directly as the index into the document spinner's DOCS adapter.
            passenger.findViewById<Spinner>(R.id.document).setSelection(passengerInfo.docType)

            val lastNameInput = passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.lastName)
            val firstNameInput = passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.firstName)
            val middleNameInput = passenger.findViewById<LinearLayout>(R.id.layFIO)
                .findViewById<EditText>(R.id.patronymic)
            val ticketTypeSpinner = passenger.findViewById<Spinner>(R.id.ticketType)

            // Name fields and ticket type are locked for benefit passengers and unlocked again for
            // regular ones.
            val elementsToDisable = arrayOf<View>(
                lastNameInput,
                firstNameInput,
                middleNameInput,
                ticketTypeSpinner
            )

            // Hidden by default; only a PFR benefit whose first item allows escorts shows it
            // again.
            passenger.findViewById<LinearLayout>(R.id.layEscort).visibility = View.GONE

            if (passengerInfo.isBenefit() && !isEscort) {
                // Benefit passenger logic
                elementsToDisable.forEach { it.isEnabled = false }

                // PFR benefit: the list itself becomes the spinner tag, so createPassenger and the
                // ticketType listener switch to the PFR branch. The spinner is re-enabled so the
                // passenger can choose among benefits or the appended "Полный" entry.
                if (passengerInfo.isPFRBenefit()) {
                    val pfrBenefits = (passengerInfo as PFRPassengerDbModel).getBenefitItems()
                    ticketTypeSpinner.isEnabled = true
                    ticketTypeSpinner.adapter = getPFRTicketTypeAdapter(pfrBenefits, false)
                    ticketTypeSpinner.tag = pfrBenefits
                    // Only the value "1" of escortAvailable shows the escort block.
                    passenger.findViewById<LinearLayout>(R.id.layEscort).visibility =
                        if (pfrBenefits.first().escortAvailable != "1") View.GONE else View.VISIBLE
                } else {
                    // Other benefits offer a single fixed entry, with a LgotaModel built from the
                    // benefit passenger as the tag.
                    ticketTypeSpinner.adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        arrayOf(passengerInfo.ticketType)
                    )
                    ticketTypeSpinner.tag = LgotaModel(null, passengerInfo as BenefitPassengerModel, null)
                }
            } else {
                // Regular passenger logic
                elementsToDisable.forEach { it.isEnabled = true }

                // Escort cards get one PFR escort entry without a "Полный" option; the list tag
                // routes them through the PFR branch of createPassenger.
                if (isEscort) {
                    val pfrEscortOnly = arrayListOf(PfrVerificationItemApiModel.createEscortItem())
                    ticketTypeSpinner.adapter = getPFRTicketTypeAdapter(pfrEscortOnly, isEscort)
                    ticketTypeSpinner.tag = pfrEscortOnly
                } else {
                    ticketTypeSpinner.adapter = getDefaultTicketTypeAdapter()
                    // ticketType is used as an index into LGOTS only when in range; otherwise the
                    // selection and the previous tag stay as they were.
                    if (passengerInfo.ticketType.toInt() < LGOTS.size) {
                        ticketTypeSpinner.setSelection(passengerInfo.ticketType.toInt())
                        ticketTypeSpinner.tag = LgotaModel(passengerInfo.ticketType.toInt(), null, null)
                    }
                }
            }
        }
    }   

    override fun showProgress() {
        TODO("not implemented")
    }

    override fun hideProgress() {
        TODO("not implemented")
    }

    /**
     * BaseActivity receives the presenter through this override.
     */
    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    /**
     * Copies a card's inputs into passenger and returns the same instance, which may be a fresh
     * model or an existing order passenger.
     */
    private fun createPassenger(passenger: PassengerModel, view: View): PassengerModel {
        passenger.apply {
            lastName = view.findViewById<LinearLayout>(R.id.layFIO).findViewById<EditText>(R.id.lastName).text.toString()
            firstName = view.findViewById<LinearLayout>(R.id.layFIO).findViewById<EditText>(R.id.firstName).text.toString()
            patronymic = view.findViewById<LinearLayout>(R.id.layFIO).findViewById<EditText>(R.id.patronymic).text.toString()

            val ticketSpinner = view.findViewById<Spinner>(R.id.ticketType)
            // Positions 0 and 1 are kept; any higher position is stored as 3. For example,
            // position 4 gives ticketType 3.
            ticketType = if (ticketSpinner.selectedItemPosition < 2) {
                ticketSpinner.selectedItemPosition
            } else {
                3
            }

            // Set up LGOTA model based on selection type
            if (ticketSpinner.tag is ArrayList<*>) {  // PFR benefits
                // A list tag means the card uses getPFRTicketTypeAdapter, where position == size
                // is the appended "Полный" entry. For example, with 2 items, positions 0 and 1
                // pick a benefit and 2 means full.
                val pfrItems = ticketSpinner.tag as ArrayList<PfrVerificationItemApiModel>

                // Check if the selected position equals the size of the list (meaning it's the "Полный" option)
                if (ticketSpinner.selectedItemPosition == pfrItems.size) {
                    // The full fare overrides the ticketType set above with 0 and uses a plain
                    // LgotaModel.
                    this.lgota = LgotaModel(0, null, null)
                    this.ticketType = 0
                } else {
                    val selectedPfrItem = pfrItems[ticketSpinner.selectedItemPosition]
                    this.lgota = LgotaModel(null, null, selectedPfrItem)
                }
            } else {
                // Handle other lgota types (benefits or regular lgotas)
                this.lgota = ticketSpinner.tag as LgotaModel
            }

            // The prices are left at -1 and filled by later steps of the order flow.
            docType = view.findViewById<Spinner>(R.id.document).selectedItemPosition
            docSerial = view.findViewById<EditText>(R.id.docSerial).text.toString()
            docNumber = view.findViewById<EditText>(R.id.docNumber).text.toString()

            // Initialize prices to -1
            ticketPrice = -1.0
            luggagePrice = -1.0
            petPrice = -1.0
            bikePrice = -1.0

            // Handle forward luggage
            hasLuggage = view.findViewById<TextView>(R.id.bugCount).text.toString().toInt()
            // The counters hold plain integers set by onClickCount, so toInt parses them.
            hasPet = view.findViewById<TextView>(R.id.petCount).text.toString().toInt()
            hasBike = view.findViewById<TextView>(R.id.bikeCount).text.toString().toInt()

            // Handle return luggage - copy from main field if no separate field is shown
            hasLuggageReturn = if (order.orderId.isNotBlank() && (order.withBack == 1)) {
                // Existing order - use separate return field
                view.findViewById<TextView>(R.id.bugCountReturn).text.toString().toInt()
            } else if (order.withBack == 1) {
                // New order with return - copy from main field
                view.findViewById<TextView>(R.id.bugCount).text.toString().toInt()
            } else {
                // One-way orders carry no return extras.
                0
            }

            // Same three-way rule as luggage: separate return counter for existing return orders,
            // a copy of the forward counter for new ones, otherwise 0.
            hasPetReturn = if (order.orderId.isNotBlank() && (order.withBack == 1)) {
                // Existing order - use separate return field
                view.findViewById<TextView>(R.id.petCountReturn).text.toString().toInt()
            } else if (order.withBack == 1) {
                // New order with return - copy from main field
                view.findViewById<TextView>(R.id.petCount).text.toString().toInt()
            } else {
                0
            }

            hasBikeReturn = if (order.orderId.isNotBlank() && (order.withBack == 1)) {
                // Existing order - use separate return field
                view.findViewById<TextView>(R.id.bikeCountReturn).text.toString().toInt()
            } else if (order.withBack == 1) {
                // New order with return - copy from main field
                view.findViewById<TextView>(R.id.bikeCount).text.toString().toInt()
            } else {
                0
            }

            // Children are attached separately in the submit handler, so a freshly built passenger
            // starts with none.
            childs = null
            returnTicket = order.withBack
        }

        return passenger
    }

    /**
     * Child cards keep the LgotaModel tag from addPassenger, because their users spinner is hidden
     * and the selection listener skips setData, so the cast finds a LgotaModel.
     */
    private fun createChild(view: View): ChildModel {
        val child = ChildModel()
        child.apply {
            lastName = view.findViewById<EditText>(R.id.lastName).text.toString()
            firstName = view.findViewById<EditText>(R.id.firstName).text.toString()
            patronymic = view.findViewById<EditText>(R.id.patronymic).text.toString()
            ticketType = view.findViewById<Spinner>(R.id.ticketType).selectedItemPosition
            lgota = view.findViewById<Spinner>(R.id.ticketType).tag as LgotaModel
            docType = view.findViewById<Spinner>(R.id.document).selectedItemPosition
            docSerial = view.findViewById<EditText>(R.id.docSerial).text.toString()
            docNumber = view.findViewById<EditText>(R.id.docNumber).text.toString()
            // Every child gets the same fixed PlaceModel.
            placeModel = PlaceModel(null, "0", null, "0", null)
        }
        return child
    }

    /**
     * Counts down once per second on the main thread from timetoBuy minutes and shows mm:ss. When
     * it gets near zero it clears canBuy and disables the pay button.
     */
    private fun createTimer() {
        // For example, with timetoBuy 15, duration is 899. take(900) emits ticks 0..899, which map
        // to 899..0, so the first update after one second shows 14:59.
        val duration = AppPreferences.ppk!!.timetoBuy.toLong() * 60 - 1
        val countUpTimerObservable =
            Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(duration + 1)
                .map {
                    duration - it
                }
        // Shown immediately as whole minutes, before the first tick arrives one second later.
        findViewById<TextView>(R.id.labelTimer).text =
            "${getString(R.string.label_time_to_buy)} ${AppPreferences.ppk!!.timetoBuy}:00 ${getString(
                R.string.label_time_to_buy_1
            )}"
        this.timerDisposable = countUpTimerObservable
            .subscribe(
                { time ->
                    if (time == 1L) {
                        // The cut-off fires on the tick showing one second left, not on the final
                        // zero tick.
                        canBuy = false
                        findViewById<TextView>(R.id.labelTimer).text =
                            getString(R.string.label_time_to_buy_cancel)
                        findViewById<Button>(R.id.payButton).isEnabled = false
                        findViewById<Button>(R.id.payButton).alpha = 0.6F
                    }
                    // For example, time 125 gives minute 2 and second 125 - 120 = 5, which are
                    // padded below to 02:05.
                    var minute = (time / 60).toInt().toString()
                    var second = (time - (minute.toInt() * 60)).toInt().toString()

                    minute = if (minute.toInt() < 10) {
                        "0${minute}"
                    } else {
                        minute
                    }

                    second = if (second.toInt() < 10) {
                        "0${second}"
                    } else {
                        second
                    }

                    findViewById<TextView>(R.id.labelTimer).text =
                        "${getString(
                            R.string.label_time_to_buy
                        )} $minute:$second ${getString(R.string.label_time_to_buy_1)}"
                },
                { it.printStackTrace() }
            )
    }


    /**
     * Restores canBuy for later screens and stops the countdown so it no longer touches this
     * Activity's views.
     */
    override fun onDestroy() {
        canBuy = true
        Log.e("dispose", "Timer dispose")
        timerDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The order must be present in the Intent, or the !! throws. Adult cards are added before
     * child cards, so card index i matches order.passengers[i] for the adult cards of an existing
     * order.
     */
    private fun setupView() {
        validateController = ValidateController(this)
        order = this.intent.getParcelableExtra(KEY_ORDER)!!
        // Only existing orders get the purchase timer.
        if (order.orderId.isNotBlank()) {
            findViewById<TextView>(R.id.labelTimer).visibility = View.VISIBLE
            createTimer()
        }

        val passengerCount = order.passengersCount
        if (passengerCount > 0)
            for (i in 0 until passengerCount) {
                addPassenger()
            }

        val childCount = order.childCount
        if (childCount > 0) {
            for (i in 0 until childCount)
                addPassenger(true)
        }

        // Walks every card, even after an error, and navigates only if no card or escort failed.
        nextCheckTicketButton.clickWithDebounce {
            var hasErrors = false
            val list = ArrayList<PassengerModel>()
            outer@ for (i in 0 until passengersLayout.childCount) {
                val item = passengersLayout.children.elementAt(i)
                // The last argument tells the check whether the card's date field holds all 10
                // characters.
                if (validateController.checkTicketFields(
                        emailEditText,
                        phoneEditText,
                        item.findViewById(R.id.firstName),
                        item.findViewById(R.id.lastName),
                        item.findViewById(R.id.patronymic),
                        item.findViewById(R.id.ticketType),
                        item.findViewById(R.id.editDate),
                        item.findViewById(R.id.docSerial),
                        item.findViewById(R.id.docNumber),
                        item.findViewById<EditText>(R.id.editDate).text.length == 10)
                ) {
                    // Stays null for child cards of existing orders; escort data is copied from it
                    // below.
                    var mainPassenger: PassengerModel? = null
                    if (order.orderId.isNotBlank()) {
                        // In an existing order, a child card is attached to the first passenger
                        // that has no children yet or fewer than 2. continue@outer then skips
                        // escort handling for that card.
                        if (item.findViewById<Spinner>(R.id.ticketType).selectedItem.toString() == "Детский до 5-ти лет") {
                            for( passenger in order.passengers){
                                if (passenger.childs == null) {
                                    passenger.childs = arrayListOf(createChild(item))
                                    continue@outer
                                }else if(passenger.childs!!.size < 2){
                                    passenger.childs!!.add(createChild(item))
                                    continue@outer
                                }
                            }
                        } else {
                            // Replaces the passenger at the card's index with the edited values;
                            // this relies on adult cards coming first.
                            order.passengers[i] = createPassenger(order.passengers[i], item)
                            mainPassenger = order.passengers[i]
                        }
                    } else {
                        // New orders collect fresh models in list, which replaces order.passengers
                        // after the loop.
                        list.add(createPassenger(PassengerModel(), item))
                        mainPassenger = list.last()
                    }

                    // validate escorts and copy the main passenger's benefit data to them
                    val escortsViews = item.findViewById<LinearLayout>(R.id.layEscortPassengers)

                    // Escort cards are nested in this card's layEscortPassengers; each valid one
                    // is added to list right after its main passenger.
                    for (i in 0 until escortsViews.childCount) {
                        val escortView = escortsViews.getChildAt(i)
                        if (validateController.checkTicketFields(
                                emailEditText,
                                phoneEditText,
                                escortView.findViewById(R.id.firstName),
                                escortView.findViewById(R.id.lastName),
                                escortView.findViewById(R.id.patronymic),
                                escortView.findViewById(R.id.ticketType),
                                escortView.findViewById(R.id.editDate),
                                escortView.findViewById(R.id.docSerial),
                                escortView.findViewById(R.id.docNumber),
                                escortView.findViewById<EditText>(R.id.editDate).text.length == 10)
                        ) {
                            // Escort cards carry a list tag from the PFR escort adapter, so
                            // createPassenger gives them a LgotaModel holding the escort item
                            // before the fields are copied.
                            list.add(createPassenger(PassengerModel(), escortView))
                            // An escort inherits the main passenger's PFR version, SNILS and
                            // birthday.
                            list.last().lgota!!.pfrNsiVer = mainPassenger!!.lgota!!.pfrNsiVer
                            list.last().lgota!!.snils = mainPassenger.lgota!!.snils
                            list.last().lgota!!.birthday = mainPassenger.lgota!!.birthday
                        } else {
                            hasErrors = true
                            // Stops checking this card's remaining escorts once one fails, while
                            // the outer loop goes on.
                            break
                        }
                    }
                } else {
                    hasErrors = true
                }
            }
            // New orders take the collected list; existing orders were already edited in place, so
            // only contact data is written.
            if (!hasErrors && order.orderId.isBlank()) {
                order.passengers = list
                order.email = emailEditText.text.toString()
                order.phone = phoneEditText.text.toString().convertPhoneNumber()
                CheckOrderActivity.newInstance(this, order)
            } else if (!hasErrors && order.orderId.isNotBlank()) {
                order.email = emailEditText.text.toString()
                order.phone = phoneEditText.text.toString().convertPhoneNumber()
                CheckOrderActivity.newInstance(this, order)
            }
        }

        // The watcher reports back through isValidPhone.
        val watcher = PhoneTextWatcher(phoneEditText, this)
        phoneEditText.addTextChangedListener(watcher)

        // Email and phone are prefilled from saved preferences when present.
        if (!AppPreferences.email.isNullOrBlank())
            emailEditText.setText(AppPreferences.email!!)

        if (!AppPreferences.phone.isNullOrBlank())
            phoneEditText.setText(AppPreferences.phone!!.getDefaultPhone())
    }

    /**
     * Handles the plus and minus buttons of a card's counter rows. The button tag picks the
     * counter. Luggage, pet and bike counters range from 0 to 5; the escort counter ranges from 0
     * to 1.
     */
    fun onClickCount(view: View) {
        // The !! throws for any button tag outside the mapped set.
        val button = view as Button
        val parent = button.parent as LinearLayout
        // button tag selects the counter: 1-3 forward, 4-6 return, 8 escort
        val countView: TextView = when(button.tag.toString().toInt()){
            1 -> parent.findViewById<TextView>(R.id.bugCount)
            2 -> parent.findViewById<TextView>(R.id.petCount)
            3 -> parent.findViewById<TextView>(R.id.bikeCount)
            4 -> parent.findViewById<TextView>(R.id.bugCountReturn)
            5 -> parent.findViewById<TextView>(R.id.petCountReturn)
            6 -> parent.findViewById<TextView>(R.id.bikeCountReturn)
            8 -> parent.findViewById<TextView>(R.id.escortCount)
            else -> null
        }!!
        val count = countView.text.toString().toInt()

        // Escort buttons also add or remove the nested escort card; the layout is found from the
        // button row's grandparent.
        if(button.tag.toString().toInt() == 8){ // add views
            val escortsLayout = (parent.parent.parent as View).findViewById<LinearLayout>(R.id.layEscortPassengers)
            // At most one escort card: "+" adds only while the count is 0.
            if(button.text == "+" &&  count < 1){
                addPassenger(addToLayout = escortsLayout, isEscort = true)
            }

            if(button.text == "-" && count > 0){
                escortsLayout.removeViewAt(escortsLayout.childCount-1)
            }
        }


        // Steps the counter. For example, 0 with "+" gives 1; 5 with "+" stays 5; the escort
        // counter at 1 ignores "+". Values 1 to 4 step in both directions, and 0 ignores "-".
        if(count == 0){ // zero
            if(button.text == "+"){ // + 1
                countView.text = (count + 1).toString()
            }
        }else if(count == 1 && button.tag.toString().toInt() == 8) {
            if(button.text == "-") {
                countView.text = (count - 1).toString()
            }
        }else if(count == 5){ // five
            if(button.text == "-") { // - 1
                countView.text = (count - 1).toString()
            }
        }else{ // 1-5
            if(button.text == "+"){ // + 1
                countView.text = (count + 1).toString()
            }else{ // - 1
                countView.text = (count - 1).toString()
            }
        }
    }

    /**
     * Runs after every ticket-type change. It shows the date row on each card whose selected type
     * contains "детский", ignoring case, and clears and hides it on the others.
     */
    private fun checkChildAge(){
        passengersLayout.children.forEach {
            // Only direct cards of passengersLayout are visited, so nested escort cards keep their
            // date row as it is.
            if(it is RelativeLayout) {
                if(it.findViewById<Spinner>(R.id.ticketType).selectedItem.toString().lowercase(Locale.getDefault()).contains("детский")){
                    it.findViewById<LinearLayout>(R.id.layDate).visibility = View.VISIBLE
                }else{
                    // The date is cleared before hiding, so a stale value is not submitted.
                    it.findViewById<LinearLayout>(R.id.layDate).findViewById<EditText>(R.id.editDate).setText("")
                    it.findViewById<LinearLayout>(R.id.layDate).visibility = View.GONE
                }
            }
        }
    }

    // Helper function to create PFR ticket type adapter
    private fun getPFRTicketTypeAdapter(items: ArrayList<PfrVerificationItemApiModel>, isEscort: Boolean = false): ArrayAdapter<String> {
        // One "Льготный" entry per PFR item in list order, so the spinner position equals the item
        // index.
        val adapterList = items.map {
            "Льготный: ${it.pfrLgotaName}"
        }.toArrayList()
        
        // Appending "Полный" last makes position == items.size mean full fare; escort lists omit
        // it.
        if (!isEscort) {
            adapterList.add("Полный")
        }
        
        return ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, adapterList)
    }
    
    // Helper function to create default ticket type adapter
    private fun getDefaultTicketTypeAdapter(addChild: Boolean = false, isEscort: Boolean = false): ArrayAdapter<String> {
        // The escort flag takes priority over addChild; otherwise the full LGOTS list is used,
        // whose positions index into LGOTS.
        return when {
            isEscort -> ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayOf("Льготный: Сопровождающий"))
            addChild -> ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayOf("Детский до 5-ти лет"))
            else -> ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, LGOTS)
        }
    }

    // Listener classes
    private class PassengerSelectionListener(
        private val addChild: Boolean,
        private val activity: InputPassengersActivity
    ) : AdapterView.OnItemSelectedListener {
        
        /**
         * Position 0 is the placeholder. The spinner's tag was set in addPassenger to the card's
         * tag, which setData uses to find the card. Child cards never fill from favourites.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (position == 0) {
                return
            }
            if (!addChild)
                activity.setData(parent!!.tag.toString(), isEscort = false)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
    
    /**
     * Same as the main-passenger listener, but setData takes indices from the non-benefit list
     * shown on escort cards.
     */
    private class EscortSelectionListener(
        private val addChild: Boolean,
        private val activity: InputPassengersActivity
    ) : AdapterView.OnItemSelectedListener {
        
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (position == 0) {
                return
            }
            if (!addChild)
                activity.setData(parent!!.tag.toString(), isEscort = true)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Inflates one card and appends it to addToLayout, which is passengersLayout for adults and
     * children or a card's layEscortPassengers for escorts. Main cards are tagged with the current
     * card count, 0, 1, 2..., which also drives the "N-й пассажир" label. Escort cards get a
     * random tag from 1111 to 9999.
     */
    private fun addPassenger(addChild: Boolean = false, addToLayout: LinearLayout = passengersLayout, isEscort: Boolean = false) {
        val itemPassenger = inflater.inflate(R.layout.item_passenger_input, null, false) as RelativeLayout
        // Use a unique tag for escort passengers so we don't mix them with main passengers
        val passengerTag = if (isEscort) {
            (1111..9999).random()
        } else {
            // Use actual main-passenger index (count of existing main passenger cards)
            passengersLayout.childCount
        }
        itemPassenger.tag = passengerTag.toString()
        
        // The users spinner shares the card's tag so the selection listeners can pass it to
        // setData.
        itemPassenger.findViewById<Spinner>(R.id.users).tag = passengerTag.toString()
        


        // Reacts to ticket-type changes according to the kind of tag currently on the spinner.
        itemPassenger.findViewById<Spinner>(R.id.ticketType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {


            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                // Updates the date rows first, so a rejected choice below still leaves them
                // consistent.
                checkChildAge()

                if((parent.parent as View).findViewById<Spinner>(R.id.ticketType).tag is LgotaModel) {
                    // Only non-benefit LgotaModel tags are re-evaluated; a benefit tag set by
                    // setData is left unchanged.
                    if ((parent.parent as View).findViewById<Spinner>(R.id.ticketType)?.tag as? LgotaModel != null && ((parent.parent as View).findViewById<Spinner>(R.id.ticketType).tag as? LgotaModel)?.isBenefit == false) {
                        // The chosen LGOTS entry must match a stored category name or, failing
                        // that, a benefit name. Otherwise the spinner goes back to position 0 with
                        // a message and the tag is left unchanged.
                        val category =
                            AppPreferences.categories.find { LGOTS[position].contains(it.name) }
                        if (category == null) {
                            val benefit = AppPreferences.benefits.find { LGOTS[position].contains(it.name) }
                            if (benefit == null) {
                                (parent as Spinner).setSelection(0)
                                showMessage("Покупка билета выбранного типа в данный момент невозможна")
                                return
                            }
                        }
                        // The tag records the accepted LGOTS position for createPassenger.
                        itemPassenger.findViewById<Spinner>(R.id.ticketType).tag =
                            LgotaModel(position, null, null)
                    }
                }else if((parent.parent as View).findViewById<Spinner>(R.id.ticketType).tag is ArrayList<*>){
                    val pfrLgotas = ((parent.parent as View).findViewById<Spinner>(R.id.ticketType).tag) as ArrayList<PfrVerificationItemApiModel>
                    val fio = (parent.parent as View).findViewById<LinearLayout>(R.id.layFIO)
                    fio.findViewById<EditText>(R.id.lastName)
                    fio.findViewById<EditText>(R.id.firstName)
                    fio.findViewById<EditText>(R.id.patronymic)

                    // "Полный" hides the escort block and removes any escorts already added,
                    // resetting their counter to 0.
                    if (position == pfrLgotas.size){  // "Полный" selected
                        (parent.parent as View).findViewById<LinearLayout>(R.id.layEscort).visibility = View.GONE
                        (parent.parent as View).findViewById<LinearLayout>(R.id.layEscort).findViewById<LinearLayout>(R.id.layEscortPassengers).removeAllViews()
                        (parent.parent as View).findViewById<LinearLayout>(R.id.layEscort).findViewById<TextView>(R.id.escortCount).text = "0"

                    }else{
                        (parent.parent as View).findViewById<LinearLayout>(R.id.layEscort).visibility = if(pfrLgotas[position].escortAvailable != "1"){
                            // For a PFR benefit, the escort block follows that item's
                            // escortAvailable flag.
                            View.GONE
                        }else{
                            View.VISIBLE
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val spinnerLgota = itemPassenger.findViewById<Spinner>(R.id.ticketType)
        // Every card starts with a LgotaModel for the first stored category, so at least one
        // category must exist.
        spinnerLgota.tag = LgotaModel(AppPreferences.categories.first().id.toInt() , null, null)
        val lays = ArrayList<LinearLayout>()
        // Return counter rows appear only for existing orders with a return trip, the same
        // condition createPassenger uses to read them.
        if(order.withBack == 1 && order.orderId.isNotBlank()){
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBugReturn).visibility = View.VISIBLE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPetReturn).visibility = View.VISIBLE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBikeReturn).visibility = View.VISIBLE

            lays.addAll(
                arrayOf(
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBug).findViewById(R.id.linearLayout2),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBugReturn).findViewById(R.id.linearLayout2Return),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPet).findViewById(R.id.linearLayout),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPetReturn).findViewById(R.id.linearLayoutReturn),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBike).findViewById(R.id.linearLayout3),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBikeReturn).findViewById(R.id.linearLayout3Return),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<LinearLayout>(R.id.layEscort).findViewById(R.id.linearLayout8))
            )
        }else{
            lays.addAll(
                arrayOf(
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBug).findViewById(R.id.linearLayout2),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPet).findViewById(R.id.linearLayout),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBike).findViewById(R.id.linearLayout3),
                    itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<LinearLayout>(R.id.layEscort).findViewById(R.id.linearLayout8))

            )
        }

        // Wires the plus and minus buttons inside each counter row to onClickCount.
        lays.forEach {
            setOnClick(it)
        }

        // Escort cards get their non-benefit favourites list now. Main cards get theirs from
        // onSuccessGetFavPassengers.
        if (isEscort) {
            itemPassenger.findViewById<Spinner>(R.id.users).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getFavPassengerStringList(false))
            itemPassenger.findViewById<Spinner>(R.id.users).onItemSelectedListener = EscortSelectionListener(addChild, this)
        } else {
            itemPassenger.findViewById<Spinner>(R.id.users).onItemSelectedListener = PassengerSelectionListener(addChild, this)
        }

        // Adult and escort cards use the regular or escort ticket adapter and all documents. Child
        // cards get a single child ticket type, only DOCS[1] and no extras.
        if (!addChild) {
            if (isEscort) {
                itemPassenger.findViewById<TextView>(R.id.personNumber).text = "Сопровождающий пассажир"
            } else {
                itemPassenger.findViewById<TextView>(R.id.personNumber).text = "${itemPassenger.tag.toString().toInt() + 1}-й пассажир"
            }
            itemPassenger.findViewById<Spinner>(R.id.ticketType).adapter = getDefaultTicketTypeAdapter(isEscort = isEscort)
            itemPassenger.findViewById<Spinner>(R.id.document).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                DOCS)
        } else {
            itemPassenger.findViewById<Spinner>(R.id.users).visibility = View.GONE
            itemPassenger.findViewById<Spinner>(R.id.ticketType).adapter = getDefaultTicketTypeAdapter(addChild = true)
            itemPassenger.findViewById<TextView>(R.id.personNumber).text = "${itemPassenger.tag.toString().toInt() + 1}-й пассажир (ребёнок до 5-ти лет)"
            itemPassenger.findViewById<Spinner>(R.id.document).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                arrayOf(DOCS[1]))
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBug).visibility = View.GONE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPet).visibility = View.GONE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBike).visibility = View.GONE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBugReturn).visibility = View.GONE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layPetReturn).visibility = View.GONE
            itemPassenger.findViewById<RelativeLayout>(R.id.personaRoot).findViewById<RelativeLayout>(R.id.layBikeReturn).visibility = View.GONE
            
        }

        // Date input reports completion to isValidDate.
        val watcherDate = DateTextWatcher(itemPassenger.findViewById(R.id.editDate), this)
        itemPassenger.findViewById<EditText>(R.id.editDate).addTextChangedListener(watcherDate)

        // Escort cards cannot carry their own escorts.
        if (isEscort) {
            itemPassenger.findViewById<LinearLayout>(R.id.layEscort).visibility = View.GONE
        }

        // Appended at the end, keeping the card order that the submit loop relies on.
        addToLayout.addView(itemPassenger, addToLayout.childCount)
    }


    /**
     * Called by any card's DateTextWatcher.
     */
    override fun isValidDate(isValid: Boolean) {
        // Each card's own date is checked on submit (a full DD.MM.YYYY), so this only moves focus on.
        if (isValid) {
            clearFocus(this, findViewById<EditText>(R.id.editDate))
        }
    }

    /**
     * Moves focus away once the phone watcher reports a valid number.
     */
    override fun isValidPhone(isValid: Boolean) {
        if (isValid) {
            clearFocus(this, phoneEditText)
        }
    }

    /**
     * Only direct Button children of the row get the handler.
     */
    private fun setOnClick(layout: LinearLayout){
        layout.children.forEach { child ->
            if (child is Button)
                child.setOnClickListener { onClickCount(child) }

        }
    }

    companion object {
        const val KEY_ORDER = "Order"

        /**
         * Opens this screen with the order stored as a parcelable extra under KEY_ORDER, which
         * setupView reads back.
         */
        fun newInstance(context: Context, order: OrderModel) {
            context.startActivity(Intent(context, InputPassengersActivity::class.java)
                .apply { putExtra(KEY_ORDER, order) })
        }
    }
}
