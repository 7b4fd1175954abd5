package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.R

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
        assertEquals(12, rows.size)
        assertEquals(listOf("05:26", "07:26", "08:16"), rows.take(3).map { it.text(R.id.depTime) })
        assertEquals("0 ч. 28 мин.", rows[0].text(R.id.duration))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.buy).visibility)

        // the swap button searches the other way round
        tap(route.view!!.findViewById(R.id.switchStations))
        val list = route.view!!.findViewById<RecyclerView>(R.id.routesRecyclerView)
        waitUntil { list.children().getOrNull(1)?.text(R.id.stationStart) == "Конечная" }

        main.finish()
        main = start(MainActivity::class.java, main.intent)
        val restored = tab(main, 0).view!!
        // the app shows station names in capitals
        assertEquals("СЕВЕРНАЯ", restored.text(R.id.startPointMultiText))
        assertEquals("ОЗЕРНАЯ", restored.text(R.id.endPointMultiText))
        // today's trains that have already left are not listed; those still to leave count down
        val left = rows(restored)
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
        assertTrue(comfort.findViewById<View>(R.id.tariffsLay).text(R.id.full).contains("229"))
        tap(comfort)

        val detail = next(main, RouteDetailActivity::class.java)
        val stops = detail.findViewById<android.widget.LinearLayout>(R.id.routeDetailLayout)
        waitUntil { stops.childCount == 6 }
        assertEquals(listOf("ЦЕНТРАЛЬНЫЙ ВОКЗАЛ", "СЕВЕРНАЯ", "ЛЕСНАЯ", "ОЗЕРНАЯ", "КОНЕЧНАЯ"),
            (1..5).map { stops.getChildAt(it).text(R.id.labelSt) })
        assertEquals(R.drawable.checked_route_starting_point,
            shadowOf(stops.getChildAt(1).findViewById<android.widget.ImageView>(R.id.imgRoute).drawable).createdFromResId)
        assertEquals(R.drawable.bottom_checked_intermediate_point,
            shadowOf(stops.getChildAt(3).findViewById<android.widget.ImageView>(R.id.imgRoute).drawable).createdFromResId)
        waitUntil { stops.getChildAt(0).text(R.id.textViewCoastInfo).startsWith("1 класс: ") }
        assertEquals(4, stops.getChildAt(0).text(R.id.textViewCoastInfo).trim().lines().size)
        tap(stops.getChildAt(0).findViewById(R.id.buy))
        next(detail, OrderParamActivity::class.java)
    }

    @Test
    fun timetableListsDeparturesAndOpensDetailOrOrder() {
        val main = chooseRegion()
        tap(main.findViewById<android.view.ViewGroup>(R.id.bottom_bar).getChildAt(1))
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
        next(main, RouteDetailActivity::class.java)
        tap(rows[1].findViewById(R.id.buttonBuy))
        val params = next(main, OrderParamActivity::class.java)
        // the destination is chosen on the order screen, from the train's other stops
        val spinner = params.findViewById<android.widget.Spinner>(R.id.stationSpinner)
        waitUntil { spinner.adapter.count == 4 }
        spinner.setSelection(3)
        tap(params.findViewById(R.id.nextInputActivityButton))
        val passengers = next(params, InputPassengersActivity::class.java)
        assertEquals("КОНЕЧНАЯ", passengers.intent.getParcelableExtra<ru.caltanex.crim.data.model.order.OrderModel>("Order")!!.stationTo!!.name)
    }

    @Test
    fun pastDeparturesAreNotClickable() {
        val main = chooseRegion()
        tap(main.findViewById<android.view.ViewGroup>(R.id.bottom_bar).getChildAt(1))
        val table = tab(main, 1)
        pick(table.view!!.findViewById(R.id.startPointMultiText), "Центральный вокзал")
        val first = rows(table.view!!).first()
        // the first departure of the day, 05:10, has left unless the test runs before it
        if (first.text(R.id.depTime) == "05:10" && java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) >= 6) {
            assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.buttonBuy).visibility)
            tap(first)
            idle()
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun routeDetailOfUnknownTrainReportsLoadError() {
        val main = chooseRegion()
        val order = ru.caltanex.crim.data.model.order.OrderModel().apply {
            train = ru.caltanex.crim.data.model.route.TrainModel(null, "404", "404", "Нет", "1", "0", "10:00", "11:00",
                null, "0", "0", "", "", null, null, null, null)
            date = java.util.Date()
            stationFrom = ru.caltanex.crim.data.model.route.StationModel("Северная", "2000002", null, null, null, null, null)
            stationTo = ru.caltanex.crim.data.model.route.StationModel("Лесная", "2000003", null, null, null, null, null)
        }
        RouteDetailActivity.newInstance(main, order)
        val detail = next(main, RouteDetailActivity::class.java)
        waitUntil { detail.findViewById<View>(R.id.layRepeat).visibility == View.VISIBLE }
        assertEquals("Ошибка загрузки деталей маршрута", ShadowToast.getTextOfLatestToast())
    }

}
