package ru.caltanex.crim

import androidx.appcompat.app.AppCompatActivity
import java.util.Date

// The functions of Extensions.kt in the other call style (plain or extension). They live in their
// own file because each has the same JVM signature as its counterpart there.

fun parseDate(string: String, format: String = "dd-MM-yyyy") = string.parseDate(format)

fun format(date: Date, format: String) = date.format(format)

fun decryptDocument(string: String, password: String) = string.decryptDocument(password)

/**
 * Each extension here hands its receiver to the plain function of the same name. The call resolves
 * to that function, not to itself, because it takes an argument.
 */
fun Date.getTargetDateToString() = getTargetDateToString(this)

fun Date.getShortDateToString() = getShortDateToString(this)

fun Double.formatCost() = formatCost(this)

fun String.convertPhoneNumber() = convertPhoneNumber(this)

fun String.getDefaultPhone() = getDefaultPhone(this)

fun AppCompatActivity.setBackButton() = setBackButton(this)
