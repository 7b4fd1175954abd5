/*
 * Validates the text of Android form fields before auth, sign-up, profile editing, password change
 * and ticket or passenger entry, reporting the first problem found through a short Toast and
 * moving focus to that field. Each public check chains private field checks with &&, so evaluation
 * stops at the first failing check and only one message is shown per call. The private checks
 * share the compiled patterns and the context, and checkTicketData uses checkDate for age windows.
 */
package ru.caltanex.crim.presentation.view.extensions

import android.content.Context
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * Holds no state beyond the context used for Toasts, so one instance can validate any number of
 * forms.
 */
class ValidateController(val context: Context) {

    /**
     * Matches one or more non-digit characters, so spaces and punctuation pass, and an empty
     * string fails.
     */
    private val charsPattern = Pattern.compile("^[\\D]+$")
    /**
     * Without the UNICODE_CHARACTER_CLASS flag, Java's \w covers only ASCII letters, digits and
     * underscore, so Cyrillic letters or spaces make a password fail.
     */
    private val charsAndNumbersPattern = Pattern.compile("^[\\w]+$")
    /**
     * Allows only spaces, digits, parentheses, plus and hyphen, in any order and count.
     */
    private val phonePattern = Pattern.compile("^[ \\d()+-]+$")
    private val emailPattern = Pattern.compile("^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})")

    fun checkPassenger(surnameEditText: EditText, nameEditText: EditText, middlenameEditText: EditText,
                       serialOfDocumentEditText: EditText, numberOfDocumentEditText: EditText): Boolean{
        // Passing null for the phone skips phone checks, and passing null for the birthday skips
        // date checks.
        return checkUserData(null, surnameEditText, nameEditText, middlenameEditText) &&
                checkTicketData(null, false, serialOfDocumentEditText, numberOfDocumentEditText)
    }

    fun checkAuthFields(emailEditText: EditText, passEditText: EditText): Boolean{
        return checkEmail(emailEditText) && checkPassword(passEditText)
    }


    /**
     * Runs the email check first, so an empty email is reported before any name or password
     * problem.
     */
    fun checkSignInFields(emailEditText: EditText, phoneEditText: EditText, surnameEditText: EditText,
                          nameEditText: EditText, middlenameEditText: EditText, passEditText: EditText,
                          confirmPassEditText: EditText): Boolean {
        return checkEmail(emailEditText) && checkUserData(phoneEditText, surnameEditText, nameEditText, middlenameEditText) &&
                checkPassword(passEditText) && checkConfirmPassword(passEditText, confirmPassEditText)
    }

    fun checkTicketFields(emailEditText: EditText, phoneEditText: EditText, nameEditText: EditText,
                          surnameEditText: EditText, middlenameEditText: EditText, ticketType: Spinner,
                          birthdayEditText: EditText, serialOfDocumentEditText: EditText, numberOfDocumentEditText: EditText,
                          dateValid: Boolean): Boolean {
        // Ticket types whose selected text contains детский take the birthday path, and all other
        // types take the adult path that requires an email.
        if (ticketType.selectedItem.toString().toLowerCase(Locale.getDefault()).contains("детский")) {
            if (dateValid && ticketType.selectedItem.toString().toLowerCase(Locale.getDefault()).contains("детский")) {
                // The child flag is true only when the spinner holds exactly one item, which
                // selects the 0–5 year window in checkTicketData; otherwise the 5–7 window is
                // used.
                return checkUserData(null, surnameEditText, nameEditText, middlenameEditText) &&
                        checkTicketData(birthdayEditText, ticketType.adapter.count == 1, serialOfDocumentEditText, numberOfDocumentEditText)
            } else
                Toast.makeText(context, "Неправильно заполнено поле <Дата рождения>", Toast.LENGTH_SHORT).show()
        } else {
            return checkEmail(emailEditText) && checkUserData(phoneEditText, surnameEditText, nameEditText, middlenameEditText)
                    && checkTicketData(null, false, serialOfDocumentEditText, numberOfDocumentEditText)
        }
        // Reached only on the child path when dateValid is false, after the birthday Toast above.
        return false
    }

