/*
 * Buys tickets through the app's purchase screens, starting from a train search. It checks prices,
 * seat reservations, validation toasts, payments, benefit checks and what the confirmation leaves
 * behind. The private helpers chain the screens: passengersFor and comfortPassengers reach
 * InputPassengersActivity, and checkOrder or confirmByCode reach CheckOrderActivity. From there
 * the tests pay through payOnPage, Samsung Pay or an SMS code. Shared state sits in the server
 * object (billingPaid, lastCode) and in the static test switches canBuy, SamsungPay and
 * PaymentManager. unpaid() resets these after every test, so one test's payment setup does not
 * carry into the next.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.R
import ru.caltanex.crim.canBuy
import ru.caltanex.crim.data.model.order.LgotaModel
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.services.BarcodeLoadService
import ru.caltanex.crim.services.PDFloadService
import standin.server.Seed

/** Issue 7: order parameters, seats, passengers, payment and confirmation, reached from the train search. */
class BuyJobsTest : TicketSteps() {

    /**
     * Runs after every test and puts back what tests change: canBuy, the server's billing answer
     * (refusing again), the Samsung Pay test status and its credential.
     */
    @After
    fun unpaid() {
        canBuy = true
        server.billingPaid = false
        SamsungPay.setTestStatus(0)
        PaymentManager.setTestCredential(null)
    }

