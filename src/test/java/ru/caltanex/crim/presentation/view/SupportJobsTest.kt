/*
 * Robolectric tests of the support screens opened from the settings tab. These are problem reports
 * and the complaints book with photos, FAQ, reference documents, about and push messages. Each
 * test asserts on what the shown screen displays and on the requests the test server recorded in
 * its errorReports and complaints lists. pickPhoto answers the gallery request with a content URI.
 * GalleryProvider resolves that URI to a cache file path, or to no path for names starting with
 * "cloud". In that case the app must read the bytes registered with the shadow content resolver.
 * push feeds FirebaseMessagingService an intent carrying message extras.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.AppTest
import ru.caltanex.crim.R
import ru.caltanex.crim.services.FirebaseMessagingService
import ru.caltanex.crim.services.Worker
import java.io.File

/** Issue: report a problem, complaints book, FAQ, reference documents, about, push notifications. */
class SupportJobsTest : AppTest() {

    /**
     * A getter, so each access fetches the application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    @Test
    fun reportWithTwoPhotosIsSent() {
        val report = fromSettings(chooseRegion(), R.id.showReportActivityButton, ReportActivity::class.java)
        // The firstName field carries the e-mail and lastName the message. The assertion below
        // reads them back as "email" and "message".
        report.findViewById<EditText>(R.id.firstName).setText("user@example.ru")
        report.findViewById<EditText>(R.id.lastName).setText("Не открывается билет")
        // The permission must be granted before picking; without it the slot shows a toast instead
        // of the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        pickPhoto(report, R.id.img1, "a.jpg")
        // a cloud photo has no file path, only its data
        pickPhoto(report, R.id.img2, "cloud-b.jpg")
        tap(report.findViewById(R.id.sendReport))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Ваше обращение отправлено" }
        assertTrue(report.isFinishing)
        val sent = server.errorReports.last()
        // Worked values: both photos are counted, the file-path one and the cloud one, giving 2,
        // and the default region's ppk id "100" goes with the report.
        assertEquals(listOf("Не открывается билет", "user@example.ru", "100", 2), listOf(sent["message"], sent["email"], sent["ppk_id"], sent["photos"]))
    }

    @Test
    fun reportChecksMessageAndPermissionAndOpensFaq() {
        val report = fromSettings(chooseRegion(), R.id.showReportActivityButton, ReportActivity::class.java)
        // The count is remembered so the check below proves the failed attempts sent nothing.
        val reports = server.errorReports.size
        tap(report.findViewById(R.id.sendReport))
        // An empty message stops the send with this toast.
        assertEquals("Заполните обязательные поля", ShadowToast.getTextOfLatestToast())
        // With no storage permission granted, tapping a photo slot shows a toast and opens no
        // gallery.
        tap(report.findViewById(R.id.img1))
        assertEquals("Вы запретили приложению автоматически загружать электронные билеты", ShadowToast.getTextOfLatestToast())
        assertEquals(reports, server.errorReports.size)
        tap(report.findViewById(R.id.btnFAQ))
        next(report, FaqListActivity::class.java)
        assertTrue(report.isFinishing)
    }

    @Test
    fun removedPhotoShiftsTheNextAndANewScreenStartsEmpty() {
        val main = chooseRegion()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The same main screen is reused for two report screens. The first sends one photo and the
        // second none, so the fresh screen must not carry photos over.
        for (photos in listOf(1, 0)) {
            val report = fromSettings(main, R.id.showReportActivityButton, ReportActivity::class.java)
            report.findViewById<EditText>(R.id.lastName).setText("Фото $photos")
            if (photos == 1) {
                pickPhoto(report, R.id.img1, "c.jpg")
                pickPhoto(report, R.id.img2, "d.jpg")
                // Tapping a filled slot removes its photo. d.jpg then moves up, leaving one photo
                // to send.
                tap(report.findViewById(R.id.img1))
            }
            tap(report.findViewById(R.id.sendReport))
            waitUntil { report.isFinishing }
            // Worked values: the first pass expects ("Фото 1", 1) and the second ("Фото 0", 0).
            assertEquals(listOf("Фото $photos", photos), server.errorReports.last().let { listOf(it["message"], it["photos"]) })
        }
    }

    @Test
    fun complaintWithPhotoIsSentForTheLoggedInUser() {
        val book = fromSettings(logIn(), R.id.showComplaintsBook, ComplaintsBookActivity::class.java)
        // For a logged-in user the e-mail field is already filled from the account.
        assertEquals("ivanov@example.ru", book.findViewById<EditText>(R.id.firstName).text.toString())
        book.findViewById<EditText>(R.id.lastName).setText("Грязный вагон")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        pickPhoto(book, R.id.img1, "cloud-e.jpg")
        tap(book.findViewById(R.id.sendReport))
        waitUntil { ShadowToast.getTextOfLatestToast() == "\u0421\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0432\u0430\u0448\u0435 \u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0435" }
        assertTrue(book.isFinishing)
        val sent = server.complaints.last()
        // Worked values: the comment, the account e-mail, regionId "1", the stored hash and one
        // photo, read from the cloud stream.
        assertEquals(listOf("Грязный вагон", "ivanov@example.ru", "1", AppPreferences.hash, 1),
            listOf(sent["comment"], sent["email"], sent["regionId"], sent["hash"], sent["photos"]))
    }

    @Test
    fun faqShowsQuestionsAndTheTappedAnswer() {
        val faq = fromSettings(chooseRegion(), R.id.showFaqListActivity, FaqListActivity::class.java)
        val list = faq.findViewById<RecyclerView>(R.id.faqRecyclerView)
        // The test waits until three rows are laid out. Row 1 holds the question asserted below.
        waitUntil { list.childCount == 3 }
        assertEquals("Как вернуть билет?", list.getChildAt(1).findViewById<TextView>(R.id.text1).text)
        tap(list.getChildAt(1))
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Tapping a question opens an AlertDialog with the question as title and its answer as
        // message.
        val answer = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Как вернуть билет?", answer.title)
        assertEquals("Откройте заказ в истории и нажмите «Вернуть» до отправления поезда.", answer.message)
    }

    @Test
    fun referenceDocumentOpensInBrowser() {
        val docs = fromSettings(chooseRegion(), R.id.showReferenceActivity, ReferenceInfoActivity::class.java)
        val list = docs.findViewById<RecyclerView>(R.id.referenceRecyclerView)
        waitUntil { list.childCount == 2 }
        assertEquals("Правила возврата билетов", list.getChildAt(1).findViewById<TextView>(R.id.text1).text)
        tap(list.getChildAt(1))
        val browser = shadowOf(docs).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The expected address keeps both slashes where the base address meets the document path,
        // with id 2 for the tapped row.
        assertEquals("http://docs.example//documents/index.php?id=2", browser.dataString)
    }

    @Test
    fun aboutShowsVersion() {
        val about = fromSettings(chooseRegion(), R.id.showAboutActivity, AboutActivity::class.java)
        assertEquals("Версия 61.1.4", about.findViewById<TextView>(R.id.versionText).text)
    }

    @Test
    fun pushNotificationShowsOnAppChannelAndOpensItsText() {
        chooseRegion()
        assertNotNull(notifications.getNotificationChannel("crim_default"))
        // No token has been received yet, so the stored push token is still empty.
        assertEquals("", AppPreferences.pushToken)
        push("gcm.notification.title" to "Изменение расписания", "gcm.notification.body" to "Поезд 6001 отменён")
        // A message with notification title and body gives exactly one notification, on the app's
        // channel.
        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals("crim_default", shown.channelId)
        shown.contentIntent.send()
        // The activity is built from the intent the notification's content intent started, as the
        // user's tap would.
        val text = start(NotificationActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("Изменение расписания", text.findViewById<TextView>(R.id.messageTitleTextView).text)
        assertEquals("Поезд 6001 отменён", text.findViewById<TextView>(R.id.messageBodyTextView).text)
    }

    @Test
    fun pushDataRunsWorkerWithoutNotification() {
        // Robolectric starts no manifest provider; start androidx.startup's as the system would at app start.
        val startup = app.packageManager.resolveContentProvider("ru.caltanex.crim.androidx-startup", 0)!!
        Robolectric.setupContentProvider(Class.forName(startup.name).asSubclass(ContentProvider::class.java), startup.authority)
        push("refresh" to "1")
        // A data-only message must enqueue exactly one work item tagged with the Worker class
        // name, which must run to SUCCEEDED.
        waitUntil { WorkManager.getInstance(app).getWorkInfosByTag(Worker::class.java.name).get().singleOrNull()?.state == WorkInfo.State.SUCCEEDED }
        // No notification is shown for a data-only message.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    /** Taps the photo slot and answers the gallery pick with a new file. */
    private fun pickPhoto(screen: Activity, slot: Int, name: String) {
        tap(screen.findViewById<ImageView>(slot))
        // The gallery request is captured so its result can be delivered back to the same request.
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The provider is registered under the "gallery" authority used by the URIs below, and
        // again on every call.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "gallery")
        // The file holds its own name as content. A photo with a path is read from this file.
        File(app.cacheDir, name).writeText(name)
        // The same bytes are registered for the content URI, so a photo without a path can still
        // be read through the resolver.
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://gallery/$name"), name.byteInputStream())
        // The result intent carries only the content URI of the picked photo.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/$name")))
    }

    private fun push(vararg extras: Pair<String, String>) {
        // The "from" extra marks the message's sender. The pairs added below become the message's
        // data and notification fields.
        val message = Intent(app, FirebaseMessagingService::class.java).putExtra("from", "carrier")
        extras.forEach { message.putExtra(it.first, it.second) }
        // The service is created and given the intent as a start command, with flags 0 and start
        // id 1.
        Robolectric.buildService(FirebaseMessagingService::class.java, message).create().startCommand(0, 1)
    }
}

/** The gallery's provider: gives a picked photo's file path in MediaStore's DATA column (none for a cloud photo, whose data the resolver reads). */
private class GalleryProvider : ContentProvider() {
    /**
     * Returning true reports the provider as ready.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply {
            // There is one row with one column. For example, a.jpg gives the cache file path and
            // cloud-b.jpg gives null. Projection, selection and sort are ignored.
            addRow(arrayOf(File(context!!.cacheDir, uri.lastPathSegment!!).path.takeUnless { uri.lastPathSegment!!.startsWith("cloud") }))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
