/*
 * Hosts five tab fragments behind a bottom bar, each created once with the activity and then kept
 * for its lifetime. A Navigate value is both the bar's tab id and the tag under which that
 * fragment is added. Switching tabs hides the active fragment and shows the chosen one instead of
 * replacing it, so each tab keeps its state. The start tab comes from the KEY_NAVIGATE extra.
 * Activity results are queued in onActivityResult and handled in onResume, where a chosen
 * favourite route is written to preferences and the route tab is shown.
 */
package ru.caltanex.crim.presentation.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.presentation.view.extensions.BarMenuItem

class MainActivity : AppCompatActivity() {

    lateinit var appPreferences: AppPreferences
    private val routeFragment = RouteFragment()
    private val historyFragment = HistoryFragment()
    private val settingsFragment = SettingsFragment()
    private val barcodeListFragment = BarcodeListFragment()
    private val timeTableFragment = TimeTableFragment()
    /**
     * This is the fragment showFragment hides before showing the next one, and it is updated after
     * every switch.
     */
    private var activeFragment: Fragment = routeFragment
    private val fm: FragmentManager = supportFragmentManager
    /**
     * Each entry links a fragment to its title, icon and Navigate value. Lookups use first, so a
     * tab id with no entry here throws NoSuchElementException.
     */
    private val barItems = arrayListOf(
        BarMenuItem(
            routeFragment,
            R.string.route_page,
            R.drawable.menu_icon_routes,
            Navigate.ROUTE_FRAGMENT.value
        ),
        BarMenuItem(
            timeTableFragment,
            R.string.time_table_page,
            R.drawable.menu_icon_time_table,
            Navigate.TIME_TABLE_FRAGMENT.value
        ),
        BarMenuItem(
            historyFragment,
            R.string.history_page,
            R.drawable.menu_icon_history,
            Navigate.HISTORY_FRAGMENT.value
        ),
        BarMenuItem(
            settingsFragment,
            R.string.settings_page,
            R.drawable.menu_icon_settings,
            Navigate.SETTINGS_FRAGMENT.value
        ),
        BarMenuItem(
            barcodeListFragment,
            R.string.barcode_list_page,
            R.drawable.icon_qr_stations,
            Navigate.BARCODE_LIST_FRAGMENT.value
        )
    )
    /**
     * This list holds results received in onActivityResult until the next onResume processes them.
     */
    var activityResults = ArrayList<ActivityResult>()

    /**
     * It stays true until the first onResume has shrunk the tab titles, so that restyling runs
     * once per activity instance.
     */
    var first = true

    companion object {
        /**
         * navigate must be one of the Navigate values, because checkStartTab looks it up in
         * barItems. For example, passing 3 opens the settings tab.
         */
        fun newInstance(context: Context, navigate: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(KEY_NAVIGATE, navigate)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }

        const val KEY_NAVIGATE = "key_navigate"
        /**
         * This request code marks results that onResume reads as a chosen favourite route.
         */
        const val FAV_ROUTE = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tab fragments restored after a recreation are not the ones held above, so they are
        // removed and the held ones are added in their place.
        barItems.forEach { item -> fm.findFragmentByTag(item.navigate.toString())?.let { fm.beginTransaction().remove(it).commitNow() } }
        setContentView(R.layout.activity_main)
        // The tabs must be added before checkStartTab selects one. appPreferences must be set
        // before setupNotify, whose token callback saves to it.
        setBottomBar()
        checkStartTab()
        appPreferences = AppPreferences.getInstance(this)!!

        setupNotify()
    }