    /** Route tab → cart of the first train → order parameters with [passengers] passengers → passenger input. */
    private fun passengersFor(from: String, to: String, passengers: Int, main: MainActivity = chooseRegion()): InputPassengersActivity {
        // The route tab is the bottom bar child at the index Navigate.ROUTE_FRAGMENT holds.
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.ROUTE_FRAGMENT.value))
        tap(searchTomorrow(main, from, to)[0].findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        // The view tagged "11" adds one passenger to a count that starts at 1, so passengers - 1
        // presses give the wanted number; for 2 passengers that is one press.
        repeat(passengers - 1) { params.window.decorView.findViewWithTag<View>("11").performClick() }
        tap(params.findViewById(R.id.nextInputActivityButton))
        return next(params, InputPassengersActivity::class.java)
    }

    /** Fills every card and the contacts, then taps Next. */
    private fun submit(input: InputPassengersActivity) {
        // Surnames are taken by card index from a list of three, so a fourth card would throw
        // IndexOutOfBoundsException.
        cards(input).forEachIndexed { i, card -> fill(card, listOf("Смирнов", "Смирнова", "Смирнов")[i], "Алексей") }
        input.findViewById<EditText>(R.id.emailEditText).setText("buyer@example.ru")
        input.findViewById<EditText>(R.id.phoneEditText).setText("79161234567")
        tap(input.findViewById(R.id.nextCheckTicketButton))
    }

    /** [submit], then the order check with its prices. */
    private fun checkOrder(input: InputPassengersActivity): CheckOrderActivity {
        submit(input)
        val check = next(input, CheckOrderActivity::class.java)
        // The Pay button appears only once the order's prices have loaded.
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.VISIBLE }
        return check
    }

    /** A one-way trip on comfort train 7003 tomorrow with seat [seat] of carriage 1, up to the passengers' screen. */
    private fun comfortPassengers(main: MainActivity, seat: String): InputPassengersActivity {
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.ROUTE_FRAGMENT.value))
        // The result row is chosen by its shown train number, not by its position.
        tap(searchTomorrow(main, "Центральный вокзал", "Лесная").first { it.text(R.id.trainNum) == "№ 7003" }.findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        tap(params.findViewById(R.id.nextInputActivityButton))
        // seats returns the same PlaceChoiceActivity once the seat is reserved and Next is
        // showing.
        val place = seats(next(params, PlaceChoiceActivity::class.java), seat)
        tap(place.findViewById(R.id.next))
        return next(place, InputPassengersActivity::class.java)
    }

    @Test
    fun cardPaymentOfTwoPassengersEndsInConfirmationWithTickets() {
        // Storage permissions let PDFloadService write the ticket files checked at the end of the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val input = passengersFor("Северная", "Озерная", 2)
        // One passenger card is shown per passenger.
        assertEquals(2, cards(input).size)
        // a missing e-mail is reported before anything is sent
        tap(input.findViewById(R.id.nextCheckTicketButton))
        assertEquals("Заполните поле <Email>", ShadowToast.getTextOfLatestToast())
        // one bag for the first passenger
        val bag = cards(input)[0].findViewById<ViewGroup>(R.id.linearLayout2)
        (0 until bag.childCount).map { bag.getChildAt(it) }.first { it is Button && it.text == "+" }.performClick()
        // The bag was added above by clicking the "+" button found among the children of
        // linearLayout2 on the first card, which has no id of its own.
        val check = checkOrder(input)
        // two full fares for 27 km, 2 × (20 + 3.50 × 27), and the bag, 50
        assertEquals("Общая стоимость: 279.00 ₽", check.findViewById<TextView>(R.id.amountTextView).text)
        // With the Samsung Pay test status reset to 0 the button stays hidden;
        // samsungPayShowsWhenReadyAndPaysByToken sets 2 to show it.
        assertEquals(View.GONE, check.findViewById<View>(R.id.paySamsung).visibility)

        // billing refuses: the payment page ends on its error address
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        waitUntil { snacks(check).contains("Ошибка при оплате") }

        // From here the server accepts the payment.
        server.billingPaid = true
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        val success = next(check, SuccessActivity::class.java)
        // textViewCode lists one reservation code per line.
        val codes = success.findViewById<TextView>(R.id.textViewCode).text.lines()
        assertEquals(2, codes.size)
        // The order was bought without signing in, so the account offer shows;
        // benefitOnlyOrderIsConfirmedBySmsCode sees it hidden when signed in.
        assertEquals(View.VISIBLE, success.findViewById<View>(R.id.layUser).visibility)
        // the order is kept in the history database
        val saved = HistoryRepository().getOrdersList(true).blockingGet().single()
        assertEquals(codes, HistoryRepository().getOrderDetail(saved.id, true).blockingGet().tickets!!.map { it.reserveID })

        // the confirmation starts the loads of every ticket's barcodes and PDF
        val started = generateSequence { shadowOf(success).nextStartedService }.toList()
        val barcodes = started.first { it.component!!.className == BarcodeLoadService::class.java.name }
        // Robolectric only records a started service, so the IntentService is built and handed the
        // intent by hand.
        Robolectric.buildIntentService(BarcodeLoadService::class.java, barcodes).create().startCommand(0, 1)
        // one barcode per ticket and one for the bag
        waitUntil { HistoryRepository().getAllBarcodeList(true).blockingGet().map { it.reserveId }.sorted() == (codes + codes[0]).sorted() }
        val pdf = started.first { it.component!!.className == PDFloadService::class.java.name }
        Robolectric.buildIntentService(PDFloadService::class.java, pdf).create().startCommand(0, 1)
        val dir = File(Environment.getExternalStorageDirectory(), "mypdf")
        // Each PDF is named after its reservation code in the mypdf folder.
        waitUntil { codes.all { File(dir, "$it.pdf").exists() } }
    }

    /** Ticks the seat numbered [seat] in the seat map of [place] and waits for the reservation's answer. */
    private fun tick(place: PlaceChoiceActivity, seat: String, message: String) {
        // Seat checkboxes are tagged with their seat number as a string.
        val box = place.findViewById<ViewGroup>(R.id.root).findViewWithTag<CheckBox>(seat)
        box.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == message }
        // Resetting after each answer keeps the next tick from matching this message, since the
        // same text, such as "Место забронировано", can follow twice.
        ShadowToast.reset()
    }

    /** Seat choice of one leg: the first carriage, seats [seats], one a passenger; returns the screen. */
    private fun seats(place: PlaceChoiceActivity, vararg seats: String): PlaceChoiceActivity {
        val classes = place.findViewById<RadioGroup>(R.id.classes)
        // The class choices load asynchronously; these trains are expected to offer two.
        waitUntil { classes.childCount == 2 }
        assertTrue((classes.getChildAt(0) as RadioButton).text.startsWith("1 класс - 1 вагон, свободных мест: "))
        classes.getChildAt(0).performClick()
        // The seat map is drawn after the class is picked; the first wanted seat's checkbox marks
        // it ready.
        waitUntil { place.findViewById<ViewGroup>(R.id.root).findViewWithTag<View>(seats[0]) != null }
        seats.forEach { tick(place, it, "Место забронировано") }
        // Next must be visible after the seats are ticked.
        waitUntil { place.findViewById<View>(R.id.next).visibility == View.VISIBLE }
        return place
    }

    /** Return "yes", then the return train list with the day after tomorrow picked as the return date. */
    private fun returnDate(params: OrderParamActivity): TrainListActivity {
        params.findViewById<View>(R.id.radioYes).performClick()
        tap(params.findViewById(R.id.chooseReturnTrain))
        val trains = next(params, TrainListActivity::class.java)
        // Calendar months count from 0, as DatePickerDialog.updateDate expects, so the values pass
        // straight through.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE))
            // Confirming the picker sets the return date for the train list.
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        return trains
    }

    @Test
    fun returnTrainOfTheSameNumberIsTakenWithoutATap() {
        val main = chooseRegion()
        tap(searchTomorrow(main, "Центральный вокзал", "Северная").first { it.text(R.id.trainNum) == "№ 7003" }.findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        // comfort 7003 runs back from Северная (as train 7006): the seat choice opens with it as the return train
        val place = next(returnDate(params), PlaceChoiceActivity::class.java)
        // The return leg is read from the OrderModel parcel the seat screen was started with.
        assertEquals("7006", place.intent.getParcelableExtra<OrderModel>("Order")!!.backTrain!!.id)
    }

    @Test
    fun comfortRoundTripWithSeatsIsPaidThroughThePaymentPage() {
        val main = chooseRegion()
        tap(searchTomorrow(main, "Центральный вокзал", "Конечная").first { it.text(R.id.trainNum) == "№ 7001" }.findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        // This train shows the child-count controls.
        assertEquals(View.VISIBLE, params.findViewById<View>(R.id.layChildCount).visibility)
        params.window.decorView.findViewWithTag<View>("11").performClick()
        // "11" adds a second passenger and "21" adds one child.
        params.window.decorView.findViewWithTag<View>("21").performClick()

        // no comfort train 7001 runs back, so the user picks one
        val trains = returnDate(params)
        // The toast shows the list is waiting for the return train to be chosen by hand.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Выберите обратный поезд" }
        val list = trains.findViewById<RecyclerView>(R.id.routesRecyclerView)
        // The list's first child is not a train row, so it is dropped before the numbers are read;
        // index 1 is therefore 7002.
        assertEquals(listOf("№ 7002", "№ 7004"), list.children().drop(1).map { it.text(R.id.trainNum) })
        tap(list.children()[1])

        // outbound seats: a third seat is refused, unticking one cancels it
        val out = seats(next(trains, PlaceChoiceActivity::class.java), "1", "2")
        // With two passengers a third seat is over the limit; after unticking 2 and ticking 6, the
        // outbound seats are 1 and 6.
        tick(out, "3", "Превышено количество билетов")
        tick(out, "2", "Ваша бронь снята")
        tick(out, "6", "Место забронировано")
        tap(out.findViewById(R.id.next))
        // leaving the return seat map gives back its own seats, and only those
        ShadowToast.reset()
        seats(next(out, PlaceChoiceActivity::class.java), "5", "6").onBackPressed()
        // Exactly two toasts, one per return seat given back, show that outbound seats 1 and 6
        // stay reserved.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        tap(out.findViewById(R.id.next))
        // Next on the outbound screen opens the return seat map again, and seats 5 and 6 are
        // booked afresh.
        val back = seats(next(out, PlaceChoiceActivity::class.java), "5", "6")
        // The header shows the train number and its seeded name on two lines.
        assertEquals("№7002\n${Seed.trains.first { it.id == "7002" }.name}", back.findViewById<TextView>(R.id.trainName).text)
        tap(back.findViewById(R.id.next))

        val input = next(back, InputPassengersActivity::class.java)
        // the reservation holds for the carrier's time to buy
        assertTrue(input.findViewById<TextView>(R.id.labelTimer).text.contains("15:00"))
        // the child's card wants a birth date within five years
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Birth dates are typed as ddMMyyyy; January 1st six years back is over the five-year
        // limit.
        cards(input)[2].findViewById<EditText>(R.id.editDate).setText("0101${year - 6}")
        assertToast("Неправильно заполнено поле <Дата рождения> (до 5 лет)") { submit(input) }
        // a date cut short is refused, though the card once held a full one
        cards(input)[2].findViewById<EditText>(R.id.editDate).setText("0101")
        assertToast("Неправильно заполнено поле <Дата рождения>") { submit(input) }
        // Two years back fits the child limit, so the order goes through.
        cards(input)[2].findViewById<EditText>(R.id.editDate).setText("0101${year - 2}")
        val check = checkOrder(input)
        server.billingPaid = true
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        val success = next(check, SuccessActivity::class.java)
        // both legs of the adult and the child
        assertEquals(4, success.findViewById<TextView>(R.id.textViewCode).text.lines().size)
    }

    @Test
    fun orderParametersKeepPassengerAndChildCountsInBounds() {
        val main = chooseRegion()
        tap(searchTomorrow(main, "Центральный вокзал", "Конечная").first { it.text(R.id.trainNum) == "№ 7003" }.findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        // press taps a tagged control several times; count reads a counter's text.
        fun press(tag: String, times: Int) = repeat(times) { params.window.decorView.findViewWithTag<View>(tag).performClick() }
        fun count(id: Int) = params.findViewById<TextView>(id).text.toString()
        press("11", 6)
        // Six presses from 1 stop at the cap of 5.
        assertEquals("5", count(R.id.passengersCount))
        press("21", 11)
        // Children are capped at twice the passengers: 2 × 5 = 10.
        assertEquals("10", count(R.id.childCount))
        // a change of passengers resets the children, which stay within twice the passengers
        press("10", 5)
        // Five decrements from 5 stop at the floor of 1, and the change drops the children to 0.
        assertEquals(listOf("1", "0"), listOf(count(R.id.passengersCount), count(R.id.childCount)))
        press("21", 3)
        // With one passenger the cap is 2, so three presses stop at 2.
        assertEquals("2", count(R.id.childCount))
        // "return: yes" on a comfort train waits for the return train to be chosen
        params.findViewById<View>(R.id.radioYes).performClick()
        tap(params.findViewById(R.id.nextInputActivityButton))
        idle()
        // No activity has been started, so the tap did not move on.
        assertEquals(null, shadowOf(params).nextStartedActivity)
        // Clearing the return choice lets Next go straight to the seat map.
        params.findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
        tap(params.findViewById(R.id.nextInputActivityButton))
        val place = next(params, PlaceChoiceActivity::class.java)
        val order = place.intent.getParcelableExtra<OrderModel>("Order")!!
        // With no return chosen, withBack is 0.
        assertEquals(listOf(1, 2, 0), listOf(order.passengersCount, order.childCount, order.withBack))
        // leaving the seat map gives the seat back
        seats(place, "20").onBackPressed()
        // The toast confirms seat 20 was released.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Ваша бронь снята" }
    }

    @Test
    fun comfortOrderCannotBePaidAfterTheTimeToBuy() {
        // Seat 12 in carriage 1 of comfort train 7003.
        val input = comfortPassengers(chooseRegion(), "12")
        val check = checkOrder(input)
        // RxJava spaces the countdown's ticks by the wall clock, which hardly moves here, so on the looper's clock
        // the n-th second comes n seconds after the one before: five days of it run the 15 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(5))
        // The expected message is read from the app's string resource.
        val over = input.getString(R.string.label_time_to_buy_cancel)
        tap(check.findViewById(R.id.payButton))
        waitUntil { snacks(check).lastOrNull() == over }
        // After the time to buy has run out, Pay stays disabled.
        assertFalse(check.findViewById<View>(R.id.payButton).isEnabled)
    }

    @Test
    fun passengerFieldsAreCheckedBeforeTheOrder() {
        val input = passengersFor("Северная", "Лесная", 1)
        val card = cards(input)[0]
        input.findViewById<EditText>(R.id.emailEditText).setText("buyer")
        fill(card, "Ли", "Иван")
        val next = input.findViewById<View>(R.id.nextCheckTicketButton)
        fun message(): String? { tap(next); return ShadowToast.getTextOfLatestToast() }
        // Each tap reports only the first failing field, checked in the order email, surname,
        // name, document serial.
        assertEquals("Неправильно заполнено поле <Email>", message())
        input.findViewById<EditText>(R.id.emailEditText).setText("buyer@example.ru")
        // With the email fixed, "Ли" is refused as a surname.
        assertEquals("Неправильно заполнено поле <Фамилия>", message())
        fill(card, "Смирнов", "Ив4н")
        assertEquals("Поля <Имя> не должно содержать цифры", message())
        fill(card, "Смирнов", "Иван", serial = "4")
        // A one-digit serial is refused.
        assertEquals("Неправильно заполнено поле <Серия документа>", message())
        // Every refusal kept the screen in place.
        assertEquals(null, shadowOf(input).nextStartedActivity)
    }

    @Test
    fun samsungPayShowsWhenReadyAndPaysByToken() {
        // Status 2 makes the Samsung Pay button visible; the credential is the JSON the test
        // PaymentManager hands back, with the token under 3DS.data.
        SamsungPay.setTestStatus(2)
        PaymentManager.setTestCredential("{\"3DS\":{\"data\":\"spay-token\"}}")
        val main = chooseRegion()
        val check = checkOrder(passengersFor("Лесная", "Конечная", 1, main))
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.paySamsung).visibility)
        tap(check.findViewById(R.id.paySamsung))
        // The first token payment fails while billing refuses; the escaped text is the snackbar
        // expected then.
        waitUntil { snacks(check).contains("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430.\n \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.") }
        server.billingPaid = true
        tap(check.findViewById(R.id.paySamsung))
        next(check, SuccessActivity::class.java)
        // a reserved comfort seat is paid by token too
        val seat = checkOrder(comfortPassengers(main, "10"))
        tap(seat.findViewById(R.id.paySamsung))
        next(seat, SuccessActivity::class.java)
    }

    @Test
    fun zeroCostBenefitTicketIsIssuedWithoutPayment() {
        val input = passengersFor("Центральный вокзал", "Северная", 1)
        val type = cards(input)[0].findViewById<Spinner>(R.id.ticketType)
        // Item 3 of the ticket-type spinner is expected to be the benefit with code 22, whose
        // LgotaModel the spinner keeps in its tag.
        type.setSelection(3)
        waitUntil { (type.tag as LgotaModel).lgotaCode == 22 }
        val check = checkOrder(input)
        // The benefit fare makes the whole order free.
        assertEquals("Общая стоимость: 0.00 ₽", check.findViewById<TextView>(R.id.amountTextView).text)
        tap(check.findViewById(R.id.payButton))
        // At zero cost, Pay leads straight to the confirmation with no payment page.
        next(check, SuccessActivity::class.java)
    }

    /** Answers the latest dialog with [text] in its field, if any, and the button [which]. */
    private fun answer(text: String? = null, which: Int = AlertDialog.BUTTON_POSITIVE) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // When text is given, the dialog's custom view must be an EditText, or the cast throws.
        text?.let { (shadowOf(dialog).view as EditText).setText(it) }
        dialog.getButton(which).performClick()
        // idle lets the work started by the click run before the next step.
        idle()
    }

    /** Picks the saved passenger [name] on the first card of [input]. */
    private fun choose(input: InputPassengersActivity, name: String) {
        val users = cards(input)[0].findViewById<Spinner>(R.id.users)
        // Waits until the saved-passenger spinner holds at least two entries.
        waitUntil { users.adapter?.count ?: 0 > 1 }
        // Picks the first entry whose text ends with name; with no match, first throws
        // NoSuchElementException.
        users.setSelection((0 until users.adapter.count).first { users.adapter.getItem(it).toString().endsWith(name) })
        // Waits until the card's surname field starts with the part of name before its first
        // space.
        waitUntil { cards(input)[0].findViewById<EditText>(R.id.lastName).text.startsWith(name.substringBefore(" ")) }
    }

    @Test
    fun benefitOnlyOrderIsConfirmedBySmsCode() {
        val main = register()
        val benefits = fromSettings(main, R.id.benefitButton, BenefitPassengerListActivity::class.java)
        tap(benefits.findViewById(R.id.btnAdd))
        // The first dialog is accepted with its positive button, the second takes the phone
        // number, and the third the code the server recorded for that number.
        answer()
        answer("9007654321")
        waitUntil { server.lastCode("9007654321") != null }
        answer(server.lastCode("9007654321"))
        // One benefit passenger is now listed.
        waitUntil { benefits.findViewById<ListView>(R.id.listView).adapter?.count == 1 }

        var input = passengersFor("Северная", "Лесная", 1, main)
        choose(input, "СИДОРОВА АННА ИВАНОВНА")
        // "0000" is a wrong code, so the order is refused with the escaped snackbar text.
        var check = confirmByCode(input, "0000")
        waitUntil { snacks(check).contains("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435") }
        tap(check.findViewById(R.id.payButton))
        // Pay asks for the code again in a new dialog, answered this time with the code sent.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        answer(server.lastCode("9007654321"))
        next(check, SuccessActivity::class.java)

        // the same for a reserved comfort seat
        input = comfortPassengers(main, "11")
        choose(input, "СИДОРОВА АННА ИВАНОВНА")
        // null makes confirmByCode answer with the code the server sent.
        check = confirmByCode(input, null)
        // signed in: no offer to log in
        assertEquals(View.GONE, next(check, SuccessActivity::class.java).findViewById<View>(R.id.layUser).visibility)
    }

    /** The order check of [input], zero to pay; Pay asks for the SMS code, answered with [code] or the one sent. */
    private fun confirmByCode(input: InputPassengersActivity, code: String?): CheckOrderActivity {
        tap(input.findViewById(R.id.nextCheckTicketButton))
        val check = next(input, CheckOrderActivity::class.java)
        // Pay shows once the prices have loaded.
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.VISIBLE }
        // A benefit-only order costs nothing.
        assertEquals("Общая стоимость: 0.00 ₽", check.findViewById<TextView>(R.id.amountTextView).text)
        tap(check.findViewById(R.id.payButton))
        // Pay first shows the escaped snackbar and then the code dialog answered below.
        waitUntil { snacks(check).contains("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434, \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0439 \u0432\u0430\u043c \u0432 \u0421\u041c\u0421 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0438") }
        answer(code ?: server.lastCode("9007654321"))
        return check
    }

    @Test
    fun pfrBenefitIsCheckedForTheTripDate() {
        val main = register()
        val benefits = fromSettings(main, R.id.benefitButton, BenefitPassengerListActivity::class.java)
        // Each pair holds a surname, then its SNILS and birth date (ddMMyyyy).
        listOf("ОРЛОВ" to ("112-233-445 95" to "01021990"), "ЗУЕВ" to ("135-724-680 91" to "20031960")).forEach { (name, id) ->
            tap(benefits.findViewById(R.id.btnAdd))
            // The negative button leads to the PFR passenger form instead of the phone-code
            // dialogs.
            answer(which = AlertDialog.BUTTON_NEGATIVE)
            val pfr = next(benefits, PFRPassengerActivity::class.java)
            listOf(R.id.lastName to name, R.id.firstName to "ПАВЕЛ", R.id.docSerial to "4601", R.id.docNumber to "555666",
                R.id.snils to id.first, R.id.birthday to id.second).forEach { (field, text) -> pfr.findViewById<EditText>(field).setText(text) }
            tap(pfr.findViewById(R.id.btnSave))
            // The form closes once it is saved.
            waitUntil { pfr.isFinishing }
        }

        // ЗУЕВ's benefit ends before tomorrow's trip: the order is refused and Pay hidden
        val input = passengersFor("Северная", "Лесная", 1, main)
        // With no patronymic given, the spinner text is matched with a trailing space after the
        // first name; choose compares only "ЗУЕВ" with the surname field.
        choose(input, "ЗУЕВ ПАВЕЛ ")
        tap(input.findViewById(R.id.nextCheckTicketButton))
        var check = next(input, CheckOrderActivity::class.java)
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.VISIBLE }
        tap(check.findViewById(R.id.payButton))
        // The refusal hides Pay.
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.GONE }
        // Exactly one snackbar is shown, with the escaped refusal text.
        waitUntil { snacks(check) == listOf("\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043b\u044c\u0433\u043e\u0442\u044b \u043f\u043e \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u043c \u0421\u041d\u0418\u041b\u0421 \u0438 \u0434\u0430\u0442\u0435 \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f \u0432 \u0431\u0430\u0437\u0435 \u041f\u0424\u0420 \u0438\u0441\u0442\u0435\u043a/\u043d\u0435 \u043d\u0430\u0441\u0442\u0443\u043f\u0438\u043b. \u0418\u0437\u043c\u0435\u043d\u0438\u0442\u0435 \u0434\u0430\u0442\u0443 \u043f\u043e\u0435\u0437\u0434\u043a\u0438 \u0438\u043b\u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u043e\u043b\u043d\u044b\u0439 \u0442\u0438\u043f \u0431\u0438\u043b\u0435\u0442\u0430") }

        choose(input, "ОРЛОВ ПАВЕЛ ")
        tap(input.findViewById(R.id.nextCheckTicketButton))
        check = next(input, CheckOrderActivity::class.java)
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.VISIBLE }
        tap(check.findViewById(R.id.payButton))
        // ОРЛОВ's benefit covers the trip date, so Pay leads to the confirmation.
        next(check, SuccessActivity::class.java)
    }
}
