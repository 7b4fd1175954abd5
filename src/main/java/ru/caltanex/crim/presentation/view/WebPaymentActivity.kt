/*
 * Shows a payment page in a full-screen WebView with JavaScript enabled and reports the outcome to
 * the activity that launched it. newInstance starts it for a result with request code CODE_WEB_PAY
 * and passes the URL as an extra, and onCreate reads that URL and loads it. As each page starts,
 * checkUrlForStopLoading matches its URL against success and error fragments. A match sets
 * RESULT_OK or RESULT_CANCELED, finishes the activity and clears the load flag, after which
 * onLoadResource stops loading. Certificate errors are logged and then passed to the default
 * handling.
 */
package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import ru.caltanex.crim.setBackButton

class WebPaymentActivity: AppCompatActivity() {

    lateinit var webView:WebView
    lateinit var payUrl:String
    /**
     * Stays true until a page start matches a result URL; once it is false, every later resource
     * load calls stopLoading instead.
     */
    var load = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackButton()

        // Both the extras bundle and the string must be present, as newInstance supplies them, or
        // this throws.
        payUrl = intent.extras!!.getString(KEY_PAY_URL)!!

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setUpView()
        setContentView(webView)
        title = "Оплата"
        webView.loadUrl(payUrl)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // onBackPressed closes the activity without setting a result, so the caller sees
        // RESULT_CANCELED.
        return super.onSupportNavigateUp()
    }

    private fun setUpView() {
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                val message:String? = when (error!!.primaryError) {
                    SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                    SslError.SSL_EXPIRED -> "The certificate has expired."
                    SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                    SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                    else -> null
                }
                if (message != null) {
                    Log.d("WEB_VIEW_EXAMPLE", message)
                }
                // The default WebViewClient handling cancels the load, so the message above is
                // only logged.
                super.onReceivedSslError(view, handler, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if(checkUrlForStopLoading(url!!)){
                    load = false
                }
                else {
                    // A page that matches a result URL skips the default start handling, because
                    // the activity is already finishing.
                    super.onPageStarted(view, url, favicon)
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                if(load) {
                    super.onLoadResource(view, url)
                }
                else{
                    webView.stopLoading()
                }

            }
        }
    }

    fun checkUrlForStopLoading(url:String):Boolean{
        val stopSuccess = URL_PAY_SUCCESS.any { urlSucc -> url.contains(urlSucc) }
        val stopError = URL_PAY_ERROR.any { urlError -> url.contains(urlError) }
        when{
            stopSuccess -> {
                setResult(Activity.RESULT_OK)
                finish()
                return true
            }
            stopError -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
            else -> return false
        }
    }

    companion object {
        private const val KEY_PAY_URL = "pay_url"
        private val URL_PAY_SUCCESS:ArrayList<String> = arrayListOf("/pay_ok", "pay/check")
        private val URL_PAY_ERROR:ArrayList<String> = arrayListOf("/pay_error", "procError")

        /**
         * Request code the caller compares in onActivityResult to recognise this activity's
         * result.
         */
        const val CODE_WEB_PAY = 200

        fun newInstance(activity: Activity, payUrl: String){
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(KEY_PAY_URL, payUrl)
            activity.startActivityForResult(intent, CODE_WEB_PAY)
        }
    }

}
