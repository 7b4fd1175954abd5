/*
 * Drives the saved-data screens opened from settings under Robolectric: saved passengers,
 * favourite routes and benefit profiles are added, changed and deleted, and the test waits each
 * time for the lists to redraw. Each test opens a screen with fromSettings(), moves to its editor
 * with next(), and returns through back(), which passes the editor's result to the list and
 * resumes it. Some tests then repoint the crim.server system property, so the reopened screen has
 * to list its stored copy. Benefit profiles are added through alert dialogs driven by addByPhone,
 * dialog(), input() and button().
 */
package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.caltanex.crim.R
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.decryptDocument
import ru.caltanex.crim.presentation.view.adapters.RoutesAdapter

/** Issue 10: saved passengers, favourite routes, benefit profiles, PFR passengers. */
class SavedDataJobsTest : TicketSteps() {

    @Test
    fun savedPassengersAreAddedEditedAndDeleted() {
        // main is kept so that each list below can be reopened from its settings screen.
        val main = register()
        val list = fromSettings(main, R.id.showFavPassengersActivity, FavPassengersListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.favPassengersRecyclerView)
        tap(list.findViewById(R.id.btnAdd))
        var editor = next(list, EditFavPassengerActivity::class.java)
        type(editor, R.id.lastName to "СМИРНОВ", R.id.firstName to "ОЛЕГ", R.id.docSerial to "4", R.id.docNumber to "111222")
        // A one-digit series is refused with a toast and the editor stays open, so the same editor
        // is then saved with a four-digit series.
        assertToast("Неправильно заполнено поле <Серия документа>") { tap(editor.findViewById(R.id.button)) }
        save(list, editor, R.id.docSerial to "4510")
        tap(list.findViewById(R.id.btnAdd))
        save(list, next(list, EditFavPassengerActivity::class.java), R.id.lastName to "СМИРНОВА", R.id.firstName to "ОЛЬГА",
            R.id.docSerial to "4520", R.id.docNumber to "333444")
        // Names are compared in list order, so the first passenger saved is expected in the first
        // row.
        waitUntil { names(rows) == listOf("СМИРНОВ", "СМИРНОВА") }

        // Tapping a row opens the editor already filled in; the series field confirms it holds
        // that passenger's data.
        tap(rows.children()[0])
        editor = next(list, EditFavPassengerActivity::class.java)
        assertEquals("4510", editor.findViewById<EditText>(R.id.docSerial).text.toString())
        save(list, editor, R.id.lastName to "СМИРНОВ-ЛЕСНОЙ")
        waitUntil { names(rows) == listOf("СМИРНОВ-ЛЕСНОЙ", "СМИРНОВА") }
        // Deleting the second row leaves only the edited passenger.
        tap(rows.children()[1].findViewById(R.id.btnDelete))
        waitUntil { names(rows) == listOf("СМИРНОВ-ЛЕСНОЙ") }

        // without the server the stored copy is listed
        System.setProperty("crim.server", "http://127.0.0.1:1/")
        // The property is set before this list is reopened, so the new screen loads with it;
        // nothing in this test sets it back.
        val offline = fromSettings(main, R.id.showFavPassengersActivity, FavPassengersListActivity::class.java)
            .findViewById<RecyclerView>(R.id.favPassengersRecyclerView)
        // drawn by the screen itself, not laid out by the test
        waitUntil { offline.childCount == 1 }
        assertEquals(listOf("СМИРНОВ-ЛЕСНОЙ"), names(offline))
    }

    @Test
    fun favouriteRouteOpensOnRouteTabAndOtherRegionsAreRefused() {
        val main = register()
        // saved on another device: no screen of the app adds one
        UserRepository().addFavRoute(3000001, 3000002, "Приморск", "Маяк").blockingGet()
        UserRepository().addFavRoute(2000002, 2000004, "Северная", "Озерная").blockingGet()
        val routes = fromSettings(main, R.id.showFavRoutesActivity, FavRoutesListActivity::class.java)
        val rows = routes.findViewById<RecyclerView>(R.id.favRoutesRecyclerView)
        waitUntil { names(rows) == listOf("Приморск", "Северная") }
        assertToast("Необходимо сменить регион") { tap(rows.children()[0]) }
        // After the delete, the remaining route moves to row 0, which the next tap opens.
        assertToast("Маршрут удален") { tap(rows.children()[0].findViewById(R.id.btnDelete)) }
        waitUntil { names(rows) == listOf("Северная") }
        tap(rows.children()[0])
        // The tapped route must switch main to the route tab with both stations filled in.
        back(routes, main)

        assertEquals(main.getString(R.string.route_page), main.title)
        val route = tab(main, Navigate.ROUTE_FRAGMENT.value).requireView()
        // Both fields are uppercased together so the check does not depend on how the stations are
        // cased.
        assertEquals("СЕВЕРНАЯ - ОЗЕРНАЯ", "${route.text(R.id.startPointMultiText)} - ${route.text(R.id.endPointMultiText)}".uppercase())
        waitUntil { route.findViewById<RecyclerView>(R.id.routesRecyclerView).adapter is RoutesAdapter }
        // offline the stored routes are listed
        System.setProperty("crim.server", "http://127.0.0.1:9/")
        val offline = fromSettings(main, R.id.showFavRoutesActivity, FavRoutesListActivity::class.java)
            .findViewById<RecyclerView>(R.id.favRoutesRecyclerView)
        waitUntil { names(offline) == listOf("Северная") }
    }

