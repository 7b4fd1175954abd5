/*
 * Robolectric tests of the four database data sources. Each test saves models and reads them back
 * through the sources' Single results with blockingGet. Together they pin down sort orders, how a
 * second save under the same key replaces rows instead of adding them, and case-insensitive
 * Cyrillic filtering. They also fix the id numbering of PFR passengers and check that rows and
 * in-place updates remain after KrimApp.onCreate runs again.
 */
package ru.caltanex.crim.data.repository.db

import java.util.Date
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoryMicroTicketModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.model.region.TransitionMessageModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.BonusUserModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.db.dataSource.HistoryDbDataSource
import ru.caltanex.crim.data.repository.db.dataSource.RegionDbDataSource
import ru.caltanex.crim.data.repository.db.dataSource.RouteDBDataSource
import ru.caltanex.crim.data.repository.db.dataSource.UserDBDataSource
import ru.caltanex.crim.data.repository.db.model.history.HistoryMicroTicketDbModel
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.base.KrimApp

@RunWith(RobolectricTestRunner::class)
class DbDataSourcesTest {

    /**
     * Builds a history ticket whose firstName is name and whose reserveID is "R-" plus name, as
     * the detail assertions read them. The other positional values are fixed and never checked.
     */
    private fun ticket(orderId: String, name: String, micro: ArrayList<HistoryMicroTicketModel>) = HistoryTicketModel(
            orderId, orderId, 0, 0, 1, 10, 1, 2, name, "", "Петров", 1, "4510123456", 0, 0, "Полный", 0, 0, 0, -1, -1, -1, 0,
            "R-$name", 120.0, 0.0, 0.0, 0.0, 0, "", -1.0, "", "", "", micro)

    /**
     * Builds an order with the given id and tickets; buyDate is passed in three of its slots. Of
     * the order's own fields, only the id is checked.
     */
    private fun order(id: String, buyDate: String, tickets: ArrayList<HistoryTicketModel>) = HistoryOrderModel(
            id, 1, buyDate, "o$id", null, 0, 0, 0, "a@b.ru", "1", 1, 0, 0, 0, 0, buyDate, "s1", "Симферополь", "s2",
            "Евпатория", "t1", "6001", "", 0, 0, buyDate, buyDate, null, null, null, null, null, null, null, 0, 0, "", "", tickets)

    private fun micro(reserveId: String, index: String) = HistoryMicroTicketModel("o-1", reserveId, true, index, "0", "А - Б")

    @Test
    fun ordersAreListedNewestFirstAndResavingKeepsOneOrderWithItsTickets() {
        val db = HistoryDbDataSource()
        val tickets = arrayListOf(ticket("-1", "Анна", arrayListOf(micro("R-Анна", "1"))),
                ticket("-1", "Борис", arrayListOf(micro("R-Борис", "2"))))
        // Order -1 has two tickets with one micro ticket each, so after any number of saves the
        // store must hold exactly two micro rows.
        db.saveOrder(order("-1", "2021-03-01 09:00:00", tickets), true)
        db.saveOrder(order("-2", "2021-05-01 09:00:00", arrayListOf()), true)
        // An order is saved again each time its micro tickets arrive.
        db.saveOrder(order("-1", "2021-03-01 09:00:00", tickets), true)

        // -2, bought in May, comes before -1, bought in March, and the twice-saved -1 appears only
        // once.
        assertEquals(listOf("-2", "-1"), db.getOrdersList().blockingGet().map { it.id })
        val detail = db.getOrderDetail("-1").blockingGet()
        assertEquals(listOf("Анна", "Борис"), detail.tickets!!.map { it.firstName })
        assertEquals(listOf("R-Анна", "R-Борис"), detail.tickets!!.map { it.reserveID })
        // each ticket's micro tickets are replaced, not added again
        assertEquals(2, Realm.getDefaultInstance().where(HistoryMicroTicketDbModel::class.java).findAll().size)
    }

