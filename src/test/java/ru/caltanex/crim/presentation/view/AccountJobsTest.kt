/*
 * Drives the account screens through taps on real activities, then checks the toasts shown, which
 * settings entries are visible, what AppPreferences holds and what UserRepository returns. Tests
 * start either from chooseRegion or from the register and logIn helpers. Each later step works on
 * the activity the step before returned, because logging in, logging out and resetting a password
 * each end on a new MainActivity. Where a test needs the app offline, it sets the crim.server
 * system property to a loopback address. The password-reset test puts the previous value back
 * before it signs in again.
 */
package ru.caltanex.crim.presentation.view

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.R
import ru.caltanex.crim.data.repository.UserRepository

/** Issue 9: register, log in, forgotten password, change password, edit profile, log out. */
class AccountJobsTest : AppTest() {

    @Test
    fun registerWithEmailedCodeLogsIn() {
        val main = register("new.user@example.ru")
        assertEquals("Вход выполнен успешно", ShadowToast.getTextOfLatestToast())
        // A signed-in settings screen offers the log-out button; logInShowsLoggedInSettings checks
        // the entries that change with it.
        assertEquals(View.VISIBLE, settings(main).findViewById<View>(R.id.logOutButton).visibility)
        assertEquals("new.user@example.ru", AppPreferences.email)
        assertEquals("89031112233", AppPreferences.phone)
        // blockingGet waits for the RxJava result, so the surname read here is the one stored by
        // the sign-up just made.
        assertEquals("ПЕТРОВ", UserRepository().getUserProfile(true, "").blockingGet().surname)
    }

    @Test
    fun registrationRefusals() {
        val sign = fromSettings(chooseRegion(), R.id.showSignInActivity, SignInActivity::class.java)
        // The confirmation differs from the password only in its last character, while the email
        // belongs to an existing account.
        type(sign, R.id.emailEditText to "ivanov@example.ru", R.id.phoneEditText to "79031112233", R.id.surnameEditText to "ПЕТРОВ",
            R.id.nameEditText to "ПЕТР", R.id.passEditText to "passw0rd", R.id.confirmPassEditText to "passw0rt")
        // The mismatch toast comes first although the email is also taken, so the passwords are
        // compared before the email is checked.
        assertToast("Пароли должны совпадать") { tap(sign.findViewById(R.id.getRegCodeButton)) }
        type(sign, R.id.confirmPassEditText to "passw0rd")
        // With the passwords matching, the duplicate email is now the refusal.
        assertToast("Такой email уже существует в базе") { tap(sign.findViewById(R.id.getRegCodeButton)) }
        val email = "other.user@example.ru"
        type(sign, R.id.emailEditText to email)
        tap(sign.findViewById(R.id.getRegCodeButton))
        // The code field appears only after the server has accepted the request for a code.
        waitUntil { sign.findViewById<View>(R.id.SignInLayout).visibility == View.VISIBLE }
        // Prefixing the emailed code with "x" gives a code that cannot match, so only the code
        // check can fail here.
        type(sign, R.id.emailKeyEditText to "x" + server.lastCode(email))
        assertToast("Неверный код подтверждения") { tap(sign.findViewById(R.id.signInButton)) }
    }

