package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.R
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.services.BarcodeLoadService
import ru.caltanex.crim.services.PDFloadService
import standin.server.Seed

/** Issue 7: order parameters, seats, passengers, payment and confirmation, reached from the train search. */
class BuyJobsTest : TicketSteps() {

    @After
    fun unpaid() {
        server.billingPaid = false
    }

    /** Route tab → cart of the first train → order parameters with [passengers] passengers → passenger input. */
    private fun passengersFor(from: String, to: String, passengers: Int): InputPassengersActivity {
        val main = chooseRegion()
        tap(searchTomorrow(main, from, to)[0].findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        repeat(passengers - 1) { params.findViewById<View>(R.id.passengersCount).rootView.findViewWithTag<View>("11").performClick() }
        tap(params.findViewById(R.id.nextInputActivityButton))
        return next(params, InputPassengersActivity::class.java)
    }

    /** Fills every card and the contacts, then goes on to the order check. */
    private fun checkOrder(input: InputPassengersActivity): CheckOrderActivity {
        cards(input).forEachIndexed { i, card -> fill(card, listOf("Смирнов", "Смирнова")[i], "Алексей") }
        input.findViewById<EditText>(R.id.emailEditText).setText("buyer@example.ru")
        input.findViewById<EditText>(R.id.phoneEditText).setText("79161234567")
        tap(input.findViewById(R.id.nextCheckTicketButton))
        val check = next(input, CheckOrderActivity::class.java)
        waitUntil { check.findViewById<View>(R.id.payButton).visibility == View.VISIBLE }
        return check
    }

    @Test
    fun cardPaymentOfTwoPassengersEndsInConfirmationWithTickets() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val input = passengersFor("Северная", "Озерная", 2)
        assertEquals(2, cards(input).size)
        // a missing e-mail is reported before anything is sent
        tap(input.findViewById(R.id.nextCheckTicketButton))
        assertEquals("Заполните поле <Email>", ShadowToast.getTextOfLatestToast())
        val check = checkOrder(input)
        // two full fares for 27 km: 2 × (20 + 3.50 × 27)
        assertEquals("Общая стоимость: 229.00 ₽", check.findViewById<android.widget.TextView>(R.id.amountTextView).text)

        // billing refuses: the payment page ends on its error address
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        assertTrue(snacks(check).contains("Ошибка при оплате"))

        server.billingPaid = true
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        val success = next(check, SuccessActivity::class.java)
        val codes = success.findViewById<android.widget.TextView>(R.id.textViewCode).text.lines()
        assertEquals(2, codes.size)
        assertEquals(View.VISIBLE, success.findViewById<View>(R.id.layUser).visibility)
        // the order is kept in the history database
        val saved = HistoryRepository().getOrdersList(true).blockingGet().single()
        assertEquals(codes, HistoryRepository().getOrderDetail(saved.id, true).blockingGet().tickets!!.map { it.reserveID })

        // the confirmation starts the loads of every ticket's barcodes and PDF
        val started = generateSequence { shadowOf(success).nextStartedService }.toList()
        val barcodes = started.first { it.component!!.className == BarcodeLoadService::class.java.name }
        Robolectric.buildIntentService(BarcodeLoadService::class.java, barcodes).create().startCommand(0, 1)
        // one barcode per ticket (no luggage, pets or bikes)
        waitUntil { HistoryRepository().getAllBarcodeList(true).blockingGet().map { it.reserveId }.sorted() == codes.sorted() }
        val pdf = started.first { it.component!!.className == PDFloadService::class.java.name }
        Robolectric.buildIntentService(PDFloadService::class.java, pdf).create().startCommand(0, 1)
        val dir = File(android.os.Environment.getExternalStorageDirectory(), "mypdf")
        waitUntil { codes.all { File(dir, "$it.pdf").exists() } }
    }

    /** Ticks the seat numbered [seat] in the seat map of [place] and waits for the reservation's answer. */
    private fun tick(place: PlaceChoiceActivity, seat: String, message: String) {
        val box = place.findViewById<ViewGroup>(R.id.root).findViewWithTag<CheckBox>(seat)
        box.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == message }
        ShadowToast.reset()
    }

    /** Seat choice of one leg: the first carriage, seats [seats] for the two passengers; returns the screen. */
    private fun seats(place: PlaceChoiceActivity, vararg seats: String): PlaceChoiceActivity {
        val classes = place.findViewById<RadioGroup>(R.id.classes)
        waitUntil { classes.childCount == 2 }
        assertEquals("1 класс - 1 вагон, свободных мест: 40", (classes.getChildAt(0) as RadioButton).text)
        classes.getChildAt(0).performClick()
        waitUntil { place.findViewById<ViewGroup>(R.id.root).findViewWithTag<View>(seats[0]) != null }
        seats.forEach { tick(place, it, "Место забронировано") }
        waitUntil { place.findViewById<View>(R.id.next).visibility == View.VISIBLE }
        return place
    }

    @Test
    fun comfortRoundTripWithSeatsIsPaidThroughThePaymentPage() {
        val main = chooseRegion()
        tap(searchTomorrow(main, "Центральный вокзал", "Конечная").first { it.text(R.id.trainNum) == "№ 7001" }.findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        assertEquals(View.VISIBLE, params.findViewById<View>(R.id.layChildCount).visibility)
        params.findViewById<View>(R.id.passengersCount).rootView.findViewWithTag<View>("11").performClick()
        params.findViewById<View>(R.id.radioYes).performClick()
        tap(params.findViewById(R.id.chooseReturnTrain))

        // the return date, the day after tomorrow; no comfort train 7001 runs back, so the user picks one
        val trains = next(params, TrainListActivity::class.java)
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitUntil { ShadowToast.getTextOfLatestToast() == "Выберите обратный поезд" }
        val list = trains.findViewById<RecyclerView>(R.id.routesRecyclerView)
        assertEquals(listOf("№ 7002", "№ 7004"), list.children().drop(1).map { it.text(R.id.trainNum) })
        tap(list.children()[1])

        // outbound seats: a third seat is refused, unticking one cancels it
        val out = seats(next(trains, PlaceChoiceActivity::class.java), "1", "2")
        tick(out, "3", "Превышено количество билетов")
        tick(out, "2", "Ваша бронь снята")
        tick(out, "6", "Место забронировано")
        tap(out.findViewById(R.id.next))
        val back = seats(next(out, PlaceChoiceActivity::class.java), "5", "6")
        assertEquals("№7002\n${Seed.trains.first { it.id == "7002" }.name}", back.findViewById<TextView>(R.id.trainName).text)
        tap(back.findViewById(R.id.next))

        val input = next(back, InputPassengersActivity::class.java)
        // the reservation holds for the carrier's time to buy
        assertTrue(input.findViewById<TextView>(R.id.labelTimer).text.contains("15:00"))
        val check = checkOrder(input)
        server.billingPaid = true
        tap(check.findViewById(R.id.payButton))
        payOnPage(check)
        val success = next(check, SuccessActivity::class.java)
        assertEquals(3, success.findViewById<TextView>(R.id.textViewCode).text.lines().size)
    }
}
