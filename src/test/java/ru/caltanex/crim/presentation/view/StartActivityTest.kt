/*
 * Robolectric tests of the app's start-up flow. On first launch the app gets a client key and then
 * shows the licence. Once a region is chosen, MainActivity opens on the route tab. Region choice
 * can also be changed later from settings. A warm start after a simulated process restart is
 * covered too. serverDown hands out a free loopback port with nothing listening on it. Tests that
 * need a failure start a StandInServer on that same port afterwards, so the app's retry reaches it
 * without changing its address.
 */
package ru.caltanex.crim.presentation.view

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.R
import ru.caltanex.crim.presentation.base.KrimApp
import ru.caltanex.crim.presentation.view.adapters.RegionAdapter
import standin.server.StandInServer

class StartActivityTest : AppTest() {

    @Test
    fun firstLaunchGetsClientKeyAndOpensLicence() {
        val start = start(StartActivity::class.java)
        next(start, LicenseActivity::class.java)
        // The key held in memory must equal the one saved under "key_client", so the key reaches
        // persistent storage as well as the static field.
        assertEquals(AppPreferences.keyClient, AppPreferences.getInstance(start)!!.getData("key_client", String))
        // Checking for a non-blank value rules out both sides agreeing only because no key
        // arrived.
        assert(AppPreferences.keyClient.isNotBlank())
    }

    /** Points the app at a loopback port where no server answers yet; returns the port. */
    private fun serverDown() = ServerSocket(0).use { it.localPort }.also { System.setProperty("crim.server", "http://127.0.0.1:$it/") }

    @Test
    fun failedKeyRequestShowsRetryPanelWhoseButtonTriesAgain() {
        // Nothing listens on this port yet, so the first key request fails and the retry panel
        // should appear.
        val port = serverDown()
        val start = start(StartActivity::class.java)
        val panel = start.findViewById<View>(R.id.layRepeat)
        waitUntil { panel.visibility == View.VISIBLE }
        // The server starts on the port the app already points at, so tapping retry succeeds
        // without any new configuration.
        val server = StandInServer().apply { start(port) }
        tap(panel.findViewById(R.id.repeatButton))
        next(start, LicenseActivity::class.java)
        server.shutdown()
    }

    @Test
    fun licenceAndRegionChoiceOpenRouteTabWithRegionStored() {
        val main = chooseRegion("Приморский край")
        assertEquals("Выбран регион: Приморский край", ShadowToast.getTextOfLatestToast())
        assertEquals(main.getString(R.string.route_page), main.title)
        val prefs = AppPreferences.getInstance(main)!!
        // Worked values: choosing Приморский край stores ppk_id "200", the region name and
        // regionId "2". Each is read back as a String.
        assertEquals(listOf("200", "Приморский край", "2"), listOf("ppk_id", "region", "regionId").map { prefs.getData(it, String) })
        assert(LGOTS.contains("Полный") && AppPreferences.ppk!!.id == "200")
    }

    @Test
    fun searchFiltersRegionList() {
        val regions = start(RegionsListActivity::class.java)
        val list = regions.findViewById<RecyclerView>(R.id.regionRecyclerView)
        // More than one item means the server's regions have arrived, so the filter below has
        // something to narrow.
        waitUntil { list.adapter!!.itemCount > 1 }
        val search = shadowOf(regions).optionsMenu.findItem(R.id.region_search).actionView as SearchView
        // Lowercase "примор" still matches "Приморский край", so the filter ignores case. Passing
        // false filters without submitting.
        search.setQuery("примор", false)
        assertEquals(listOf("Приморский край"), (list.adapter as RegionAdapter).items.map { it.title })
        // An empty query restores the full list.
        search.setQuery("", false)
        assert(list.adapter!!.itemCount > 1)
    }

    @Test
    fun failingRegionStepsEndInRetryPanelWhoseButtonTriesAgain() {
        val port = serverDown()
        // The server is up only while the list loads. Shutting it down afterwards makes only the
        // region choice fail.
        var server = StandInServer().apply { start(port) }
        val regions = start(RegionsListActivity::class.java)
        val list = regions.findViewById<RecyclerView>(R.id.regionRecyclerView)
        waitUntil { list.adapter!!.itemCount > 1 }
        server.shutdown()
        tapRegion(regions, "Центральная область")
        val panel = regions.findViewById<View>(R.id.repeat_Lay)
        waitUntil { panel.visibility == View.VISIBLE }
        assertEquals("Ошибка выбора региона", ShadowToast.getTextOfLatestToast())
        // The server restarts on the same port so the retry reaches it.
        server = StandInServer().apply { start(port) }
        tap(panel.findViewById(R.id.repeatButton))
        next(regions, MainActivity::class.java)
        // Центральная область maps to ppk id "100", which shows the retried choice is the one
        // stored.
        assertEquals("100", AppPreferences.ppkId)
        server.shutdown()
    }

    @Test
    fun settingsChangeRegionMarksCurrentAndSwitches() {
        val main = chooseRegion()
        // The settings tab is located by the enum's value used as the bottom bar child index.
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.SETTINGS_FRAGMENT.value))
        tap(main.findViewById(R.id.showChangeRegionActivity))
        val regions = next(main, RegionsListActivity::class.java)
        val list = regions.findViewById<RecyclerView>(R.id.regionRecyclerView)
        waitUntil { list.childCount > 1 }
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.labelRegion).text.toString() }
        // The current region comes first and carries the "(текущий)" suffix. This shows the
        // default chooseRegion picks Центральная область.
        assertEquals(listOf("Центральная область (текущий)", "Приморский край"), rows)
        tapRegion(regions, "Приморский край")
        next(regions, MainActivity::class.java)
        assertEquals("200", AppPreferences.ppkId)
    }

    /** A new process: the app's static settings are gone, the files stay. */
    private fun restart() {
        // freshInstall clears the static state, and onCreate runs the application start-up again
        // over the files left behind.
        freshInstall()
        (RuntimeEnvironment.getApplication() as KrimApp).onCreate()
    }

    @Test
    fun warmStartReloadsChosenRegionAndShowsTransitionMessageUntilLogged() {
        chooseRegion("Приморский край")
        restart()
        val start = start(StartActivity::class.java)
        // After the restart, StartActivity reloads the stored region and first shows the "Новые
        // правила" dialog.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Новые правила", shadowOf(dialog).title)
        // The box is checked before confirming. The second start relies on this to skip the
        // dialog.
        dialog.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        next(start, MainActivity::class.java)
        assertEquals("200", AppPreferences.ppk!!.id)
        restart()
        // The shadow's latest dialog is cleared, so a null afterwards proves no new dialog was
        // shown.
        ShadowAlertDialog.reset()
        next(start(StartActivity::class.java), MainActivity::class.java)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun storedRegionWithoutStoredCarrierIsChosenAgain() {
        val prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication())!!
        prefs.saveData("key_client", "kc-stored")
        prefs.saveData("ppk_id", "200")
        restart()
        // A stored key and ppk_id with no stored carrier send start-up to the region list. That
        // list then reaches MainActivity by itself, without any tap.
        val regions = next(start(StartActivity::class.java), RegionsListActivity::class.java)
        next(regions, MainActivity::class.java)
        // The stored ppk_id "200" is resolved back to Приморский край.
        assertEquals("Выбран регион: Приморский край", ShadowToast.getTextOfLatestToast())
    }
}
