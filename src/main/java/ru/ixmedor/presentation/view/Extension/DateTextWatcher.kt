/*
 * Keeps an EditText formatted as DD.MM.YYYY while the user types and tells a listener whether a
 * full date is present. The constructor reformats any starting text. beforeTextChanged records the
 * old length, so afterTextChanged rebuilds the text only when the length changed, keeps the bare
 * digits in date and moves the cursor to the end.
 */
package ru.ixmedor.presentation.view.Extension

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class DateTextWatcher(private val mEditDate: EditText, private val mListener: DateValidListener) : TextWatcher {
    private var mDateLengthBeforeChange: Int = 0

    private var date:String = String()

    fun getDate() = date

    init {
        // Non-digits are stripped, so text that already has dots is rebuilt from its digits alone.
        date = mEditDate.text.toString().replace("[^0-9]".toRegex(),"")
        mEditDate.setText(getRegHumanReadableDate(date))
        mEditDate.setSelection(mEditDate.text.toString().length)
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        mDateLengthBeforeChange = charSequence.toString().length
    }

    override fun afterTextChanged(editable: Editable) {
        // The nested setText re-enters this watcher. Once reformatting leaves the length
        // unchanged, this check ends the recursion.
        if (mDateLengthBeforeChange != editable.length) {
            date = editable.toString().replace("[^0-9]".toRegex(),"")
            mEditDate.setText(getRegHumanReadableDate(date))
            // Full length 10 is 8 digits plus two dots, e.g. "01.02.2024". The field's current text
            // is checked, as the setText above has replaced the editable passed in.
            mListener.isValidDate(mEditDate.text.length == 10)
        }
        // This runs on every change, so the cursor stays at the end even when the text was not
        // rebuilt.
        mEditDate.setSelection(mEditDate.text.toString().length)
    }

    // Formats up to 8 digits as DD.MM.YYYY
    private fun getRegHumanReadableDate(date: String): String {
        var outputDate = ""
        // Digits past the eighth are dropped. For example, "010220245" becomes "01.02.2024".
        for (i in 0..date.length - 1) {
            if(i > 7) break
            when(i){
                2 -> outputDate += "."
                4 -> outputDate += "."
            }
            outputDate += date[i]
        }
        return outputDate
    }

    interface DateValidListener {
        fun isValidDate(isValid: Boolean)
    }

}