    fun checkEditProfileFields(phoneEditText: EditText, surnameEditText: EditText, nameEditText: EditText,
                               middlenameEditText: EditText): Boolean {
        return checkUserData(phoneEditText, surnameEditText, nameEditText, middlenameEditText)

    }

    fun checkPassChanges(passEditText: EditText, confirmPassEditText: EditText) : Boolean{
        return checkPassword(passEditText) && checkConfirmPassword(passEditText, confirmPassEditText)
    }

    private fun checkPassword(passEditText: EditText): Boolean {
        // The pattern result is computed before the when, but the blank and length branches take
        // priority over it.
        val pass = charsAndNumbersPattern.matcher(passEditText.text).matches()
        when{
            passEditText.text.isBlank() -> {
                Toast.makeText(context, "Заполните поле <Пароль>", Toast.LENGTH_SHORT).show()
                passEditText.requestFocus()
                return false
            }
            // For example, abc12 has five characters and stops here, while abc 123 passes this
            // branch and fails the pattern on the space.
            passEditText.text.length < 6 && !passEditText.text.isBlank() -> {
                Toast.makeText(context, "Поле <Пароль> должно содержать не менее 6 символов", Toast.LENGTH_SHORT).show()
                passEditText.requestFocus()
                return false
            }

            !pass -> {
                Toast.makeText(context, "<Пароль> должен содержать только буквы/цифры", Toast.LENGTH_SHORT).show()
                passEditText.requestFocus()
                return false
            }
        }
        return true
    }

    private fun checkConfirmPassword(passEditText: EditText, confirmPassEditText: EditText): Boolean {
        when {
            // On a mismatch, focus goes to the first password field, not to the confirmation
            // field.
            passEditText.text.toString() != confirmPassEditText.text.toString() ->{
                Toast.makeText(context, "Пароли должны совпадать", Toast.LENGTH_SHORT).show()
                passEditText.requestFocus()
            }
            else -> return true
        }
        return false
    }

    fun checkEmail(emailEditText: EditText): Boolean{
        var validation = emailPattern.matcher(emailEditText.text).matches()
        when{
            // The blank test comes before the pattern test so that an empty field gets its own
            // message.
            emailEditText.text.isBlank() ->{
                Toast.makeText(context, "Заполните поле <Email>", Toast.LENGTH_SHORT).show()
                emailEditText.requestFocus()
            }
            !validation ->{
                Toast.makeText(context, "Неправильно заполнено поле <Email>", Toast.LENGTH_SHORT).show()
                emailEditText.requestFocus()
            }
            else -> return true
        }
        return false
    }

    /**
     * Branches are tried in order: phone, surname length, surname digits, name length, name
     * digits, then middle name; only the first failure gets a Toast.
     */
    private fun checkUserData(phoneEditText: EditText?, surnameEditText: EditText, nameEditText: EditText, middlenameEditText: EditText): Boolean{
        // With a null phone field, phoneValidation stays false, but the first branch below also
        // requires a non-null phone, so it does not fire.
        var phoneValidation = false; if (phoneEditText != null) phoneValidation = phonePattern.matcher(phoneEditText.text).matches()
        val surnameValidation = charsPattern.matcher(surnameEditText.text).matches()
        val nameValidation = charsPattern.matcher(nameEditText.text).matches()
        val middleNameValidation = charsPattern.matcher(middlenameEditText.text).matches()

        when {
            // A blank phone is accepted, so the phone is optional while any non-blank text must
            // match the pattern.
            phoneEditText != null && !phoneValidation && !phoneEditText.text.isBlank() -> {
                Toast.makeText(context, "Неправильно заполнено поле <Телефон>", Toast.LENGTH_SHORT).show()
                phoneEditText.requestFocus()
            }
            // Length is counted before the digit check, so a two-character surname is reported as
            // malformed even if it contains no digits.
            surnameEditText.text.length < 3 -> {
                Toast.makeText(context, "Неправильно заполнено поле <Фамилия>", Toast.LENGTH_SHORT).show()
                surnameEditText.requestFocus()
            }
            !surnameValidation ->{
                Toast.makeText(context, "Поля <Фамилия> не должно содержать цифры", Toast.LENGTH_SHORT).show()
                surnameEditText.requestFocus()
            }
            nameEditText.text.length < 3 ->{
                Toast.makeText(context, "Неправильно заполнено поле <Имя>", Toast.LENGTH_SHORT).show()
                nameEditText.requestFocus()
            }
            !nameValidation ->{
                Toast.makeText(context, "Поля <Имя> не должно содержать цифры", Toast.LENGTH_SHORT).show()
                nameEditText.requestFocus()
            }
            // The middle name is optional: a blank value skips this branch, and only non-blank
            // text containing a digit fails.
            !middleNameValidation && !middlenameEditText.text.isBlank() ->{
                Toast.makeText(context, "Поля <Отчество> не должно содержать цифры", Toast.LENGTH_SHORT).show()
                middlenameEditText.requestFocus()
            }
            else -> return true
        }
        return false
    }