    @Test
    fun benefitProfilesAreRegisteredBySmsCodeRefreshedAndDeleted() {
        val benefits = fromSettings(register(), R.id.benefitButton, BenefitPassengerListActivity::class.java)
        val list = benefits.findViewById<ListView>(R.id.listView)
        waitUntil { list.adapter != null }
        // A six-digit number fails the length check in addByPhone, which returns before any code
        // dialog. The phone dialog is therefore still the latest, and its negative button closes
        // it.
        assertToast("Введите корректный номер") { addByPhone(benefits, "900123") }
        button(dialog(), AlertDialog.BUTTON_NEGATIVE)
        // The code 0000 is passed in place of the server's code, so the check must fail.
        assertToast("Неверный код подтверждения") { addByPhone(benefits, "9001234567", code = "0000") }
        assertToast("Льготный профиль успешно зарегистрирован") { addByPhone(benefits, "9001234567") }
        addByPhone(benefits, "9007654321")
        waitUntil { items(list) == listOf("ПЕТРОВ ПЕТР ПЕТРОВИЧ", "СИДОРОВА АННА ИВАНОВНА") }

        // deleted on another device: pulling the list reloads it
        val profiles = UserRepository().getBenefitPassengerList(true).blockingGet()
        // The profile is deleted through UserRepository and not on the screen, so the list changes
        // only after a refresh.
        UserRepository().deleteBenefitPassenger(false, profiles[1].id).blockingGet()
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly to run the same reload that a pull would.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(benefits.findViewById(R.id.swipeContainer)).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil { items(list) == listOf("ПЕТРОВ ПЕТР ПЕТРОВИЧ") }

        // The listener is called with a null view at position 0, which targets the first profile
        // and shows a confirmation dialog.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        assertToast("Льготный профиль успешно удален") { button(dialog(), AlertDialog.BUTTON_POSITIVE) }
        waitUntil { items(list).isEmpty() }
    }

    @Test
    fun benefitProfileDocumentIsSavedOnServerAndStored() {
        val benefits = fromSettings(register(), R.id.benefitButton, BenefitPassengerListActivity::class.java)
        val list = benefits.findViewById<ListView>(R.id.listView)
        addByPhone(benefits, "9001234567")
        waitUntil { items(list).size == 1 }
        // Clicking row 0 opens the editor, which must show the profile's series and number.
        list.performItemClick(null, 0, 0)
        val edit = next(benefits, EditBenefitPassengerActivity::class.java)
        assertEquals(listOf("4510", "123456"), listOf(R.id.docSerial, R.id.docNumber).map { edit.text(it) })
        type(edit, R.id.docNumber to "777888")
        assertToast("Льготный профиль успешно сохранен") { tap(edit.findViewById(R.id.btnSave)) }
        back(edit, benefits)
        // The same new number is expected from both calls, which differ only in their flag; the
        // value in hash2 goes through decryptDocument before it is compared.
        assertEquals("777888", UserRepository().getBenefitPassengerList(true).blockingGet()[0].hash2.decryptDocument("number"))
        assertEquals("777888", UserRepository().getBenefitPassengerList(false).blockingGet()[0].hash2.decryptDocument("number"))
    }

