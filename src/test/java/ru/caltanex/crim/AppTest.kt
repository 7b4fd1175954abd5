package ru.caltanex.crim

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.presentation.view.LicenseActivity
import ru.caltanex.crim.presentation.view.LogInActivity
import ru.caltanex.crim.presentation.view.MainActivity
import ru.caltanex.crim.presentation.view.Navigate
import ru.caltanex.crim.presentation.view.RegionsListActivity
import ru.caltanex.crim.presentation.view.SignInActivity
import ru.caltanex.crim.presentation.view.StartActivity
import ru.caltanex.crim.presentation.view.adapters.RegionAdapter
import standin.server.StandInServer
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * Base of the tests that drive the app's screens: Robolectric is the phone, and the app talks to the
 * stand-in server on loopback. Each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * One server for every test in the run, started lazily on the first freshInstall.
     */
    companion object {
        val server = StandInServer()
        private val url by lazy { server.start() }
    }

    @Before
    fun freshInstall() {
        System.setProperty("crim.server", url)
        // The app keeps its settings in static fields, which outlive a Robolectric test.
        AppPreferences::class.java.getDeclaredField("appPreferences").apply { isAccessible = true }.set(null, null)
        AppPreferences.firstLaunch = true
        AppPreferences.ppk = null
        AppPreferences.benefits = ArrayList()
        AppPreferences.categories = ArrayList()
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper until [done] holds, while the app's io threads talk to the server. */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        // The timeout is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // Each pass runs 10 ms of main-looper time, then sleeps 10 ms of real time so the io
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // Runs whatever the last pass left queued before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens [cls]; as on a phone, its first frame (action bar, menu) is drawn before answers to its requests come in. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        val drawn = CountDownLatch(1)
        val main = Looper.getMainLooper().thread
        // Every Rx task run off the main thread waits for the latch until setup has drawn the
        // activity. Main-thread tasks run at once, since waiting there would block the setup they
        // wait for.
        RxJavaPlugins.setScheduleHandler { r -> Runnable { if (Thread.currentThread() != main) drawn.await(); r.run() } }
        try {
            // 100 ms of looper time lets the first frame's posted work run.
            return Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        } finally {
            // The handler is removed before the latch opens, so tasks scheduled later run straight
            // away. It sits in finally so a failing setup never leaves io threads waiting.
            RxJavaPlugins.setScheduleHandler(null)
            drawn.countDown()
        }
    }

    /** Waits for [from] to start an activity of [cls] and opens it as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in intent on the first
        // non-null read.
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        // Fails if the screen started some other activity.
        check(intent!!.component!!.className == cls.name) { "started ${intent!!.component}, not $cls" }
        return start(cls, intent!!)
    }

    /** Clicks [view] a second after the last click, as the app's clickWithDebounce drops quicker ones. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // performClick returns false when the view has no click listener.
        check(view.performClick()) { "nothing to click" }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the view of [activity] that shows [text] (a button, an action bar item). */
    fun tapText(activity: Activity, text: String) {
        // Depth-first search in child order; the first matching TextView wins, and null means no
        // match.
        fun View.find(): View? = if (this is TextView && this.text.toString() == text) this
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
        tap(checkNotNull(activity.window.decorView.find()) { "no \"$text\" on screen" })
    }

    /** Taps the row of the region [title] in the region list once it has loaded. */
    fun tapRegion(regions: RegionsListActivity, title: String) {
        val list = regions.findViewById<RecyclerView>(R.id.regionRecyclerView)
        // Waits for laid-out rows as well as data, because findViewHolderForAdapterPosition gives
        // null for a row not yet laid out.
        waitUntil { (list.adapter as? RegionAdapter)?.items?.any { it.title == title } == true && list.childCount > 0 }
        tap(list.findViewHolderForAdapterPosition((list.adapter as RegionAdapter).items.indexOfFirst { it.title == title })!!.itemView)
    }

    /** First launch as a user runs it: client key, licence accepted, region [title] chosen; returns the main screen. */
    fun chooseRegion(title: String = "Центральная область"): MainActivity {
        // Start screen, then licence; after accepting, the start screen again, then the region
        // list, then the main screen.
        val licence = next(start(StartActivity::class.java), LicenseActivity::class.java)
        tapText(licence, "Принимаю")
        val regions = next(next(licence, StartActivity::class.java), RegionsListActivity::class.java)
        tapRegion(regions, title)
        return next(regions, MainActivity::class.java)
    }

    /** Opens the settings tab of [main]; returns its view. */
    fun settings(main: MainActivity): View {
        // Tabs are found by child index and fragments by tag, both taken from
        // Navigate.SETTINGS_FRAGMENT.value.
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.SETTINGS_FRAGMENT.value))
        waitUntil { main.supportFragmentManager.findFragmentByTag("${Navigate.SETTINGS_FRAGMENT.value}")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("${Navigate.SETTINGS_FRAGMENT.value}")!!.requireView()
    }

    /** Taps [button] on the settings tab of [main]; returns the screen of [cls] it opens. */
    fun <T : Activity> fromSettings(main: MainActivity, button: Int, cls: Class<T>): T {
        tap(settings(main).findViewById(button))
        // The settings fragment starts activities through main, so the intent is read from main.
        return next(main, cls)
    }

    /** Types each text into the field of [activity] with that id. */
    fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }

    /** Runs [action] and checks that the toast it brings is [text]. */
    fun assertToast(text: String, action: () -> Unit) {
        // Cleared so a toast from an earlier step is not taken for this one.
        ShadowToast.reset()
        action()
        // The first toast to appear after action is the one compared.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** Logs in from the settings tab of [main] through LogInActivity (default: the stand-in's seeded user); returns the main screen reopened on that tab. */
    fun logIn(email: String = "ivanov@example.ru", password: String = "secret1", main: MainActivity = chooseRegion()): MainActivity {
        val login = fromSettings(main, R.id.showLogInActivity, LogInActivity::class.java)
        type(login, R.id.emailEditText to email, R.id.passEditText to password)
        tap(login.findViewById(R.id.logInButton))
        return next(login, MainActivity::class.java)
    }

    /** Registers a new account [email] (default: a new address; ПЕТРОВ ПЕТР ПЕТРОВИЧ, +7 903 111-22-33) from the settings tab of [main] with the e-mailed code; returns the main screen reopened on that tab, logged in. */
    fun register(email: String = "user${System.nanoTime()}@example.ru", main: MainActivity = chooseRegion()): MainActivity {
        val sign = fromSettings(main, R.id.showSignInActivity, SignInActivity::class.java)
        type(sign, R.id.emailEditText to email, R.id.phoneEditText to "79031112233", R.id.surnameEditText to "ПЕТРОВ", R.id.nameEditText to "ПЕТР",
            R.id.patronymicEditText to "ПЕТРОВИЧ", R.id.passEditText to "passw0rd", R.id.confirmPassEditText to "passw0rd")
        tap(sign.findViewById(R.id.getRegCodeButton))
        // The code field appears only after the server has sent the code.
        waitUntil { sign.findViewById<View>(R.id.SignInLayout).visibility == View.VISIBLE }
        // The code is read from the server's record for that address; the !! fails if none was
        // sent.
        type(sign, R.id.emailKeyEditText to server.lastCode(email)!!)
        tap(sign.findViewById(R.id.signInButton))
        return next(sign, MainActivity::class.java)
    }
}