    /**
     * Barcodes are keyed by reserve and index, so saving one again under the same pair overwrites
     * it.
     */
    @Test
    fun barcodesAreReplacedByReserveAndIndexAndListedById() {
        val db = HistoryDbDataSource()
        // Three barcodes: two for reserve r1 with indexes 1 and 2, and one for r2.
        db.saveBarcode(arrayListOf(BarcodeModel("r1", "1", byteArrayOf(1)), BarcodeModel("r1", "2", byteArrayOf(2)),
                BarcodeModel("r2", "1", byteArrayOf(3))))
        // This one has the same reserve and index as the first, so it replaces that row: image 9
        // instead of 1, now with a category.
        db.saveBarcode(arrayListOf(BarcodeModel("r1", "1", byteArrayOf(9), category = "0")))

        // The r1 list has no guaranteed order, hence the sort by index. Index 2 still holds image
        // 2.
        assertEquals(listOf("1" to 9, "2" to 2),
                db.getBarcodeList("r1").blockingGet().map { it.index to it.image!![0].toInt() }.sortedBy { it.first })
        assertEquals("0", db.getBarcode(BarcodeModel("r1", "1")).blockingGet().single().category)
        // Three rows in all shows that the replacement did not add a fourth.
        assertEquals(3, db.getAllBarcodeList().blockingGet().size)
    }

    @Test
    fun stationsAreSortedAndFilteredIgnoringCyrillicCase() {
        val db = RouteDBDataSource()
        db.saveStations(arrayListOf(StationModel("Симферополь", "1"), StationModel("Евпатория-Курорт", "2"),
                StationModel("Севастополь", "3")))

        // The stations were saved unsorted and read back in alphabetical order.
        assertEquals(listOf("Евпатория-Курорт", "Севастополь", "Симферополь"), db.getStationsFromDB().blockingGet().map { it.name })
        // "сИМ" matches only Симферополь, so letter case is ignored for Cyrillic.
        assertEquals(listOf("1"), db.filterStations("сИМ").map { it.id })
        // A lower-case word from the middle of "Евпатория-Курорт" also matches, so the filter is
        // not limited to the start of a name.
        assertEquals(listOf("2"), db.filterStations("курорт").map { it.id })
    }

    @Test
    fun regionDataIsSavedAndReplaced() {
        val db = RegionDbDataSource()
        // a carrier without a transition message is read back without one
        db.savePPK(PPKModel("1", "ППК", "+7", "1", null, null, null, "", "1", "1", "0", "", "0", "3", "0", "0", "0", "0",
                "0", "1", "0", "", "0", "", "30", "60", "30", "0", "crim", "0", null, null, null, null, null, null, null, null))
        assertEquals(null, db.getPPKFromDB().blockingGet().showTransitionMessage)
        // Carrier "1" is saved a second time, now with this message. The later read must return an
        // equal message, so the second save replaced the first.
        val message = TransitionMessageModel(true, "m1", 2, "Заголовок", "Текст", "ОК", null)
        db.savePPK(PPKModel("1", "ППК", "+7", "1", null, null, null, "", "1", "1", "0", "", "0", "3", "0", "0", "0", "0",
                "0", "1", "0", "", "0", "", "30", "60", "30", "0", "crim", "0", message, null, null, null, null, null, null, null))
        // Saved with codes 20 then 10, and read back as "10", "20".
        db.saveBenefits(arrayListOf(BenefitModel("Студент", "20"), BenefitModel("Пенсионер", "10")))
        db.saveSaleCategories(arrayListOf(SaleCategoryModel("1", "Полный", "1", "1", "0")))
        // The second save replaces the whole category list, so only Детский is read back.
        db.saveSaleCategories(arrayListOf(SaleCategoryModel("2", "Детский", "1", "0", "0")))

        val ppk = db.getPPKFromDB().blockingGet()
        assertEquals(listOf("ППК", "30", "60"), listOf(ppk.title, ppk.timetoBuy, ppk.timetoReturn))
        assertEquals(message, ppk.showTransitionMessage)
        assertEquals(listOf("10", "20"), db.getBenefitsFromDB().blockingGet().map { it.code })
        assertEquals(listOf("Детский"), db.getSaleCategoriesFromDB().blockingGet().map { it.name })
    }