    private fun checkTicketData(birthdayEditText: EditText?, child: Boolean, serialOfDocumentEditText: EditText, numberOfDocumentEditText: EditText): Boolean {
        if (birthdayEditText != null) {
            when {
                // && binds tighter than ||, so this reads as blank, or child outside 0–5 years, or
                // non-child outside 5–7 years.
                birthdayEditText.text.isBlank() || child && !checkDate(birthdayEditText.text.toString(), 0, 5) ||
                        !child && !checkDate(birthdayEditText.text.toString(), 5, 7) -> {
                    Toast.makeText(context, "Неправильно заполнено поле <Дата рождения> ${if(child) "(до 5 лет)" else "(От 5 до 7 лет)"}", Toast.LENGTH_SHORT).show()
                    birthdayEditText.requestFocus()
                    return false
                }
            }
        }
        when{
            // Series and number each need at least two characters; no pattern is applied to their
            // content.
            serialOfDocumentEditText.text.length < 2 -> {
                Toast.makeText(context, "Неправильно заполнено поле <Серия документа>", Toast.LENGTH_SHORT).show()
                serialOfDocumentEditText.requestFocus()
                return false
            }
            numberOfDocumentEditText.text.length < 2 -> {
                Toast.makeText(context, "Неправильно заполнено поле <Номер документа>", Toast.LENGTH_SHORT).show()
                numberOfDocumentEditText.requestFocus()
                return false
            }
        }
        return true
    }

    private fun checkDate(dateSource: String, dateMin: Int, dateMax: Int): Boolean {
        // Dates must be in dd.MM.yyyy format.
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        // Strict parsing rejects impossible values such as day 31 of February instead of rolling
        // them into the next month.
        sdf.isLenient = false
        val now = Calendar.getInstance()
        //today's date, dateMax years ago
        val firstYear = Calendar.getInstance()
        //today's date, dateMin years ago
        val lastYear = Calendar.getInstance()
        // Only the year is shifted, so the window keeps today's day, month and time of day; with
        // dateMin 5 and dateMax 7, births from seven years ago to five years ago before now are
        // accepted.
        firstYear.set(Calendar.YEAR, now[Calendar.YEAR] - dateMax)
        lastYear.set(Calendar.YEAR, now[Calendar.YEAR] - dateMin)
        try {
            val birthdayDate = sdf.parse(dateSource)
            // A parsed date is at midnight, so a birthday on the boundary day seven years back is
            // earlier than firstYear and is rejected, while one on the later boundary day is
            // accepted.
            if (birthdayDate!!.time < firstYear.time.time || birthdayDate.time > lastYear.time.time) {
                return false
            }
        } catch (ex: Exception) {
            // A parse failure, including text that does not match the format, counts as an invalid
            // date.
            return false
        }
        return true
    }


}
