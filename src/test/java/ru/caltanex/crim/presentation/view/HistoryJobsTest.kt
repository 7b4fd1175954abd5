/*
 * Checks the history, order-detail, barcode and return screens against orders placed straight on
 * the sales API rather than through the purchase screens. history() registers an account and
 * passes its hash to a lambda that buys orders. buyN6 buys seatless trains; buyN7 reserves and
 * buys comfort seats, optionally with a return leg. history() then opens the history tab.
 * Extension helpers wait for lists and ticket cards to fill before reading them, and paid() lets
 * the server accept payment only for the length of one purchase. Offline cases point crim.server
 * at loopback port 9 and restart MainActivity on a chosen tab through KEY_NAVIGATE.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.R
import ru.caltanex.crim.getShortDateToString
import ru.caltanex.crim.presentation.view.adapters.RoutesAdapter

/**
 * Each test builds its orders through history(), so it works on the account registered there.
 */
class HistoryJobsTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Now plus 86,400,000 ms, i.e. 24 hours, formatted as dd.MM.yyyy for the TripDate attributes
     * and for date checks.
     */
    private val tomorrow = SimpleDateFormat("dd.MM.yyyy").format(Date(System.currentTimeMillis() + 86_400_000L))

    /** Test setup only: asks the stand-in's sales API directly and returns its JSON answer. */
    private fun sales(vararg params: Pair<String, String>): Any? {
        // crim.server must end with "/" since the path is appended directly; HttpUrl.parse returns
        // null for a malformed address, which !! turns into an exception.
        val url = HttpUrl.parse(System.getProperty("crim.server") + "v3.1/api.php")!!.newBuilder()
        params.forEach { url.addQueryParameter(it.first, it.second) }
        // The call is synchronous, use closes the response, and Gson turns the JSON into plain
        // maps, lists, strings and doubles that callers cast.
        return OkHttpClient().newCall(Request.Builder().url(url.build()).build()).execute()
            .use { Gson().fromJson(it.body()!!.string(), Any::class.java) }
    }

    /**
     * extras goes into the tag unescaped as further attributes, e.g. BuyPackagePlace="2".
     */
    private fun passenger(name: String, type: String = "0", lgota: String = "0", extras: String = "") =
        """<Passenger OrderType="$type" Lgota="$lgota" PassengerName="$name" DocumentType="0" Document="4510 123456" $extras/>"""

    private fun <T> paid(pay: () -> T): T {
        server.billingPaid = true
        // finally refuses billing again even if the purchase throws, so later payments in the same
        // test are refused as before.
        try { return pay() } finally { server.billingPaid = false }
    }

    /** An order without seats on [train] tomorrow, bought as the pay flow does (token payment); returns its number. */
    private fun buyN6(hash: String, train: String, vararg passengers: String, action: String = "token_pay_n6", to: String = "2000003") = paid {
        // The order id is read from answer["order"]["id"]; the casts throw if the answer does not
        // have that shape.
        sales("action" to action, "hash_client" to hash, "ppk_id" to "100", "item" to
            """<OrderN6 Train="$train" TripDate="$tomorrow" StationFrom="2000001" StationTo="$to" IsRound="False"/>""" +
            passengers.joinToString(""))
    }.let { ((it as Map<*, *>)["order"] as Map<*, *>)["id"] as String }

    /** The first free seat in carriage 2 of comfort [train] tomorrow, reserved (into [orderId] if given); returns the order part of the answer. */
    private fun reserve(hash: String, train: String, from: String, to: String, orderId: String = "") = (1..40).asSequence().map { seat ->
        sales("action" to "reserve_n7_seat", "hash_client" to hash, "ppk_id" to "100", "order_id" to orderId, "item" to
            """<R TrainId="$train" TripDate="$tomorrow" StationFrom="$from" StationTo="$to"/><P CarriageNumber="2" PlaceNumber="$seat"/>""")
    }.first { it is Map<*, *> }.let { (it as Map<*, *>)["order"] as Map<*, *> }

    /** A seat on comfort train 7003 tomorrow (and back on 7004), reserved and bought as the pay flow does. */
    private fun buyN7(hash: String, name: String, back: Boolean = false) {
        // reserve tries seats 1 to 40 lazily and keeps the first answer Gson parses into an
        // object, asking for no more seats; if none does, first throws.
        val out = reserve(hash, "7003", "2000001", "2000005")
        // The return leg is reserved into the outbound order's id, so both legs belong to one
        // order.
        val legs = if (back) listOf(out, reserve(hash, "7004", "2000005", "2000001", "${out["id"]}")) else listOf(out)
        // Each leg adds one items[...] entry keyed by its reservation code, with no bags and the
        // passenger; the pairs are spread into the sales varargs.
        paid { sales("action" to "token_pay_n7", "hash_client" to hash, "ppk_id" to "100", "order_id" to "${out["id"]}",
            *legs.map { "items[${(it["ReserveResult"] as Map<*, *>)["ReservationCode"]}]" to """<E BuyPackagePlace="0"/>""" + passenger(name) }.toTypedArray()) }
    }

    /** A new account registered through the app; [buy] gets its hash to buy its orders; then the history tab opens. */
    private fun history(buy: (String) -> Unit): MainActivity {
        val main = register()
        // buy runs after registration with the new session's hash, so the orders belong to this
        // account.
        buy(AppPreferences.hash)
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.HISTORY_FRAGMENT.value))
        return main
    }

    private fun RecyclerView.rows(count: Int): List<View> {
        // Waits for the expected count before laying the list out.
        waitUntil { adapter?.itemCount == count }
        measure(0, 0)
        // Measuring and laying the list out at 1000×5000 makes it create its row views; only rows
        // fitting that height become children.
        layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun MainActivity.history(count: Int) = findViewById<RecyclerView>(R.id.historyRecyclerView).rows(count)

    /** Taps the history row whose route ends with [to]; returns the order screen it opens. */
    private fun MainActivity.open(count: Int, to: String): OrderDetailActivity {
        tap(history(count).first { it.findViewById<TextView>(R.id.station1).text.endsWith(to) })
        return next(this, OrderDetailActivity::class.java)
    }

    private fun OrderDetailActivity.cards(layout: Int = R.id.ticketsLayout): List<View> {
        val list = findViewById<ViewGroup>(layout)
        // A card counts as loaded once its barcode text contains " - ".
        waitUntil { (0 until list.childCount).all { list.getChildAt(it).findViewById<TextView>(R.id.textBarcode).text.contains(" - ") } }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun started(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity consumes the intent, so also keeps it before the null check.
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** The order CheckOrderActivity opened with, once it has its prices. */
    private fun checkOrder(from: TrainListActivity) = next(from, CheckOrderActivity::class.java).let { check ->
        waitUntil { check.findViewById<View>(R.id.load_Lay).visibility == View.GONE }
        // Returns the order once load_Lay is hidden, i.e. after the prices have loaded.
        check.presenter.order
    }

    @Test
    fun historyOpensOrderWithTicketsAndValidControls() {
        val main = history { hash ->
            buyN6(hash, "6001", passenger("СИДОРОВ ИВАН ИВАНОВИЧ", extras = """BuyPackagePlace="2""""),
                passenger("СИДОРОВА АННА ИВАНОВНА", type = "1"))
            // The 6001 order has two bags for its first passenger and order type 1 for the second.
            buyN7(hash, "ОРЛОВ ОЛЕГ ОЛЕГОВИЧ")
        }
        // Only the first of the two rows offers repeat.
        assertEquals(listOf(View.VISIBLE, View.GONE), main.history(2).map { it.findViewById<View>(R.id.layRepeat).visibility })
        val detail = main.open(2, "Лесная")
        val cards = detail.cards()
        assertEquals("Поезд №6001", detail.findViewById<View>(R.id.orderLayout).text(R.id.trainNumber))
        assertEquals(listOf("СИДОРОВ ИВАН ИВАНОВИЧ", "СИДОРОВА АННА ИВАНОВНА"), cards.map { it.text(R.id.name) })
        assertEquals(listOf("Полный", "Студенческий"), cards.map { it.text(R.id.ticketType) })
        // The student fare is half the full one: 114.50 / 2 = 57.25.
        assertEquals(listOf("114.50 ₽", "57.25 ₽"), cards.map { it.text(R.id.ticketCost) })
        // Two bags at 50 each make 100.
        assertTrue(cards[0].text(R.id.luggage).contains("(2шт.) 100"))
        // Every ticket can open its PDF, and none offers a return here.
        assertTrue(cards.all { it.findViewById<View>(R.id.btnPdfBlank).isEnabled && it.findViewById<View>(R.id.returnButton).visibility == View.GONE })
    }

    @Test
    fun roundTripOrderShowsBothLegsWithTheirSeats() {
        val detail = history { buyN7(it, "ОРЛОВА ЕВА ОЛЕГОВНА", back = true) }.open(1, "Конечная")
        // Each leg's list holds one card.
        val legs = listOf(detail.cards().single(), detail.cards(R.id.ticketsBackLayout).single())
        assertEquals(listOf("Поезд №7003", "Поезд №7004"), listOf(R.id.orderLayout, R.id.orderBackLayout).map { detail.findViewById<View>(it).text(R.id.trainNumber) })
        // Both legs sit in carriage 2 on a real seat, with their barcodes enabled.
        assertTrue(legs.all { it.text(R.id.carriage) == "2" && it.text(R.id.place).toInt() > 0 && it.findViewById<View>(R.id.layBarcode1).isEnabled })
    }

    @Test
    fun expiredTicketHasItsControlsDisabled() {
        // server.backdate moves the bought order back by 3 so its ticket has run out.
        val main = history { server.backdate(buyN6(it, "6003", passenger("КОЗЛОВ ПАВЕЛ ПАВЛОВИЧ")), 3) }
        val card = main.open(1, "Лесная").cards().single()
        assertFalse(card.findViewById<View>(R.id.btnPdfBlank).isEnabled)
        // The barcode block of an expired ticket is dimmed to 0.6.
        assertEquals(0.6f, card.findViewById<View>(R.id.layBarcode1).alpha)
    }

    @Test
    fun offlineHistoryShowsStoredOrdersAndOpensOnlyAnOrderLoadedBefore() {
        // Opening the Лесная order while online loads its tickets so they are kept for offline
        // use.
        history { hash ->
            buyN6(hash, "6005", passenger("ЗАЙЦЕВ ЮРИЙ ЮРЬЕВИЧ"))
            buyN6(hash, "6007", passenger("ЗАЙЦЕВА ОЛЬГА ЮРЬЕВНА"), to = "2000004")
        }.open(2, "Лесная").cards()
        System.setProperty("crim.server", "http://127.0.0.1:9/")
        // KEY_NAVIGATE makes the restarted MainActivity open on the history tab.
        val main = start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_NAVIGATE, Navigate.HISTORY_FRAGMENT.value))
        // The Озерная order, to 2000004, was never opened online, so offline it cannot load.
        assertToast("Ошибка загрузки заказа") { tap(main.history(2).first { it.findViewById<TextView>(R.id.station1).text.endsWith("Озерная") }) }
        val tickets = main.open(2, "Лесная").findViewById<ViewGroup>(R.id.ticketsLayout)
        // Offline, the stored ticket appears with its PDF button enabled.
        waitUntil { tickets.childCount == 1 && tickets.getChildAt(0).findViewById<View>(R.id.btnPdfBlank).isEnabled }
        assertEquals("ЗАЙЦЕВ ЮРИЙ ЮРЬЕВИЧ", tickets.getChildAt(0).text(R.id.name))
    }

    @Test
    fun pdfIsDownloadedAndOpenedThroughProviderAndPrintFormGoesToBrowser() {
        val detail = history { buyN7(it, "ОРЛОВ ОЛЕГ ОЛЕГОВИЧ") }.open(1, "Конечная")
        val card = detail.cards().single()
        // The ticket number text has one leading character before the id, dropped here.
        val id = card.text(R.id.ticketNumber).drop(1)
        // Without storage permission the PDF is refused with this toast.
        assertToast("Вы запретили приложению автоматически загружать электронные билеты") { tap(card.findViewById(R.id.btnPdfBlank)) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(card.findViewById(R.id.btnPdfBlank))
        val pdf = started(detail)
        // The PDF is handed out through the app's content provider with its MIME type.
        assertEquals("content://ru.caltanex.crim.provider/mypdf/$id.pdf" to "application/pdf", pdf.dataString to pdf.type)
        val file = File(Environment.getExternalStorageDirectory(), "mypdf/$id.pdf")
        assertTrue(file.readText().startsWith("%PDF"))
        file.writeText("stored")
        tap(card.findViewById(R.id.btnPdfBlank))
        assertEquals(pdf.dataString, started(detail).dataString)
        // After the file is overwritten, the next tap opens the stored file again without
        // downloading it.
        assertEquals("stored", file.readText())
        tap(card.findViewById(R.id.openWebPdfButton))
        val web = started(detail)
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The print form opens in a browser with the ticket's reserve id in the URL.
        assertTrue(web.dataString!!.contains("action=ticket_print") && web.dataString!!.contains("reserveId=$id"))
        // the print form comes from the server the app is set to
        val form = OkHttpClient().newCall(Request.Builder().url(web.dataString!!).build()).execute().use { it.body()!!.string() }
        assertTrue(form.startsWith("%PDF") && form.contains(id))
    }

    @Test
    fun ticketBarcodeIsShownAtFullBrightnessWhichIsRestoredOnLeaving() {
        // Two bags give three barcodes: the ticket and one per bag.
        val detail = history { buyN6(it, "6009", passenger("ЛЕБЕДЕВ ИГОРЬ ИГОРЕВИЧ", extras = """BuyPackagePlace="2"""")) }
            .open(1, "Лесная")
        tap(detail.cards().single().findViewById(R.id.layBarcode1))
        val list = next(detail, BarcodeListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.barcodeList).rows(3)
        // substringBefore drops the parenthesised part of each label.
        assertEquals(listOf("Полный", "Ручная кладь", "Ручная кладь"), rows.map { it.text(R.id.labelType).substringBefore(" (") })
        // A known brightness lets the test see it restored later.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With WRITE_SETTINGS refused, the barcode screen shows its permission request.
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        tap(rows[1])
        val shown = started(list)
        // Taps only record the started intent, so the barcode screen is started from it by hand.
        val denied = start(BarcodeActivity::class.java, shown)
        tap(denied.findViewById<View>(R.id.layPermissions).findViewById(R.id.btnRequestPermission))
        // The request opens the system screen for granting write-settings access.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started(denied).action)
        ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // With access granted, setup runs the activity through create, start and resume.
        val barcode = Robolectric.buildActivity(BarcodeActivity::class.java, shown).setup()
        assertTrue((barcode.get().findViewById<ImageView>(R.id.barcodeImageView).drawable as BitmapDrawable).bitmap.width > 0)
        assertEquals(255, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        // The window is also set to full brightness.
        assertEquals(1f, barcode.get().window.attributes.screenBrightness)
        barcode.pause()
        // Pausing the screen puts the system brightness back to 100.
        assertEquals(100, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
    }

    @Test
    fun qrTabListsStoredBarcodesNewestSaleFirstAndShowsLoadedOnesOffline() {
        val main = history { hash ->
            buyN6(hash, "6011", passenger("СМИРНОВ ЛЕВ ЛЬВОВИЧ"))
            // The sales are placed more than a second apart so their order by time is clear.
            Thread.sleep(1100)
            buyN7(hash, "СМИРНОВА ВЕРА ЛЬВОВНА")
        }
        main.open(2, "Лесная").cards()
        // Opening each order loads its barcodes into storage.
        main.open(2, "Конечная").cards()
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.BARCODE_LIST_FRAGMENT.value))
        waitUntil { main.findViewById<RecyclerView>(R.id.barcodeList) != null }
        val rows = main.findViewById<RecyclerView>(R.id.barcodeList).rows(2)
        // The newer comfort sale, to Конечная, is listed first.
        assertEquals(listOf("ЦЕНТРАЛЬНЫЙ ВОКЗАЛ - КОНЕЧНАЯ", "ЦЕНТРАЛЬНЫЙ ВОКЗАЛ - ЛЕСНАЯ"), rows.map { it.text(R.id.labelRoute) })
        tap(rows[0])
        // Opening its barcode loads and stores the image.
        start(BarcodeActivity::class.java, started(main))
        // opening the order again keeps the loaded image
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.HISTORY_FRAGMENT.value))
        main.open(2, "Конечная").cards()
        System.setProperty("crim.server", "http://127.0.0.1:9/")
        val offline = start(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_NAVIGATE, Navigate.BARCODE_LIST_FRAGMENT.value))
        val stored = offline.findViewById<RecyclerView>(R.id.barcodeList).rows(2)
        // Only the first row's image was loaded before going offline.
        assertEquals(listOf(View.VISIBLE, View.GONE), stored.map { it.findViewById<View>(R.id.layLoaded).visibility })
        tap(stored[0])
        val barcode = start(BarcodeActivity::class.java, started(offline))
        assertTrue((barcode.findViewById<ImageView>(R.id.barcodeImageView).drawable as BitmapDrawable).bitmap.width > 0)
        // The second row has no stored image, so offline it fails with this toast.
        assertToast("Ошибка загрузки штрих кода") { tap(stored[1]) }
    }

    @Test
    fun returnedTicketShowsInHistoryAndCannotBeReturnedTwice() {
        val detail = history { buyN7(it, "ВОЛКОВ ДЕНИС ДЕНИСОВИЧ") }.open(1, "Конечная")
        val card = detail.cards().single()
        // The ticket number text has one leading character before the id, dropped here.
        val id = card.text(R.id.ticketNumber).drop(1)
        tap(card.findViewById(R.id.returnButton))
        val ret = next(detail, ReturnTicketActivity::class.java)
        // The return screen opens with a toast about whether a return is possible.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Возврат возможен"))
        tap(ret.findViewById(R.id.returnTicket))
        val main = next(ret, MainActivity::class.java)
        assertEquals("Успешно возвращен билет $id", ShadowToast.getTextOfLatestToast())
        // A second return from the same screen is refused.
        assertToast("Ошибка возврата билета, попробуйте позже.") { tap(ret.findViewById(R.id.returnTicket)) }
        // The reopened order no longer offers a return.
        assertEquals(View.GONE, main.open(1, "Конечная").cards().single().findViewById<View>(R.id.returnButton).visibility)
    }

    @Test
    fun repeatTomorrowFindsTheSameTrainAndOpensCheckOrder() {
        val main = history { buyN6(it, "6013", passenger("ЕГОРОВ ЕГОР ЕГОРОВИЧ"), passenger("ЕГОРОВА ЕЛЕНА ЕГОРОВНА")) }
        val row = main.history(1)[0]
        // Repeat opens the row's date choices; the next-day one is tapped.
        tap(row.findViewById(R.id.buttonRepeat))
        tap(row.findViewById(R.id.btnNextDay))
        val trains = next(main, TrainListActivity::class.java)
        val order = checkOrder(trains)
        // The same train is found for tomorrow.
        assertEquals("6013" to tomorrow, order.train!!.num to SimpleDateFormat("dd.MM.yyyy").format(order.date!!))
        assertEquals(listOf("ЕГОРОВ", "ЕГОРОВА"), order.passengers.map { it.lastName })
        // The train list closes itself once the order check is open.
        assertTrue(trains.isFinishing)
    }

    @Test
    fun repeatOnChosenDateButNotOfBenefitOrder() {
        val main = history { hash ->
            buyN6(hash, "6015", passenger("ЖУКОВ ИЛЬЯ ИЛЬИЧ"))
            // A zero-cost benefit order (type 3, benefit 22) placed through zero_n6.
            buyN6(hash, "6017", passenger("ЖУКОВА НИНА ИЛЬИНИЧНА", type = "3", lgota = "22"), action = "zero_n6")
        }
        val rows = main.history(2)
        // Opens the repeat choices on each row.
        rows.forEach { tap(it.findViewById(R.id.buttonRepeat)) }
        // The benefit row refuses an automatic repeat.
        assertToast("Автоматический повтор покупки со льготным билетом невозможен. Попробуйте оформить билет в ручном режиме.") { tap(rows[1].findViewById(R.id.btnToday)) }
        tap(rows[0].findViewById(R.id.btnDate))
        var trains = next(main, TrainListActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog() is DatePickerDialog }
        ShadowDialog.getLatestDialog().cancel()
        // Cancelling the date picker closes the train list.
        waitUntil { trains.isFinishing }
        tap(rows[0].findViewById(R.id.btnDate))
        trains = next(main, TrainListActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // the list is headed by the picked date
        waitUntil { (trains.findViewById<RecyclerView>(R.id.routesRecyclerView).adapter as RoutesAdapter).selDate.getShortDateToString() == day.time.getShortDateToString() }
        val order = checkOrder(trains)
        // The order check gets the same train on the picked date.
        assertEquals("6015" to SimpleDateFormat("dd.MM.yyyy").format(day.time), order.train!!.num to SimpleDateFormat("dd.MM.yyyy").format(order.date!!))
    }
}
