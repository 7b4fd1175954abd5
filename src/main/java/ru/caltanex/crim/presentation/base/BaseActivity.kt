package ru.caltanex.crim.presentation.base

import android.app.ProgressDialog
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * This base shows messages as toasts and, on stop, stops whatever presenter getPresenter returns.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Screens without a presenter keep the null default.
     */
    open fun getPresenter(): BasePresenter<BaseView>? = null

    override fun showMessage(mess: String) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show()
    }

    /**
     * The caller owns the dialog and dismisses it. This only sets its text and shows it.
     */
    fun showProgressDialog(pd: ProgressDialog, message: String) {
        pd.setMessage(message)
        pd.show()
    }

    /**
     * The picked image's file path when it can be read, else a copy of the image in the cache
     * folder, as an upload is built from a File and not from a content Uri.
     */
    fun readableImagePath(contentUri: Uri, path: String?): String =
        path?.takeIf { File(it).canRead() }
            ?: File.createTempFile("photo", ".jpg", cacheDir).also { file ->
                contentResolver.openInputStream(contentUri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.path

    override fun onStop() {
        super.onStop()
        // Drops the presenter's subscriptions, so no callback reaches a stopped screen.
        getPresenter()?.onStop()
    }
}
