package ru.caltanex.crim.presentation.base

import android.app.ProgressDialog
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Screens without a presenter keep the null default.
     */
    open fun getPresenter(): BasePresenter<BaseView>? = null

    override fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }

    fun showProgressDialog(pd: ProgressDialog, message: String) {
        pd.setMessage(message)
        pd.show()
    }

    override fun onStop() {
        super.onStop()
        // Drops the presenter's subscriptions, so no callback reaches a stopped screen.
        getPresenter()?.onStop()
    }
}