    @Test
    fun logInShowsLoggedInSettings() {
        val main = logIn()
        assertEquals("Вход выполнен успешно", ShadowToast.getTextOfLatestToast())
        val settings = settings(main)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.showLogInActivity).visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.showFavPassengersActivity).visibility)
        assertEquals("89161234567", AppPreferences.phone)
        assertEquals("ИВАНОВ", UserRepository().getUserProfile(true, "").blockingGet().surname)
        // No request URL may carry the password as a query parameter, in any letter case.
        assertTrue(server.urls.none { "password=" in it.lowercase() })
    }

    @Test
    fun logInRefusals() {
        val login = fromSettings(chooseRegion(), R.id.showLogInActivity, LogInActivity::class.java)
        type(login, R.id.emailEditText to "ivanov@example.ru", R.id.passEditText to "wrong12")
        assertToast("Неверный пароль") { tap(login.findViewById(R.id.logInButton)) }
        type(login, R.id.emailEditText to "nobody@example.ru")
        assertToast("Email не найден в системе") { tap(login.findViewById(R.id.logInButton)) }
        // Without "@" and a domain the address fails the format check, and this refusal names the
        // field in angle brackets.
        type(login, R.id.emailEditText to "ivanov")
        assertToast("Неправильно заполнено поле <Email>") { tap(login.findViewById(R.id.logInButton)) }
        // After three refused attempts no session hash has been stored.
        assertTrue(AppPreferences.hash.isBlank())
    }

    @Test
    fun forgottenPasswordIsResetWithEmailedCode() {
        // the stand-in's second seeded user, never signed in on this phone
        val email = "petrova@example.ru"
        val login = fromSettings(chooseRegion(), R.id.showLogInActivity, LogInActivity::class.java)
        tap(login.findViewById(R.id.forgetPassButton))
        val forget = next(login, ForgetPassActivity::class.java)
        type(forget, R.id.emailEditText to email)
        tap(forget.findViewById(R.id.sendCodeButton))
        waitUntil { forget.findViewById<View>(R.id.codeLayout).visibility == View.VISIBLE }
        // lastCode returns a nullable value; the wait above means a code has been sent, so the !!
        // is expected to hold.
        type(forget, R.id.codeEditText to server.lastCode(email)!!, R.id.passEditText to "newpass1", R.id.confirmPassEditText to "newpass1")
        tap(forget.findViewById(R.id.saveNewPassButton))
        val reset = next(forget, MainActivity::class.java)
        // signed in by the reset with no stored profile: offline, the profile screen says it has none
        val live = System.setProperty("crim.server", "http://127.0.0.1:1/")
        assertToast("Ошибка получения данных профиля") { fromSettings(reset, R.id.showChangeInfoActivity, EditProfileActivity::class.java) }
        System.setProperty("crim.server", live)
        // logOut returns the MainActivity it ends on, and logIn takes that as its starting screen;
        // success with newpass1 shows the reset took effect.
        logIn(email, "newpass1", logOut(reset))
        assertEquals("Вход выполнен успешно", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordStoresNewSession() {
        val main = register()
        val old = AppPreferences.hash
        val change = fromSettings(main, R.id.showChangePassActivity, ChangePassActivity::class.java)
        type(change, R.id.passEditText to "pass", R.id.confirmPassEditText to "pass")
        // "pass" has 4 characters, under the 6 the app asks for, so nothing is saved and the
        // screen stays.
        assertToast("Поле <Пароль> должно содержать не менее 6 символов") { tap(change.findViewById(R.id.saveNewPassButton)) }
        type(change, R.id.passEditText to "newpass2", R.id.confirmPassEditText to "newpass2")
        tap(change.findViewById(R.id.saveNewPassButton))
        next(change, MainActivity::class.java)
        assertNotEquals(old, AppPreferences.hash)
        // The hash kept by AppPreferences must equal the one read back through the preference
        // store, so the new session is written and not only held in memory.
        assertEquals(AppPreferences.hash, AppPreferences.getInstance(main)!!.getData("hash", String))
        // passwords go in the form body, never in a URL that logs keep
        assertTrue(server.urls.none { "password=" in it.lowercase() })
    }

    @Test
    fun editProfileSavesNamesAndPhone() {
        val main = register()
        var edit = fromSettings(main, R.id.showChangeInfoActivity, EditProfileActivity::class.java)
        // The profile loads asynchronously; the fields are read only once the server's surname has
        // arrived.
        waitUntil { edit.text(R.id.surnameEditText) == "ПЕТРОВ" }
        // The phone is shown masked, while AppPreferences keeps it as 8 followed by ten digits.
        assertEquals("+7 (903) 111-22-33", edit.text(R.id.phoneEditText))
        type(edit, R.id.surnameEditText to "С1")
        // A digit in the surname is refused before anything is saved.
        assertToast("Неправильно заполнено поле <Фамилия>") { tap(edit.findViewById(R.id.saveButton)) }
        type(edit, R.id.surnameEditText to "СИДОРОВ", R.id.nameEditText to "СИДОР", R.id.phoneEditText to "79264445566")
        tap(edit.findViewById(R.id.saveButton))
        waitUntil { edit.isFinishing }
        // The number typed with a leading 7 is stored with a leading 8.
        assertEquals("89264445566", AppPreferences.phone)
        edit = fromSettings(main, R.id.showChangeInfoActivity, EditProfileActivity::class.java)
        // Reopening the screen reads the saved surname back from the server.
        waitUntil { edit.text(R.id.surnameEditText) == "СИДОРОВ" }
        // without the server the stored copy is shown
        System.setProperty("crim.server", "http://127.0.0.1:1/")
        edit = fromSettings(main, R.id.showChangeInfoActivity, EditProfileActivity::class.java)
        waitUntil { edit.text(R.id.nameEditText) == "СИДОР" }
    }

    @Test
    fun logOutClearsProfileAndHistory() {
        val main = logOut(register())
        assertEquals(View.VISIBLE, settings(main).findViewById<View>(R.id.showLogInActivity).visibility)
        // The three values join into an empty string only when each of them is empty.
        assertEquals("", AppPreferences.hash + AppPreferences.email + AppPreferences.phone)
        // Logging out also clears the stored favourite passengers.
        assertEquals(0, UserRepository().getFavPassengers(true).blockingGet().size)
    }

    /**
     * Taps log-out on the settings tab of main and returns the MainActivity that opens next.
     */
    private fun logOut(main: MainActivity): MainActivity {
        tap(settings(main).findViewById(R.id.logOutButton))
        return next(main, MainActivity::class.java)
    }

    /**
     * Reads an EditText's current text as a String so it can be compared.
     */
    private fun EditProfileActivity.text(id: Int) = findViewById<EditText>(id).text.toString()
}
