/*
 * Checks that every bottom-bar tab of the main screen shows its own fragment and title.
 * openEachTab taps each tab and checks it, and both tests reuse it, once on a fresh screen and
 * once more after the activity is recreated.
 */
package ru.caltanex.crim.presentation.view

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.R

class MainActivityTest : AppTest() {

    private fun openEachTab(main: MainActivity) {
        // Titles are indexed by tab.value, so their order must match the Navigate values, and a
        // value above four would fail here.
        val titles = listOf(R.string.route_page, R.string.time_table_page, R.string.history_page, R.string.settings_page, R.string.barcode_list_page)
        for (tab in Navigate.values().reversed()) {
            tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(tab.value))
            assertEquals(main.getString(titles[tab.value]), main.title)
            // The fragment is looked up by a tag that is the tab's value as text; !! fails the
            // test if none was added.
            assertTrue(main.supportFragmentManager.findFragmentByTag("${tab.value}")!!.isVisible)
        }
    }

    @Test
    fun eachTabOpensItsScreen() = openEachTab(chooseRegion())

    @Test
    fun tabsStillOpenAfterTheScreenIsRecreated() {
        val screen = Robolectric.buildActivity(MainActivity::class.java, chooseRegion().intent).setup()
        openEachTab(screen.get())
        // recreate() rebuilds the activity, so the second pass checks that the tabs still work
        // afterwards.
        openEachTab(screen.recreate().get())
    }
}
