/*
 * Shows the about screen with the app version and a back button.
 */
package ru.caltanex.crim.presentation.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_about.*
import ru.caltanex.crim.ClientInfoObject
import ru.caltanex.crim.R
import ru.caltanex.crim.setBackButton

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // The label is the word Версия followed by ClientInfoObject.appVersion.
        versionText.text = "Версия ${ClientInfoObject.appVersion}"
        setBackButton()
    }
}
