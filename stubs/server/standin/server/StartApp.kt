// Runs the app on Robolectric against the stand-in server, from a first launch to a train search, printing each screen's texts.
package standin.server

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.R
import ru.caltanex.crim.presentation.view.LicenseActivity
import ru.caltanex.crim.presentation.view.MainActivity
import ru.caltanex.crim.presentation.view.RegionsListActivity
import ru.caltanex.crim.presentation.view.StartActivity
import ru.caltanex.crim.presentation.view.TicketSteps

/** Not a test: `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` (see README). */
class StartApp : TicketSteps() {

    private fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().replace('\n', ' '))
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return texts
    }

    private fun show(screen: String, activity: Activity) {
        println("\n== $screen ==\n" + texts(activity.window.decorView).joinToString("\n") +
            (ShadowToast.getTextOfLatestToast()?.let { "\n[toast] $it" } ?: ""))
        ShadowToast.reset()
    }

    @Test
    fun firstLaunchToTrainSearch() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val splash = start(StartActivity::class.java)
        show("Start (first launch)", splash)
        val licence = next(splash, LicenseActivity::class.java)
        show("Licence", licence)
        tapText(licence, "Принимаю")
        val regions = next(next(licence, StartActivity::class.java), RegionsListActivity::class.java)
        waitUntil { regions.findViewById<ViewGroup>(R.id.regionRecyclerView).childCount > 0 }
        show("Regions", regions)
        tapRegion(regions, "Центральная область")
        val main = next(regions, MainActivity::class.java)
        show("Main: route tab", main)
        val rows = searchTomorrow(main, "Северная", "Озерная")
        println("\n== Main: trains Северная - Озерная, tomorrow ==\n" + rows.joinToString("\n") { texts(it).joinToString("  ") })
    }
}
