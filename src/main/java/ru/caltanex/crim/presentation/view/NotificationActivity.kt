/*
 * Shows a notification's title and body, read from intent extras, in two text views. A missing
 * extra gives null, which leaves that view empty.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_notification.*
import ru.caltanex.crim.R
import ru.caltanex.crim.setBackButton

class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        messageTitleTextView.text = intent.getStringExtra("title")
        messageBodyTextView.text = intent.getStringExtra("body")
        setBackButton(this)
    }

    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