    fun setupNotify() {

        // Notification channels exist only from Android O (API 26), so older versions skip this
        // step. The channel uses low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // Every launch extra, for example the data of a tapped push notification, is written to
        // the debug log.
        val extras = intent.extras
        if (extras != null) {
            for (key in extras.keySet()) {
                val value = intent.extras?.get(key)
                Log.d("caltanex.Crim", "Key: $key Value: $value")
            }
        }
        // The FCM token arrives asynchronously. On failure it is only logged, and on success it is
        // kept both in the static AppPreferences.pushToken and in saved preferences under "token".
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("caltanex.Crim", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result!!

            AppPreferences.pushToken = token

            appPreferences.saveData("token", AppPreferences.pushToken)
        })
    }

    private fun checkStartTab() {
        // This requires the intent to have extras. If KEY_NAVIGATE is absent, getInt returns 0,
        // which opens the route tab.
        val nav = intent.extras!!.getInt(KEY_NAVIGATE)
        bottom_bar.selectTab(nav, true)
        replaceFragment(barItems.first { it.navigate == nav }.fragment)
    }

    private fun setBottomBar() {
        barItems.forEach { item ->
            bottom_bar.addTab(item.barItem)
        }
        // The listener gets the selected tab id and finds the fragment whose Navigate value
        // matches it.
        bottom_bar.setOnSelectListener {
            val fragment: Fragment = barItems.first { barItem ->
                it == barItem.navigate
            }.fragment
            replaceFragment(fragment)
        }
    }

    /**
     * The fragment's class gives its Navigate value, which sets both the title and the tag. For
     * example, settingsFragment maps to 3, so the title becomes settings_page and the tag is "3".
     */
    private fun replaceFragment(fragment: Fragment) {
        val navigate: Int = when (fragment) {
            is RouteFragment -> Navigate.ROUTE_FRAGMENT.value
            is TimeTableFragment -> Navigate.TIME_TABLE_FRAGMENT.value
            is HistoryFragment -> Navigate.HISTORY_FRAGMENT.value
            is SettingsFragment -> Navigate.SETTINGS_FRAGMENT.value
            is BarcodeListFragment -> Navigate.BARCODE_LIST_FRAGMENT.value
            else -> 1
        }
        val title = when {
            navigate == Navigate.ROUTE_FRAGMENT.value -> {
                this.getString(R.string.route_page)
            }
            navigate == Navigate.TIME_TABLE_FRAGMENT.value -> {
                this.getString(R.string.time_table_page)
            }
            navigate == Navigate.HISTORY_FRAGMENT.value -> {
                this.getString(R.string.history_page)
            }
            navigate == Navigate.SETTINGS_FRAGMENT.value -> {
                this.getString(R.string.settings_page)
            }
            navigate == Navigate.BARCODE_LIST_FRAGMENT.value -> {
                this.getString(R.string.barcode_list_page)
            }
            else -> {
                ""
            }
        }
        this.setTitle(title)
        val name = navigate.toString()
        // The fragment is added only when its tag is not yet present, because adding an
        // already-added fragment makes FragmentManager throw.
        if (!checkFragment(name)) {
            addFragment(fragment, name)
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: Fragment) {
        fm.beginTransaction().hide(activeFragment).show(fragment).commit()
        activeFragment = fragment
    }

    private fun checkFragment(tag: String): Boolean {
        return fm.findFragmentByTag(tag) != null
    }

    private fun addFragment(fragment: Fragment, tag: String) {
        // The fragment is added hidden so that only showFragment decides which tab is visible.
        fm.beginTransaction().add(R.id.mainFragmentRouteLayout, fragment, tag)
            .hide(fragment).commit()
    }

    override fun onResume() {
        super.onResume()
        // The queue is emptied on every resume.
        activityResults.forEach {
            when (it.requestCode) {
                // A chosen favourite route becomes the route tab's stations, which it restores
                // from these names, and its trains are searched.
                FAV_ROUTE -> if (it.resultCode == RESULT_OK) {
                    // Both the result data and its route extra are force-unwrapped, so a
                    // successful result without a route throws.
                    val route: FavRouteModel = it.data!!.getParcelableExtra(FavRoutesListActivity.KEY_ROUTE)!!
                    appPreferences.saveData("stationFrom", route.st1Name)
                    appPreferences.saveData("stationTo", route.st2Name)
                    bottom_bar.selectTab(Navigate.ROUTE_FRAGMENT.value, true)
                    replaceFragment(routeFragment)
                    // A route tab not created yet restores them itself when it is.
                    if (routeFragment.view != null) routeFragment.getRouteState()
                }
            }
        }
        activityResults.clear()
        if (first) {
            // Each tab title is set to 10sp once, after the bar's tab views exist.
            bottom_bar.children.forEach { child ->
                val tv = child.findViewById<TextView>(R.id.tab_title)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            }
            first = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is only recorded here, and the next onResume handles it.
        activityResults.add(ActivityResult(requestCode, resultCode, data))
        super.onActivityResult(requestCode, resultCode, data)
    }
}
