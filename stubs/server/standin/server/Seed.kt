// Stand-in for the ticket-sales back-end's reference data: carriers, regions, stations, timetable, tariffs, registries.
package standin.server

class Ppk(val id: String, val title: String, val tel: String, val engName: String, val message: Map<String, Any?>)

class Region(val id: String, val title: String, val ppkId: String)

class Station(val id: String, val name: String, val ppkId: String, val km: Int)

class Carriage(val id: String, val num: String, val clas: Int)

/** A daily train: [start] is the departure from the first station in minutes after midnight, about 1 km a minute. */
class Train(val id: String, val type: Int, val route: List<Station>, val start: Int, val num: String = id) {
    val name = "${route.first().name} - ${route.last().name}"
    val carriages = if (type == 3) listOf(Carriage("1", "1", 1), Carriage("2", "2", 2)) else emptyList()

    fun stop(stationId: String) = route.indexOfFirst { it.id == stationId }

    fun arr(i: Int) = start + Math.abs(route[i].km - route[0].km) + i

    fun dep(i: Int) = arr(i) + if (i in 1 until route.lastIndex) 1 else 0
}

/** saleType 0: a passenger ticket type, [value] = share of the full fare; otherwise an extra with [value] = its price. */
class Category(val id: String, val name: String, val saleType: Int, val value: Double)

/** [factor] = share of the full fare; [trip] = offered in the ticket-type list. */
class Benefit(val code: String, val name: String, val factor: Double, val trip: Boolean)

class PfrItem(val code: String, val from: String, val to: String, val escort: String)

class PfrPerson(val snils: String, val birthday: String, val items: List<PfrItem>)

/** People entitled to a regional benefit, known by phone (10 digits), who can register a benefit profile. */
class Beneficiary(val phone: String, val surname: String, val firstname: String, val middlename: String,
                  val code: String, val document: String, val serial: String, val number: String)

object Seed {
    const val SEATS = 40

    private fun message(type: Int, id: String, title: String, text: String, checkbox: String?) = mapOf(
        "showMess" to (type != 0), "messageId" to id, "messageType" to type, "messageTitle" to title,
        "messageText" to text, "messageButton" to "OK", "messageCheckbox" to checkbox)

    val ppks = listOf(
        Ppk("100", "АО «Равнинная пригородная компания»", "8-800-100-00-00", "CENTRAL", message(0, "0", "", "", null)),
        Ppk("200", "АО «Береговая пригородная компания»", "8-800-200-00-00", "SEASIDE",
            message(2, "7", "Новые правила", "С 1 числа билеты продаются только через приложение", "Больше не показывать")))

    val regions = listOf(Region("1", "Центральная область", "100"), Region("2", "Приморский край", "200"))

    val stations = listOf(
        Station("2000001", "Центральный вокзал", "100", 0), Station("2000002", "Северная", "100", 14),
        Station("2000003", "Лесная", "100", 27), Station("2000004", "Озерная", "100", 41),
        Station("2000005", "Конечная", "100", 55),
        Station("3000001", "Приморск", "200", 0), Station("3000002", "Маяк", "200", 18), Station("3000003", "Бухта", "200", 33))

    val trains: List<Train> = ArrayList<Train>().apply {
        val line1 = stations.filter { it.ppkId == "100" }
        val line2 = stations.filter { it.ppkId == "200" }
        for (i in 0 until 10) {
            add(Train("${6001 + 2 * i}", 1, line1, 5 * 60 + 10 + 120 * i))
            add(Train("${6002 + 2 * i}", 1, line1.reversed(), 5 * 60 + 40 + 120 * i))
        }
        add(Train("8001", 2, line1.take(3), 12 * 60 + 15))
        add(Train("7001", 3, line1, 8 * 60))
        add(Train("7003", 3, line1, 18 * 60))
        add(Train("7002", 3, line1.reversed(), 12 * 60))
        add(Train("7004", 3, line1.reversed(), 21 * 60))
        // comfort 7003 also runs back from Северная under its own number
        add(Train("7006", 3, line1.take(2).reversed(), 20 * 60, "7003"))
        add(Train("9001", 1, line2, 7 * 60))
        add(Train("9003", 1, line2, 15 * 60))
        add(Train("9002", 1, line2.reversed(), 10 * 60))
        add(Train("9004", 1, line2.reversed(), 19 * 60))
    }

    val categories = listOf(
        Category("0", "Полный", 0, 1.0), Category("1", "Студенческий", 0, 0.5), Category("4", "Детский", 0, 0.5),
        Category("5", "Багаж", 1, 50.0), Category("6", "Живность", 1, 50.0), Category("7", "Велосипед", 1, 70.0))

    val benefits = listOf(
        Benefit("22", "Льготный региональный", 0.0, true), Benefit("1001", "Инвалид I группы", 0.0, false),
        Benefit("1002", "Ветеран труда", 0.5, false), Benefit("2424", "Сопровождающий", 0.0, false))

    const val PFR_VERSION = "42"

    val pfr = listOf(
        PfrPerson("11223344595", "01.02.1990", listOf(PfrItem("1001", "01.01.2020", "31.12.2030", "1"))),
        PfrPerson("12345678964", "15.06.1975",
            listOf(PfrItem("1002", "01.01.2021", "31.12.2030", "0"), PfrItem("1001", "01.01.2010", "31.12.2015", "1"))),
        // a benefit that ends at the start of tomorrow: valid now, not for a trip tomorrow
        PfrPerson("13572468091", "20.03.1960", listOf(PfrItem("1001", "01.01.2020",
            java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ROOT).format(java.util.Date(System.currentTimeMillis() + 86_400_000L)), "0"))))

    val beneficiaries = listOf(
        Beneficiary("9001234567", "ПЕТРОВ", "ПЕТР", "ПЕТРОВИЧ", "22", "Удостоверение многодетной семьи", "4510", "123456"),
        Beneficiary("9007654321", "СИДОРОВА", "АННА", "ИВАНОВНА", "22", "Справка о праве на льготу", "4601", "654321"))

    val faq = listOf(
        mapOf("id" to 1L, "question" to "Как купить билет?", "answer" to "Выберите станции, поезд и нажмите «Купить»."),
        mapOf("id" to 2L, "question" to "Как вернуть билет?", "answer" to "Откройте заказ в истории и нажмите «Вернуть» до отправления поезда."),
        mapOf("id" to 3L, "question" to "Где найти QR-код?", "answer" to "На вкладке «QR» или в деталях заказа."))

    val docs = listOf(
        mapOf("id" to 1L, "title" to "Правила перевозки пассажиров", "createdAt" to "2024-01-10 10:00:00", "updatedAt" to "2024-01-10 10:00:00"),
        mapOf("id" to 2L, "title" to "Правила возврата билетов", "createdAt" to "2024-02-01 10:00:00", "updatedAt" to "2024-02-01 10:00:00"))
}
