/*
 * Holds the content of a message and shows it as a dialog that can only be closed with its single
 * button. For type 2 the dialog also shows a checkbox. The button then reports whether the box was
 * checked to an optional listener, calling onCheckboxChecked first when it was and onClick with
 * the Boolean after that.
 */
package ru.caltanex.crim.presentation.model

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox

import ru.caltanex.crim.R

class Alert (
    var messageType: Int,
    var messageId: String?,
    var messageTitle: String?,
    var messageText: String?,
    var messageButton: String?,
    var messageCheckbox: String?
) {

    interface OnButtonClickListener {

        fun onClick(value: Any?)
        fun onCheckboxChecked()
    }

    fun makeAlert(context: Context, listener: OnButtonClickListener?) {

        var isChecked = false
        // Copied into a local so the button lambda reads the type as it was when the dialog was
        // built.
        val messageType: Int = this.messageType

        val dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(messageTitle)
            .setMessage(messageText)

        if (this.messageType == 2) {
            val view = View.inflate(context, R.layout.layout_checkbox, null)

            val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
            // Updates the captured local, which the button handler reads when it is clicked.
            checkbox.setOnCheckedChangeListener { _ , checked -> isChecked = checked }
            checkbox.text = messageCheckbox

            dialog.setView(view)
        }

        dialog.setPositiveButton(messageButton, DialogInterface.OnClickListener { _, _ ->

            if (messageType == 2 && isChecked) listener?.onCheckboxChecked()
            // Passes a Boolean for type 2 and null for every other type.
            listener?.onClick(if (messageType == 2)  isChecked else null)
        })
        dialog.create().show()
    }
}
