/*
 * Builds the settings screen by inflating a layout and showing one set of buttons when
 * AppPreferences holds a non-blank hash and another set otherwise. Every button is then wired to
 * open a screen or to log out. onCreateView must run first because it assigns the two lateinit
 * fields that setupView, logInViews and logOutViews all read. Visibility is decided once, when the
 * view is created, and nothing in this class recomputes it later.
 */
package ru.caltanex.crim.presentation.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_settings.view.*
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.repository.HistoryRepository

class SettingsFragment : Fragment() {

    /**
     * Root of the inflated layout, used both for findViewById calls and for the synthetic property
     * lookups.
     */
    lateinit var fragment: View
    lateinit var appPreferences: AppPreferences


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragment = inflater.inflate(R.layout.fragment_settings, container, false)
        // The !! makes a null from getInstance throw here, before setupView can touch
        // appPreferences.
        appPreferences = AppPreferences.getInstance(fragment.context)!!
        setupView()
        return fragment
    }

    private fun setupView() {

        // A hash that is empty or only whitespace counts as logged out. The hash is read from the
        // AppPreferences class itself, not from the appPreferences instance.
        if (!AppPreferences.hash.isBlank()) logInViews() else logOutViews()

        // Handlers are attached to every button whatever the login state, so a hidden button keeps
        // its handler but cannot be tapped.
        fragment.findViewById<Button>(R.id.showLogInActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, LogInActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showSignInActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, SignInActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showChangePassActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, ChangePassActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showChangeInfoActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, EditProfileActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.logOutButton).clickWithDebounce {
            // Logout clears stored profile data and local history, then calls
            // MainActivity.newInstance with the settings-fragment value from Navigate.
            appPreferences.clearProfileData()
            HistoryRepository().deleteAllHistoryFromDB()
            MainActivity.newInstance(fragment.context, Navigate.SETTINGS_FRAGMENT.value)

        }
        fragment.findViewById<Button>(R.id.benefitButton).clickWithDebounce {
            // context!! throws if the fragment is detached when the click fires.
            BenefitPassengerListActivity.newInstance(context!!)
        }
        fragment.findViewById<Button>(R.id.showFavPassengersActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, FavPassengersListActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showFavRoutesActivity).clickWithDebounce {
            // The screen is started through the host activity with request code
            // MainActivity.FAV_ROUTE, so the result goes to the activity's onActivityResult, not
            // to this fragment's.
            val intent = Intent(activity!!.applicationContext, FavRoutesListActivity::class.java)
            activity!!.startActivityForResult(intent, MainActivity.FAV_ROUTE)
        }
        fragment.findViewById<Button>(R.id.showReportActivityButton).clickWithDebounce {
            startActivity(Intent(fragment.context, ReportActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showComplaintsBook).clickWithDebounce {
            startActivity(Intent(fragment.context, ComplaintsBookActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showFaqListActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, FaqListActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showAboutActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, AboutActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showReferenceActivity).clickWithDebounce {
            startActivity(Intent(fragment.context, ReferenceInfoActivity::class.java))
        }
        fragment.findViewById<Button>(R.id.showChangeRegionActivity).clickWithDebounce {
            RegionsListActivity.newInstance(fragment.context, true)
        }
    }

    /**
     * Logged-out layout: only the log-in and sign-in entries stay visible, and every account-only
     * entry is hidden.
     */
    private fun logOutViews() {

        fragment.showLogInActivity.visibility = View.VISIBLE

        fragment.showChangeInfoActivity.visibility = View.GONE
        fragment.showChangePassActivity.visibility = View.GONE
        fragment.benefitButton.visibility = View.GONE
        fragment.logOutButton.visibility = View.GONE
        fragment.showFavPassengersActivity.visibility = View.GONE
        fragment.showFavRoutesActivity.visibility = View.GONE
        fragment.showComplaintsBook.visibility = View.GONE

        fragment.showSignInActivity.visibility = View.VISIBLE

    }

    /**
     * Mirror of logOutViews, where each button gets the opposite visibility, except the benefit
     * button, which depends on the profile.
     */
    private fun logInViews() {

        fragment.showChangeInfoActivity.visibility = View.VISIBLE
        fragment.showChangePassActivity.visibility = View.VISIBLE
        // The button is shown only when canProfileBenefits equals the string "1", and any other
        // value such as "0" hides it. ppk!! throws if ppk is null while a hash is set.
        fragment.benefitButton.visibility = if(AppPreferences.ppk!!.canProfileBenefits == "1") View.VISIBLE else View.GONE
        fragment.logOutButton.visibility = View.VISIBLE

        fragment.showLogInActivity.visibility = View.GONE
        fragment.showFavPassengersActivity.visibility = View.VISIBLE
        fragment.showFavRoutesActivity.visibility = View.VISIBLE
        fragment.showComplaintsBook.visibility = View.VISIBLE

        fragment.showSignInActivity.visibility = View.GONE

    }

}
