package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.route.StationModel

/** Steps of the search and purchase screens shared by the search and purchase tests. */
abstract class TicketSteps : AppTest() {

    fun tab(main: Activity, nav: Int): Fragment {
        // Runs pending main-thread work so committed fragment transactions have been applied
        // before the lookup.
        idle()
        // Fragments are tagged with their navigation index as text; !! fails if that tab was never
        // added.
        return (main as MainActivity).supportFragmentManager.findFragmentByTag("$nav")!!
    }

    /** Types the name into the station field and taps the one station the type-ahead offers. */
    fun pick(field: AutoCompleteTextView, name: String) {
        field.requestFocus()
        field.setText(name)
        // Waits until the type-ahead offers exactly one station whose name matches, ignoring case.
        waitUntil { field.adapter.count == 1 && (field.adapter.getItem(0) as StationModel).name.equals(name, true) }
        field.showDropDown()
        // The popup's list is reachable only through AutoCompleteTextView's private field.
        val list = (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field)
            as android.widget.ListPopupWindow).listView!!
        // The popup is measured and laid out by hand; without a layout the list has no child at
        // index 0 to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        list.performItemClick(list.getChildAt(0), 0, list.adapter.getItemId(0))
        idle()
    }

    /** The rows of the train list below its header, once loaded. */
    fun rows(root: View): List<View> {
        val list = root.findViewById<RecyclerView>(R.id.routesRecyclerView)
        // The loading panel must be hidden and the adapter set before rows are read.
        waitUntil { root.findViewById<View>(R.id.load_Lay).visibility != View.VISIBLE && list.adapter != null }
        // Drops the header row.
        return list.children().drop(1)
    }

    /** Route tab of [main]: both stations, tomorrow; the rows found. */
    fun searchTomorrow(main: Activity, from: String, to: String): List<View> {
        val route = tab(main, 0).requireView()
        tap(route.findViewById(R.id.tomorrowTextSelect))
        pick(route.findViewById(R.id.startPointMultiText), from)
        pick(route.findViewById(R.id.endPointMultiText), to)
        return rows(route)
    }

    /** All item views, laid out on a tall screen. */
    fun RecyclerView.children(): List<View> {
        // An exact height of 100000 lets RecyclerView create a view for every item, not only for
        // those that fit on a normal screen.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 100000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Fills a passenger card's name and document. */
    fun fill(card: View, lastName: String, firstName: String, serial: String = "4510", number: String = "123456") {
        card.findViewById<EditText>(R.id.lastName).setText(lastName)
        card.findViewById<EditText>(R.id.firstName).setText(firstName)
        card.findViewById<EditText>(R.id.docSerial).setText(serial)
        card.findViewById<EditText>(R.id.docNumber).setText(number)
    }

    fun cards(passengers: Activity): List<View> =
        passengers.findViewById<ViewGroup>(R.id.passengersLayout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** The texts of the snackbars shown on [activity]. */
    fun snacks(activity: Activity): List<String> {
        idle()
        val found = ArrayList<String>()
        // Snackbars are found by their text id anywhere in the window's view tree.
        fun walk(v: View) {
            if (v.id == R.id.snackbar_text) found.add((v as TextView).text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return found
    }

    /**
     * The payment page [check] opened: the stand-in's page answers at once with a redirect to its success or error
     * address, which the WebView would then start loading; the result goes back to [check].
     */
    fun payOnPage(check: Activity) {
        val web = next(check, WebPaymentActivity::class.java)
        // The page is fetched directly because Robolectric's WebView loads nothing.
        val page = URL(shadowOf(web.webView).lastLoadedUrl).readText()
        // Takes the redirect target from url= up to the closing quote; !! fails if the page has no
        // redirect.
        val target = Regex("url=([^\"]+)\"").find(page)!!.groupValues[1]
        // Reports the redirect target as a page start; the screen must finish on it.
        shadowOf(web.webView).webViewClient.onPageStarted(web.webView, target, null)
        assertTrue(web.isFinishing)
        // Hands the payment screen's result back to [check] by hand, since Robolectric does not
        // deliver it.
        shadowOf(check).receiveResult(web.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        idle()
    }
}