    @Test
    fun pfrPassengerIsVerifiedStoredAndOfferedForTickets() {
        val main = register()
        val benefits = fromSettings(main, R.id.benefitButton, BenefitPassengerListActivity::class.java)
        val list = benefits.findViewById<ListView>(R.id.listView)
        waitUntil { list.adapter != null }
        tap(benefits.findViewById(R.id.btnAdd))
        // The negative button of the first dialog leads to the PFR form, while addByPhone takes
        // the positive button to the phone option.
        button(dialog(), AlertDialog.BUTTON_NEGATIVE)
        val pfr = next(benefits, PFRPassengerActivity::class.java)
        type(pfr, R.id.lastName to "ОРЛОВ", R.id.firstName to "ПАВЕЛ", R.id.docSerial to "4601", R.id.docNumber to "555666",
            R.id.snils to "112-233-445 96", R.id.birthday to "01021990")
        // The eight digits typed for the birthday are shown with dots.
        assertEquals("01.02.1990", pfr.text(R.id.birthday))
        tap(pfr.findViewById(R.id.btnSave))
        // The first SNILS differs from the accepted one only in its last digit; it is reported in
        // a snackbar and the PFR screen stays open.
        waitUntil { snacks(pfr).contains("Данные по указанным СНИЛС и дате рождения в базе ПФР не найдены") }
        type(pfr, R.id.snils to "112-233-445 95")
        tap(pfr.findViewById(R.id.btnSave))
        back(pfr, benefits)
        // No middle name was typed, so the listed name ends with the separating space.
        waitUntil { items(list) == listOf("ОРЛОВ ПАВЕЛ ") }

        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(Navigate.ROUTE_FRAGMENT.value))
        // Buying on the first train found leads to the passenger input, where the saved PFR
        // passenger must be offered.
        tap(searchTomorrow(main, "Северная", "Озерная")[0].findViewById(R.id.buy))
        val params = next(main, OrderParamActivity::class.java)
        tap(params.findViewById(R.id.nextInputActivityButton))
        val users = cards(next(params, InputPassengersActivity::class.java))[0].findViewById<Spinner>(R.id.users)
        waitUntil { users.adapter != null }
        // The spinner entry must match exactly, including its label prefix and trailing space.
        assert((0 until users.adapter.count).any { users.adapter.getItem(it) == "(льгот., ПРФ) ОРЛОВ ПАВЕЛ " })
        // a long press deletes it from the list
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        button(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitUntil { items(list).isEmpty() }
    }

    /** Fills the passenger editor, saves, and comes back to the list. */
    private fun save(list: FavPassengersListActivity, editor: EditFavPassengerActivity, vararg fields: Pair<Int, String>) {
        type(editor, *fields)
        tap(editor.findViewById(R.id.button))
        // The editor must finish before back() can hand its result to the list.
        waitUntil { editor.isFinishing }
        back(editor, list)
    }

    /** Comes back from the finished [from] to [to]: its result, when [to] asked for one, then [to] resumes. */
    private fun back(from: Activity, to: Activity) {
        waitUntil { from.isFinishing }
        // A result is delivered only when the finished activity set data or a code other than
        // RESULT_CANCELED.
        if (shadowOf(from).resultIntent != null || shadowOf(from).resultCode != Activity.RESULT_CANCELED)
            shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // onResume is called by hand so that the returning screen runs its resume code as if it
        // were shown again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to)
        idle()
    }

    /** The add button, the phone option, the [phone] and then, if it is taken, the SMS code. */
    private fun addByPhone(benefits: BenefitPassengerListActivity, phone: String, code: String? = null) {
        tap(benefits.findViewById(R.id.btnAdd))
        button(dialog(), AlertDialog.BUTTON_POSITIVE)
        val phoneDialog = dialog()
        input(phoneDialog).setText(phone)
        button(phoneDialog, AlertDialog.BUTTON_POSITIVE)
        // Only a ten-digit number such as 9001234567 leads on to a code dialog; 900123 has six
        // digits and returns here.
        if (phone.length != 10) return
        // The test waits until a new dialog replaces the phone dialog as the latest, so the code
        // is not typed into the old one.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== phoneDialog }
        val codeDialog = dialog()
        // With no code given, the test uses the one server.lastCode returns for this phone, so the
        // registration succeeds.
        input(codeDialog).setText(code ?: server.lastCode(phone))
        button(codeDialog, AlertDialog.BUTTON_POSITIVE)
    }

    /**
     * This is always the most recently shown alert dialog, so call it only after the wanted dialog
     * has appeared.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun button(dialog: AlertDialog, which: Int) {
        // idle() after the click runs the click handler and any work it posts before the test goes
        // on.
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * The dialog's custom view is expected to be the EditText itself.
     */
    private fun input(dialog: AlertDialog) = shadowOf(dialog).view as EditText

    /**
     * Each adapter item is cast to String, the text shown on that row.
     */
    private fun items(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }

    /** The first name shown on each row, once the rows are laid out. */
    private fun names(rows: RecyclerView) = rows.children().map { it.text(R.id.tvLast) }

    private fun Activity.text(id: Int) = findViewById<EditText>(id).text.toString()
}
