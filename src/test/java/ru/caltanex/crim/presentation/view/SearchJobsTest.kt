package ru.caltanex.crim.presentation.view

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.order.OrderModel

/** Issue 6: train search, fares, timetable and route detail, from the route tab of the main screen. */
class SearchJobsTest : TicketSteps() {

    @Test
    fun searchListsTrainsToLeaveAndRestoresLastRoute() {
        var main = chooseRegion()
        val route = tab(main, 0)
        pick(route.view!!.findViewById(R.id.startPointMultiText), "Северная")
        tap(route.view!!.findViewById(R.id.tomorrowTextSelect))
        pick(route.view!!.findViewById(R.id.endPointMultiText), "Озерная")
        val rows = rows(route.view!!)
        // every train from Северная to Озерная runs tomorrow: 10 suburban and 2 comfort trains, by time
        val deps = rows.map { it.text(R.id.depTime) }
        // The search runs once both stations are set, with the date chosen beforehand.
        assertEquals(12, deps.size)
        assertEquals(listOf("05:26", "07:26", "08:16"), deps.take(3))
        assertEquals("0 ч. 28 мин.", rows[0].text(R.id.duration))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.buy).visibility)

        // the swap button searches the other way round
        tap(route.view!!.findViewById(R.id.switchStations))
        val list = route.view!!.findViewById<RecyclerView>(R.id.routesRecyclerView)
        waitUntil { list.children().getOrNull(1)?.text(R.id.stationStart) == "Конечная" }

        // a later date is picked within the carrier's depth of sales: from the day after tomorrow to 30 days on
        tap(route.view!!.findViewById(R.id.afterTomorrowTextSelect))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // 86 400 000 ms is one day; from the day after tomorrow to day 30 is 30 − 2 = 28 days.
        assertEquals(28, (picker.datePicker.maxDate - picker.datePicker.minDate) / 86_400_000)
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 30) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The date is formatted in the default locale, as the screen shows it.
        waitUntil { list.children()[0].text(R.id.date) == SimpleDateFormat("dd MMMM").format(day.time) && list.childCount == 13 }

        // A new screen is started rather than recreated, so the route must come from storage, not
        // from saved state.
        main.finish()
        main = start(MainActivity::class.java, main.intent)
        val restored = tab(main, 0).view!!
        // the app shows station names in capitals
        assertEquals("СЕВЕРНАЯ", restored.text(R.id.startPointMultiText))
        assertEquals("ОЗЕРНАЯ", restored.text(R.id.endPointMultiText))
        // today's trains that have already left are not listed; those still to leave count down
        val left = rows(restored)
        val now = SimpleDateFormat("HH:mm").format(Date())
        // Zero-padded 24-hour times compare correctly as strings; a train leaving at exactly now
        // is not listed. The restored search is for today, with the same timetable as tomorrow.
        assertEquals(deps.filter { it > now }, left.map { it.text(R.id.depTime) })
        left.forEach { assertTrue(it.text(R.id.timeLeft).matches(Regex("Через \\d+ ч\\. \\d+ мин\\."))) }
    }

    @Test
    fun faresOpenRouteDetailWithSegmentAndClassPrices() {
        val main = chooseRegion()
        assertEquals(13, searchTomorrow(main, "Центральный вокзал", "Лесная").size)
        val route = tab(main, 0)
        shadowOf(main).clickMenuItem(R.id.tariffs)
        val list = route.view!!.findViewById<RecyclerView>(R.id.routesRecyclerView)
        waitUntil { list.adapter?.itemCount == 15 }
        // the comfort train 7001 has prices per class and seat type: full fare 20 + 3.50 × 27 km, ×2 in class 1
        val comfort = list.children().drop(2).first { it.text(R.id.number) == "7001" }
        // 20 + 3.50 × 27 = 114.50, doubled to 229 for class 1.
        assertTrue(comfort.findViewById<View>(R.id.tariffsLay).text(R.id.full).contains("229"))
        tap(comfort)

        val detail = next(main, RouteDetailActivity::class.java)
        val stops = detail.findViewById<LinearLayout>(R.id.routeDetailLayout)
        // Child 0 holds the prices and the buy button, and children 1 to 5 are the stops.
        waitUntil { stops.childCount == 6 }
        assertEquals(listOf("ЦЕНТРАЛЬНЫЙ ВОКЗАЛ", "СЕВЕРНАЯ", "ЛЕСНАЯ", "ОЗЕРНАЯ", "КОНЕЧНАЯ"),
            (1..5).map { stops.getChildAt(it).text(R.id.labelSt) })
        // Child 1 is the boarding station and child 3 is Лесная, the searched destination.
        assertEquals(R.drawable.checked_route_starting_point,
            shadowOf(stops.getChildAt(1).findViewById<ImageView>(R.id.imgRoute).drawable).createdFromResId)
        assertEquals(R.drawable.bottom_checked_intermediate_point,
            shadowOf(stops.getChildAt(3).findViewById<ImageView>(R.id.imgRoute).drawable).createdFromResId)
        waitUntil { stops.getChildAt(0).text(R.id.textViewCoastInfo).startsWith("1 класс: ") }
        // Four lines, one per class and seat-type price.
        assertEquals(4, stops.getChildAt(0).text(R.id.textViewCoastInfo).trim().lines().size)
        tap(stops.getChildAt(0).findViewById(R.id.buy))
        next(detail, OrderParamActivity::class.java)
    }

    @Test
    fun timetableListsDeparturesAndOpensDetailOrOrder() {
        val main = chooseRegion()
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(1))
        val table = tab(main, 1)
        tap(table.view!!.findViewById(R.id.tomorrowTextSelect))
        // the chosen date chip shows the second selector drawable
        assertEquals(R.drawable.bg_date_selector1,
            shadowOf(table.view!!.findViewById<View>(R.id.tomorrowTextSelect).background).createdFromResId)
        pick(table.view!!.findViewById(R.id.startPointMultiText), "Лесная")
        val rows = rows(table.view!!)
        // 10 suburban trains each way and 4 comfort trains leave Лесная; 8001 ends there
        assertEquals(24, rows.size)
        // by time of day: the last train of the day reaches Лесная after midnight
        assertEquals(listOf("00:11", "05:40", "06:11"), rows.take(3).map { it.text(R.id.depTime) })
        tap(rows[1])
        val detail = next(main, RouteDetailActivity::class.java).findViewById<ViewGroup>(R.id.routeDetailLayout)
        // a suburban train has one price, here to the end of its route: 20 + 3.50 × 28 km
        waitUntil { detail.getChildAt(0).text(R.id.textViewCoastInfo) == "118.00 ₽" }
        tap(rows[1].findViewById(R.id.buttonBuy))
        val params = next(main, OrderParamActivity::class.java)
        // the destination is chosen on the order screen, from the train's other stops
        val spinner = params.findViewById<Spinner>(R.id.stationSpinner)
        // The stations list is loaded from the server; index 3 is КОНЕЧНАЯ, as the order checks
        // below.
        waitUntil { spinner.adapter.count == 4 }
        spinner.setSelection(3)
        tap(params.findViewById(R.id.nextInputActivityButton))
        val passengers = next(params, InputPassengersActivity::class.java)
        assertEquals("КОНЕЧНАЯ", passengers.intent.getParcelableExtra<OrderModel>("Order")!!.stationTo!!.name)

        // without the train's stops no destination can be chosen
        System.setProperty("crim.server", "http://127.0.0.1:1/")
        tap(rows[1].findViewById(R.id.buttonBuy))
        val offline = next(main, OrderParamActivity::class.java)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Ошибка загрузки доступных станций" }
        tap(offline.findViewById(R.id.nextInputActivityButton))
        assertEquals("Выберите конечную станцию", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pastDeparturesAreNotClickable() {
        val main = chooseRegion()
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(1))
        val table = tab(main, 1)
        pick(table.view!!.findViewById(R.id.startPointMultiText), "Центральный вокзал")
        // today's departures before now (none if the test runs before the first train) offer nothing
        val now = SimpleDateFormat("HH:mm").format(Date())
        // Zero-padded times compare as strings; with no past rows the loop does nothing and only
        // the final check applies.
        rows(table.view!!).filter { it.text(R.id.depTime) < now }.forEach {
            assertEquals(View.INVISIBLE, it.findViewById<View>(R.id.buttonBuy).visibility)
            tap(it)
        }
        idle()
        // Neither a tap on a past row nor its hidden buy button may start a screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun routeDetailReportsLoadError() {
        val main = chooseRegion()
        val rows = searchTomorrow(main, "Северная", "Лесная")
        // The server is cut off only after the search, so only the detail load fails.
        System.setProperty("crim.server", "http://127.0.0.1:1/")
        tap(rows[0])
        val detail = next(main, RouteDetailActivity::class.java)
        // The retry layout appears when the detail cannot load.
        waitUntil { detail.findViewById<View>(R.id.layRepeat).visibility == View.VISIBLE }
        assertEquals("Ошибка загрузки деталей маршрута", ShadowToast.getTextOfLatestToast())
    }
}
