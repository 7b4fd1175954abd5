/*
 * Gathers small helpers used across the app: list copying, a builder-style layer over
 * XmlSerializer, soft keyboard focus, phone number normalisation, date parsing and formatting with
 * fixed patterns, password-based AES text encryption, a debounced click listener and hex encoding.
 * The XML helpers nest: document sets the output and wraps the block, element and attribute are
 * called inside it, and the finished text is read back from the writer. Each date helper builds a
 * new SimpleDateFormat per call, using the default locale.
 */
package ru.caltanex.crim

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.scottyab.aescrypt.AESCrypt
import java.io.StringWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.xmlpull.v1.XmlSerializer

/**
 * Copies into a new ArrayList, so later adds or removes do not touch the receiver, though the
 * elements themselves are shared.
 */
fun <E> List<E>.toArrayList(): ArrayList<E> {
    val array = ArrayList<E>()
    array.addAll(this)
    return array
}

fun XmlSerializer.document(
    encoding: String = "UTF-8",
    xmlStringWriter: StringWriter = StringWriter(),
    init: (XmlSerializer.() -> Unit)
): String {
    // Clears the writer first so a reused StringWriter returns only this document; the true
    // argument marks the document standalone.
    xmlStringWriter.buffer.setLength(0)
    setOutput(xmlStringWriter)
    startDocument(encoding, true)
    init()
    endDocument()
    return xmlStringWriter.toString()
}

fun XmlSerializer.element(name: String, init: (XmlSerializer.() -> Unit)) {
    startTag("", name)
    init()
    endTag("", name)
}

/**
 * init runs before text so any attributes it adds land on the start tag, since XmlSerializer needs
 * attributes before content is written.
 */
fun XmlSerializer.element(name: String, content: String, init: (XmlSerializer.() -> Unit)) {
    startTag("", name)
    init()
    text(content)
    endTag("", name)
}

fun XmlSerializer.element(name: String, content: String) = element(name) {
    text(content)
}

fun XmlSerializer.attribute(name: String, value: String): XmlSerializer = attribute("", name, value)

fun clearFocus(context: Context, view: View) {
    view.clearFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun requestFocus(context: Context, view: View) {
    view.requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Keeps only the digits after "+7" and prefixes "8", e.g. "+7 (912) 345-67-89" gives
 * "89123456789"; without "+7" the whole string is scanned, so "89123456789" becomes
 * "889123456789".
 */
fun convertPhoneNumber(phoneString: String): String {
    var phone = "8"
    phoneString.substringAfter("+7").forEach { c ->
        if (c.toString().toIntOrNull() != null) {
            phone += c
        }
    }
    return phone
}

/**
 * Replaces the first character with "7", e.g. "89123456789" becomes "79123456789".
 */
fun getDefaultPhone(phoneString: String) = "7${phoneString.removeRange(0..0)}"

fun setBackButton(activity: AppCompatActivity) {
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    activity.supportActionBar?.setDisplayShowHomeEnabled(true)
}

fun String.parseDate(format: String = "dd-MM-yyyy"): Date = SimpleDateFormat(format).parse(this)!!

fun String.parseTargetDate(format: String = "dd.MM.yyyy"): Date = SimpleDateFormat(format).parse(this)!!

fun getTargetDateToString(date: Date) = SimpleDateFormat("dd.MM.yyyy").format(date)!!

/**
 * Unlike the other parsers here, a malformed string gives null instead of an exception.
 */
fun getFullDateFromString(string: String): Date? {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return try {
        format.parse(string)
    } catch (e: ParseException) {
        null
    }
}

fun getFullStringFromDate(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)!!

fun getFullNameStringFromDate(date: Date) = SimpleDateFormat("dd MMMM yyyy HH:mm").format(date)!!

fun getShortDateToString(date: Date) = SimpleDateFormat("dd MMMM").format(date)!!

fun getTimeFromString(date: String) = SimpleDateFormat("HH:mm").parse(date)!!

fun getTimeFromDate(date: Date) = SimpleDateFormat("HH:mm").format(date)!!

/**
 * Any exception yields an empty string, which callers cannot tell apart from an empty plaintext.
 */
fun String.decryptDocument(password: String): String {
    var decryptStr = ""
    // Stored documents use "|" in place of "+" in the Base64 payload
    try { decryptStr = AESCrypt.decrypt(password, this.replace("|", "+")) }
    catch (e: Exception) { }
    return decryptStr
}

fun formatCost(cost: Double) = "%.2f ₽".format(cost)

fun String.encryptDocument(password: String): String {
    var encryptedMsg = ""
    // Returns an empty string when encryption throws.
    try { encryptedMsg = AESCrypt.encrypt(password, this) }
    catch (e: Exception) { }
    return encryptedMsg
}

fun Date.format(format: String = "dd MMM yyyy"): String {
    val sdf = SimpleDateFormat(format)
    return sdf.format(this)
}

/**
 * The time is stamped only after an accepted click, so with the default 1000 ms a click at 5000
 * runs, one at 5600 is dropped and one at 6100 runs.
 */
fun View.clickWithDebounce(debounceTime: Long = 1000L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()

            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

/**
 * Both bounds are inclusive, compared in milliseconds.
 */
fun Date.isBetween(dateFrom: Date, dateTo: Date): Boolean {
    return this.time >= dateFrom.time && this.time <= dateTo.time
}

/**
 * Each byte becomes two lowercase hex digits, e.g. bytes 10 and -1 give "0aff".
 */
fun ByteArray.toHex(): String {
    return this.joinToString("") { "%02x".format(it) }
}