    @Test
    fun userProfileAndPassengersAreSavedAndRead() {
        val db = UserDBDataSource()
        db.saveUserProfile(UserModel(null, "1", "h", "a@b.ru", BonusUserModel(1, "01.01.1990", "b1", 150, "1"),
                "Иванов", "Иван", "Иванович", "+79000000000",
                arrayListOf(FavPassengerModel(5, "Петров", "Пётр", "", 1, 1, "h1", "h2", null)),
                arrayListOf(BenefitPassengerModel(7, "1", "", "", "Сидоров", "Сидор", "", 10, "Пенсионер", "", 1, "a", "b"))))
        // The two saves get ids 1 and 2. The delete removes id 1, and the update rewrites id 2
        // with a document serial.
        db.savePFRPassenger(PFRPassengerDbModel(lastname = "Первый"))
        db.savePFRPassenger(PFRPassengerDbModel(lastname = "Второй"))
        db.deletePFRPassenger(1)
        db.updatePFRPassenger(PFRPassengerDbModel(2, "Второй", documentSerial = "4510"))

        val user = db.getUserProfile().blockingGet()
        assertEquals(listOf("Иванов", 150L, "Петров", "Сидоров"),
                listOf(user.surname, user.bonusUser!!.bonusUserBalance, user.list!!.single().surname, user.list_benefits!!.single().surname))
        assertEquals(listOf(Triple(2, "Второй", "4510")), db.getPFRPassengers().blockingGet().map { Triple(it.id, it.lastname, it.documentSerial) })
        // saved again, with new bonus data and no middle name, the profile is replaced, not added to
        db.saveUserProfile(UserModel(null, "1", "h", "a@b.ru", BonusUserModel(1, "01.01.1990", "b1", 90, "1"),
                "Иванов", "Иван", null, "+79000000000", arrayListOf(),
                arrayListOf(BenefitPassengerModel(7, "1", "", "", "Сидоров", "Сидор", "", 10, "Пенсионер", "", 1, "a", "b"))))
        val again = db.getUserProfile().blockingGet()
        // The balance 150 becomes 90, and the null middle name reads back as an empty string. One
        // benefit passenger remains, not two.
        assertEquals(listOf(90L, "", 1), listOf(again.bonusUser!!.bonusUserBalance, again.middlename, again.list_benefits!!.size))
        // Saved without bonus data, the profile reads back with bonusUser null, so the old bonus
        // data does not survive.
        db.saveUserProfile(UserModel(null, "1", "h", "a@b.ru", null, "Иванов", "Иван", "", "+79000000000", arrayListOf(), arrayListOf()))
        assertEquals(null, db.getUserProfile().blockingGet().bonusUser)
    }

    @Test
    fun dataAndInPlaceChangesSurviveARestart() {
        // A fixed date later than Date(0), so the read can tell which of the two alert saves took
        // effect.
        val shown = Date(1_600_000_000_000)
        HistoryDbDataSource().saveOrder(order("-1", "2021-03-01 09:00:00", arrayListOf(ticket("-1", "Анна", arrayListOf()))), true)
        RegionDbDataSource().apply {
            // The same id m1 is saved twice: first with true and Date(0), then with false and
            // shown. After the restart, the list holds one alert whose lastShow is shown.
            saveLogAlert(true, LogAlertModel("m1", 2, Date(0)))
            saveLogAlert(false, LogAlertModel("m1", 2, shown))
        }
        UserDBDataSource().apply {
            saveBenefitPassengerList(arrayListOf(BenefitPassengerModel(7, "1", "", "", "Сидоров", "Сидор", "", 10, "Пенсионер", "", 1, "a", "b")))
            // Changes benefit passenger 7 in place to documentType 2, hash1 "x" and hash2 "y",
            // which is what is read after the restart.
            updateBenefitPassenger(7, 2, "x", "y")
            savePFRPassenger(PFRPassengerDbModel(lastname = "Первый"))
        }

        (RuntimeEnvironment.getApplication() as KrimApp).onCreate()

        assertEquals(listOf("Анна"), HistoryDbDataSource().getOrderDetail("-1").blockingGet().tickets!!.map { it.firstName })
        assertEquals(listOf(shown), RegionDbDataSource().getLogAlertList().blockingGet().map { it.lastShow })
        val user = UserDBDataSource()
        assertEquals(listOf(Triple(2, "x", "y")), user.getBenefitPassengerList().blockingGet().map { Triple(it.documentType, it.hash1, it.hash2) })
        // Saved after the restart, this passenger gets id 2, so numbering continues from the one
        // saved before the restart instead of starting again at 1.
        user.savePFRPassenger(PFRPassengerDbModel(lastname = "Второй"))
        assertEquals(listOf(1, 2), user.getPFRPassengers().blockingGet().map { it.id })
    }
}
