/*
 * Shows the result of a completed order passed in by newInstance: its reservation ids are listed,
 * and a barcode loading service is started for it. It then asks for storage read and write
 * permissions and starts PDF loading only if both are granted. Users without a stored hash see
 * login and registration buttons that replace this screen. Back and up both open the main screen
 * on its history tab.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_success.*
import kotlinx.android.synthetic.main.activity_success.view.*

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.services.BarcodeLoadService
import ru.caltanex.crim.services.PDFloadService

class SuccessActivity : AppCompatActivity() {

    /**
     * Filled in onCreate from the intent; later code uses it with !!, so a launch without the
     * order extra throws.
     */
    var order: HistoryOrderModel? = null
    var selDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        order = intent.getParcelableExtra(KEY_ORDER)
        layUser.btnLog.clickWithDebounce {
            val intent = Intent(this, LogInActivity::class.java)
            startActivity(intent)
            finish()
        }
        layUser.btnReg.clickWithDebounce {
            val intent = Intent(this, SignInActivity::class.java)
            startActivity(intent)
            finish()
        }
        // A non-blank hash hides the login and registration buttons.
        if (AppPreferences.hash.isNotBlank()) layUser.visibility = View.GONE
        order = intent.getParcelableExtra(KEY_ORDER)
        selDate = intent.getStringExtra(KEY_DATE)
        // reservation ids, one per line
        var code = ""
        // Joins ids with newlines: tickets with reserveID 12 and 34 give "12\n34". An empty list
        // leaves the text empty, and a null tickets list throws.
        order!!.tickets!!.forEach { code += if (code.isBlank()) it.reserveID.toString() else "\n${it.reserveID}"}
        textViewCode.text = code
        BarcodeLoadService.startActionLoadCode(this, order!!)
        checkPerm()
        setBackButton(this)
    }

    override fun onBackPressed() {
        // The main screen is opened on its history tab before this activity closes.
        MainActivity.newInstance(this,Navigate.HISTORY_FRAGMENT.value)
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        MainActivity.newInstance(this,Navigate.HISTORY_FRAGMENT.value)
        return super.onSupportNavigateUp()
    }

    private fun checkPerm() {
        val rxPermissions = RxPermissions(this)
        // requestEachCombined emits one result for both permissions: granted only when both are
        // granted, a rationale flag when any was denied without "don't ask again", otherwise the
        // permanently denied case.
        rxPermissions
            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    PDFloadService.startActionLoadPdf(this, order!!)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    Toast.makeText(this, "Недостаточно прав", Toast.LENGTH_SHORT).show()
                } else {
                    showNoStoragePermissionSnackbar()
                }
            }
    }

    private fun showNoStoragePermissionSnackbar() {
        // Despite the method name, this shows a short Toast.
        Toast.makeText(this, "Вы запретили приложению автоматически загружать электронные билеты", Toast.LENGTH_SHORT).show()
    }

    companion object {

        /**
         * These keys are shared by newInstance, which writes the extras, and onCreate, which reads
         * them.
         */
        const val KEY_ORDER = "Order"
        const val KEY_DATE = "SaleDate"

        fun newInstance(context: Context, order: HistoryOrderModel, saleDate: String) {
            val intent = Intent(context, SuccessActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            intent.putExtra(KEY_DATE, saleDate)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

}
