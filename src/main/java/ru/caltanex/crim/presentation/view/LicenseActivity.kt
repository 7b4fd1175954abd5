/*
 * Shows the license screen with an options menu, and selecting any menu item opens StartActivity
 * and finishes this activity so it is not left on the back stack.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import ru.caltanex.crim.R

class LicenseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.license, menu)
        return true
    }

    /**
     * The item's id is never checked, so every item in the license menu leads on to StartActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navigateNext()
        return true
    }

    private fun navigateNext() {
        StartActivity.newInstance(this)
        finish()
    }

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, LicenseActivity::class.java)
            // With CLEAR_TOP, if a LicenseActivity is already in the task, the activities above it
            // are closed instead of stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
