/*
 * Writes a database file at schema version 1, restarts KrimApp, and checks that the stored file is
 * then at version 4 with its rows converted. The file is JSON: a version number plus, for each
 * model class name, a list of rows. After the upgrade the data sources must read the converted
 * rows and store the model class added at version 4.
 */
package ru.caltanex.crim.data.repository.db

import com.google.gson.JsonParser
import io.realm.Realm
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.caltanex.crim.data.repository.db.dataSource.HistoryDbDataSource
import ru.caltanex.crim.data.repository.db.dataSource.UserDBDataSource
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.base.KrimApp

@RunWith(RobolectricTestRunner::class)
class BaseMigrationTest {

    @Test
    fun versionOneDatabaseIsUpgradedToFourOnStart() {
        val app = RuntimeEnvironment.getApplication() as KrimApp
        // The database file lives in filesDir under the app's package name, and the test writes
        // and reads it directly.
        val file = File(app.filesDir, "ru.caltanex.crim")
        val pkg = "ru.caltanex.crim.data.repository.db.model"
        file.writeText("""{"version":1,"objects":{
            "$pkg.history.HistoryMicroTicketDbModel":[{"index":7,"mobile_users_order_id":5,"route":"А - Б"}],
            "$pkg.history.HistoryOrderDbModel":[{"id":"r1","buyDate":"2020-01-02 10:00:00","backTrainNumber":6012}],
            "$pkg.region.PPKDBModel":[{"id":"1","title":"ППК","balance":"0","serverAPIpass":"p",
                "serverAPIsiteId":"s","serverAPIAddress":"a","serverCore":"c"}]}}""")
        // A start of the app opens the file with its configuration and migration.
        app.onCreate()
        Realm.getDefaultInstance()

        val stored = JsonParser.parseString(file.readText()).asJsonObject
        assertEquals(4, stored["version"].asInt)
        fun row(name: String) = stored["objects"].asJsonObject["$pkg.$name"].asJsonArray[0]
        // The micro ticket's index, the number 7 in the old file, is now the string "7".
        // mobile_users_order_id is gone, and the new fields hold "" or false.
        assertEquals(JsonParser.parseString("""{"route":"А - Б","saleType":"","orderId":"","reserveId":"","isFull":false,
            "index":"7"}"""), row("history.HistoryMicroTicketDbModel"))
        // The number 6012 in backTrainNumber becomes the string "6012".
        assertEquals(JsonParser.parseString("""{"id":"r1","buyDate":"2020-01-02 10:00:00","backTrainNumber":"6012"}"""),
                row("history.HistoryOrderDbModel"))
        // The carrier row keeps only id and title; balance and the four server fields are dropped.
        assertEquals(JsonParser.parseString("""{"id":"1","title":"ППК"}"""), row("region.PPKDBModel"))

        // The app reads the upgraded rows and stores passengers of the class added at version 4.
        assertEquals("6012", HistoryDbDataSource().getOrdersList().blockingGet().single().backTrainNumber)
        val pfr = UserDBDataSource()
        // The first PFR passenger saved after the upgrade gets id 1.
        pfr.savePFRPassenger(PFRPassengerDbModel(lastname = "Иванов"))
        assertEquals(listOf(1 to "Иванов"), pfr.getPFRPassengers().blockingGet().map { it.id to it.lastname })
    }
}
