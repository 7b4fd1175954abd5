/*
 * Shows one barcode image and raises screen brightness while it is on screen. The intent carries
 * either a BarcodeModel or a BarcodeParam. onCreate either shows a model that already has image
 * bytes or hands a model to BarcodePresenter, which answers through onSuccessGetBarcode. onResume
 * maximizes brightness and onPause restores the level read in onCreate, and both first pass
 * checkPerm. checkPerm reveals a permission panel whose button opens the system write-settings
 * screen.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import java.io.ByteArrayInputStream
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.BarcodeParam
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.BarcodePresenter
import ru.caltanex.crim.setBackButton

class BarcodeActivity : BaseActivity(), BarcodePresenter.BarcodePresenterView {
    lateinit var presenter: BarcodePresenter
    /**
     * System brightness on the 0..255 scale, read once in onCreate; it stays 0f if reading the
     * setting throws, and restoreBrightness writes back whatever it holds.
     */
    private var savedBrightness = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)
        setBackButton(this)
        presenter = BarcodePresenter(this)

        // Each newInstance overload sets only one of these extras, so the branches below choose a
        // path by which one is present; with neither, nothing is loaded.
        val barcode = intent.getParcelableExtra<BarcodeModel>(KEY_BARCODE_MODEL)
        val barcodeParam = intent.getParcelableExtra<BarcodeParam>(KEY_BARCODE_PARAM)

        if (barcode != null && barcode.hasImage()) {
            onSuccessGetBarcode(barcode)
        } else if (barcode != null) {
            presenter.getBarcode(barcode)
        } else if (barcodeParam != null) {
            // A param carries only reserveId and index, so a model is built from them for the
            // presenter to fetch.
            val barcodeModel = BarcodeModel(reserveId = barcodeParam.reserveId, index = barcodeParam.index)
            presenter.getBarcode(barcodeModel)
        }

        try {
            savedBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val btnPermission: Button = findViewById<RelativeLayout>(R.id.layPermissions).findViewById(R.id.btnRequestPermission)
        btnPermission.clickWithDebounce {
            onRequestPermissionsClick()
        }
    }

    override fun onResume() {
        super.onResume()
        // Brightness changes only with permission; otherwise checkPerm has just made the
        // permission panel visible.
        if (checkPerm()) {
            findViewById<RelativeLayout>(R.id.layPermissions).visibility = View.GONE
            setMaxBrightness()
        }
    }

    override fun onSuccessGetBarcode(barcode: BarcodeModel) {
        // BitmapFactory returns null for bytes it cannot decode, and a null bitmap leaves the view
        // without an image.
        val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(barcode.image))
        findViewById<ImageView>(R.id.barcodeImageView).setImageBitmap(bitmap)
    }

    override fun showProgress() {
        TODO("not implemented")
    }

    override fun hideProgress() {
        TODO("not implemented")
    }

    override fun getPresenter(): BasePresenter<BaseView> = presenter

    override fun onPause() {
        super.onPause()
        if (checkPerm()) {
            restoreBrightness()
        }
    }

    // Sets system and window brightness to maximum
    private fun setMaxBrightness() {
        try {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
            val lp = window.attributes
            lp.screenBrightness = 1f
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Restores the brightness read in onCreate
    private fun restoreBrightness() {
        try {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness.toInt())
            val lp = window.attributes
            // The window takes a 0..1 fraction of the 0..255 system level, e.g. 128/255.
            lp.screenBrightness = savedBrightness / 255f
            window.attributes = lp
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPerm(): Boolean {
        // Returns false and, as a side effect, makes the permission panel visible, so callers need
        // no separate UI step.
        return if (hasWriteSettingsPermission(this)) {
            true
        } else {
            findViewById<RelativeLayout>(R.id.layPermissions).visibility = View.VISIBLE
            false
        }
    }

    private fun hasWriteSettingsPermission(context: Context): Boolean {
        // Below API 23 this permission is granted at install time, so there is no runtime check
        // and true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(context)
        } else {
            true
        }
    }

    private fun onRequestPermissionsClick() {
        // The panel is hidden before leaving; when the user comes back, onResume calls checkPerm
        // again, which shows the panel again if access is still denied.
        findViewById<RelativeLayout>(R.id.layPermissions).visibility = View.GONE
        val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    companion object {
        const val KEY_BARCODE_MODEL = "BarcodeModel"
        const val KEY_BARCODE_PARAM = "BarcodeParam"

        fun newInstance(context: Context, param: BarcodeParam) {
            val intent = Intent(context, BarcodeActivity::class.java)
            intent.putExtra(KEY_BARCODE_PARAM, param)
            // With CLEAR_TOP, if a BarcodeActivity is already in the task, the activities above it
            // are cleared and that instance is brought back with this intent instead of a new one
            // being stacked on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }

        fun newInstance(context: Context, barcode: BarcodeModel) {
            val intent = Intent(context, BarcodeActivity::class.java)
            intent.putExtra(KEY_BARCODE_MODEL, barcode)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }
}
