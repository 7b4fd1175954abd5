package ru.caltanex.crim

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * Base of the tests that drive the app's screens: Robolectric is the phone, and the app talks to the
 * stand-in server on loopback. Each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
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
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits for [from] to start an activity of [cls] and opens it as the system would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        check(intent!!.component!!.className == cls.name) { "started ${intent!!.component}, not $cls" }
        return start(cls, intent!!)
    }
}
