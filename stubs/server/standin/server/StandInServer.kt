// Stand-in for the ticket-sales back-end (v3.1/api.php, mobile_users/api.php) and its card payment page, answering from in-memory state.
package standin.server

import com.google.gson.Gson
import java.net.InetAddress
import java.security.Security
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.bouncycastle.jce.provider.BouncyCastleProvider
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.encryptDocument

/** Starts on loopback: `java ... standin.server.StandInServerKt [port]`; codes sent by e-mail or SMS are printed. */
fun main(args: Array<String>) {
    // The app's document encryption wants AES/CBC/PKCS7Padding, which a plain JVM has only from BouncyCastle.
    Security.addProvider(BouncyCastleProvider())
    println(StandInServer().start(args.firstOrNull()?.toInt() ?: 0))
}

class StandInServer {
    /** The card billing service (payment page, token payments) accepts payments only when this is set. */
    @Volatile
    var billingPaid = false
    val complaints = ArrayList<Map<String, Any>>()
    val errorReports = ArrayList<Map<String, Any>>()
    /** Every request URL (query strings included) as the server received it. */
    val urls = ArrayList<String>()

    private val web = MockWebServer()
    private val gson = Gson()
    private var base = ""
    private var nextId = 100L
    private val codes = HashMap<String, String>()
    private val users = ArrayList<User>()
    private val orders = ArrayList<Order>()
    private val returns = HashMap<String, Line>()
    private val pfrByHash by lazy {
        Seed.pfr.associateBy { PfrVerificationItemApiModel("", "", "", "", "", null, it.snils, it.birthday).hash }
    }

    init {
        users.add(User(nextId++, "ivanov@example.ru", "secret1", "ИВАНОВ", "ИВАН", "ИВАНОВИЧ", "89161234567"))
        users.add(User(nextId++, "petrova@example.ru", "secret2", "ПЕТРОВА", "МАРИЯ", "ПЕТРОВНА", "89169876543"))
    }

    /** Returns the base URL, http://127.0.0.1:<port>/ */
    fun start(port: Int = 0): String {
        web.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        })
        web.start(InetAddress.getByName("127.0.0.1"), port)
        base = "http://127.0.0.1:${web.port}/"
        return base
    }

    fun shutdown() = web.shutdown()

    /** The last unused code sent to this e-mail address or phone (10 digits). */
    @Synchronized
    fun lastCode(emailOrPhone: String): String? = codes[emailOrPhone]

    /** Moves the trips of the sold order [orderId] [days] days back, as if their date had passed. */
    @Synchronized
    fun backdate(orderId: String, days: Int) = order(orderId).lines.forEach {
        it.leg = Leg(it.leg.train, fmt("dd.MM.yyyy", Date(it.leg.day.time - days * 86_400_000L)), it.leg.from, it.leg.to)
    }

    private class Refusal(message: String) : Exception(message)

    private class Req(r: RecordedRequest) {
        val path: String = r.requestUrl.encodedPath()
        val body: String = r.body.readUtf8()
        val params = LinkedHashMap<String, String>()

        init {
            add(r.requestUrl)
            if (r.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                add(HttpUrl.parse("http://form/?$body")!!)
            }
        }

        private fun add(url: HttpUrl) = url.queryParameterNames().forEach { params[it] = url.queryParameter(it) ?: "" }

        operator fun get(key: String) = params[key] ?: ""
    }

    private class El(val attrs: Map<String, String>) {
        operator fun get(key: String) = attrs[key] ?: ""
    }

    private class User(val id: Long, val email: String, var password: String, var surname: String, var firstname: String,
                       var middlename: String, var phone: String) {
        var hash = newHash()
        val regDate = fmt(FULL)
        val routes = ArrayList<MutableMap<String, Any?>>()
        val passengers = ArrayList<MutableMap<String, Any?>>()
        val benefits = ArrayList<MutableMap<String, Any?>>()
    }

    private class Leg(val train: Train, val date: String, val from: Int, val to: Int) {
        val day: Date = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).parse(date)
        val start get() = train.route[from]
        val end get() = train.route[to]
        val km get() = Math.abs(end.km - start.km)

        fun dep() = Date(day.time + train.dep(from) * 60000L)

        fun arr() = Date(day.time + train.arr(to) * 60000L)
    }

    /** A held seat; unpaid it lapses at [expire], once sold it is held until its ticket is returned. */
    private class Res(val code: String, val leg: Leg, val back: Boolean, val car: Carriage, val seat: Int, val expire: Long) {
        var line: Line? = null

        fun holds() = line?.let { !it.isReturn } ?: (expire > System.currentTimeMillis())
    }

    /** One passenger on one leg; sold it is one ticket ([reserveId]) with its infants. */
    private class Line(var leg: Leg, val back: Boolean, val pass: El, val res: Res?, val fare: Double, val extras: List<Int>,
                       val unit: List<Double>, val infants: List<El>) {
        var reserveId = ""
        var firstId = 0L
        var isReturn = false
        val total get() = fare + extras.indices.sumOf { extras[it] * unit[it] }
    }

    private class Order(val id: Long, val ppkId: String, val keyClient: String, var owner: Long?) {
        val orderId = "${700000 + id}"
        val created = Date()
        var email = ""
        var phone = ""
        var method = 1
        var round = false
        var bought: Date? = null
        val reservations = ArrayList<Res>()
        var lines = emptyList<Line>()
        val issued get() = bought != null
    }

    @Synchronized
    private fun handle(r: RecordedRequest): MockResponse {
        val p = Req(r)
        urls.add(r.requestUrl.toString())
        return try {
            when (p.path) {
                "/v3.1/api.php" -> sales(p)
                "/mobile_users/api.php" -> account(p)
                "/payment/form" -> payment(p)
                "/payment/pay_ok" -> html("Оплата прошла")
                "/payment/pay_error" -> html("Оплата не прошла")
                else -> json("Не найдено", 404)
            }
        } catch (e: Refusal) {
            json(e.message)
        }
    }

    private fun sales(p: Req): MockResponse = when (p["action"]) {
        "mobile_client" -> json("kc-${nextId++}-${Random.nextInt(0x1000000, 0x7fffffff).toString(16)}")
        "regions_list" -> json(Seed.regions.map {
            mapOf("id" to it.id, "title" to it.title, "tehHelpTel" to ppk(it.ppkId).tel,
                "ppk" to mapOf("id_ppk" to it.ppkId, "main_ppk" to it.ppkId), "SystemTime" to fmt(FULL))
        })
        "ppk_list" -> json(Seed.ppks.map { ppkJson(it) })
        "block_application" -> json(ppkJson(ppk(p["ppk_id"])))
        "station_list" -> json(mapOf("Stations" to mapOf("Station" to Seed.stations.filter { it.ppkId == p["ppk_id"] }
            .map { mapOf("Name" to it.name, "Id" to it.id, "Carrier" to it.ppkId) })))
        "sale_category_list" -> json(mapOf("SaleCategories" to mapOf("SaleCategory" to Seed.categories.map {
            mapOf("Id" to it.id, "Name" to it.name, "SaleWithPlace" to if (it.saleType == 0) "1" else "0",
                "SaleWithoutPlace" to "1", "SaleType" to "${it.saleType}")
        })))
        "trip_benefit_list" -> json(mapOf("TripBenefites" to mapOf("TripBenefit" to Seed.benefits.filter { it.trip }
            .map { mapOf("Code" to it.code, "Name" to it.name) })))
        "docs_list" -> json(Seed.docs)
        "train_list_by_range" -> schedule(Seed.trains.filter { it.stop(p["st1"]) >= 0 && it.stop(p["st2"]) > it.stop(p["st1"]) }
            .sortedBy { it.dep(it.stop(p["st1"])) }.map { trainJson(it, it.stop(p["st1"]), it.stop(p["st2"])) })
        "train_list_by_station" -> schedule(Seed.trains.filter { it.stop(p["st"]) in 0 until it.route.lastIndex }
            .sortedBy { it.dep(it.stop(p["st"])) }.map { trainJson(it, it.stop(p["st"]), it.route.lastIndex) })
        "train_info" -> train(p["trainId"]).let { t ->
            json(mapOf("TrainInfo" to trainJson(t, 0, t.route.lastIndex).apply {
                put("Station", t.route.mapIndexed { i, s ->
                    mapOf("Name" to s.name, "Id" to s.id, "Dep" to hhmm(t.dep(i)), "Arr" to hhmm(t.arr(i)),
                        "Km" to "${Math.abs(s.km - t.route[0].km)}")
                })
                if (t.type == 3) put("Carriage", t.carriages.map { carriageJson(t, p["date"], it, false) })
            }))
        }
        "carriage_info" -> train(p["trainId"]).let { t ->
            val car = t.carriages.find { it.id == p["carId"] } ?: throw Refusal("Вагон не найден")
            json(mapOf("CarriageInfo" to carriageJson(t, p["date"], car, true)))
        }
        "price_gate" -> prices(p)
        "reserve_n7_seat" -> reserve(p)
        "cancel_n7_reserve" -> {
            val order = orders.find { o -> !o.issued && o.reservations.any { it.code == p["reserveId"] } }
            val ok = order?.reservations?.removeIf { it.code == p["reserveId"] } == true
            json(mapOf("CancelReserveResult" to mapOf("IsSuccess" to if (ok) "True" else "False",
                "ReservationCode" to p["reserveId"], "SystemTime" to fmt(SYSTEM), "ErrorMessage" to if (ok) "" else "Бронь не найдена")))
        }
        "pay_n6" -> n6(p).let { o ->
            contact(o, p)
            json(mapOf("reply" to payUrl(o), "order_id" to o.orderId, "show_alert" to "0", "can_buy" to "1", "alert_msg" to ""))
        }
        "pay" -> order(p["order_id"]).let { o ->
            n7(o, p)
            contact(o, p)
            json(mapOf("reply" to payUrl(o), "order_id" to o.orderId))
        }
        "pay_success_n6", "pay_success" -> order(p["order_id"]).let { o ->
            if (!o.issued) throw Refusal("Заказ не оплачен")
            payResult(o)
        }
        "zero_n6" -> sell(free(n6(p)), p, 2)
        "moneyless_n6" -> sell(free(n6(moneyless(p))), p, 3)
        "moneyless_n7" -> sell(free(order(moneyless(p)["order_id"]).also { n7(it, p) }), p, 3)
        "token_pay_n6" -> sell(n6(billing(p)), p, 4)
        "token_pay_n7" -> sell(order(billing(p)["order_id"]).also { n7(it, p) }, p, 4)
        "send_confirm_code" -> if (Seed.beneficiaries.any { it.phone == p["phone"] }) {
            attributed("ConfirmCodeResult", null).also { newCode(p["phone"], 4) }
        } else attributed("ConfirmCodeResult", "Номер телефона не найден в реестре льготников")
        "register_profile" -> registerProfile(p)
        "benefit_passengers_list" -> userBy(p["hash_client"])?.let { json(it.benefits) } ?: json("Неверный хэш пользователя", 403)
        "update_benefit_passenger" -> profile(p)?.let {
            it.putAll(mapOf("document_type" to p["document_type"].toInt(), "hash1" to p["hash1"], "hash2" to p["hash2"]))
            ok()
        } ?: json("Профиль не найден", 404)
        "delete_benefit_passenger" -> profile(p)?.let {
            userBy(p["hash_client"])!!.benefits.remove(it)
            ok()
        } ?: json("Профиль не найден", 404)
        "pfr_verification" -> pfrVerification(p)
        "get_return_rule" -> returnRule(p)
        "return_ticket" -> {
            val line = returns.remove(p["returnId"])
            val ok = line != null && line.reserveId == p["reserveId"] && !line.isReturn && line.leg.dep().after(Date())
            if (ok) line!!.isReturn = true
            json(mapOf("TicketReturn" to mapOf("id" to p["returnId"], "IsSucceeded" to if (ok) "True" else "False")))
        }
        "ticket_info" -> ticket(p["reserveId"])?.let { (o, l) ->
            json(mapOf("TicketInfoResult" to mapOf("OrderId" to o.orderId, "TripDate" to l.leg.date, "SystemTime" to fmt(SYSTEM),
                "TicketInfo" to parts(l))))
        } ?: json("Билет не найден", 404)
        "barcode_for_ticket" -> ticket(p["reserveId"])?.let { (o, l) ->
            parts(l).getOrNull(p["index"].toIntOrNull() ?: -1)?.let {
                bytes(TicketFiles.barcode(listOf(o.orderId, l.reserveId, p["index"], it["TripCategory"], l.leg.train.id, l.leg.date,
                    l.leg.start.id, l.leg.end.id).joinToString(";")), "image/png")
            }
        } ?: json("Билет не найден", 404)
        "ticket_print" -> bytes(TicketFiles.pdf(ticket(p["reserveId"])?.let { (o, l) -> pdfLines(o, l) }
            ?: listOf("Билет ${p["reserveId"]} не найден")), "application/pdf")
        "send_errors" -> {
            errorReports.add(mapOf("message" to p["message"], "email" to p["email"], "device" to p["device"],
                "ppk_id" to p["ppk_id"], "photos" to photos(p)))
            json(mapOf("status" to "success"))
        }
        else -> json("Неизвестное действие", 404)
    }

    private fun account(p: Req): MockResponse = when (p["action"]) {
        "auth" -> users.find { it.email.equals(p["email"], true) }.let { u ->
            when {
                u == null -> error(1)
                u.password != p["password"] -> error(2)
                else -> json(mapOf("status" to "ok", "hash" to u.hash, "email" to u.email, "surname" to u.surname,
                    "firstname" to u.firstname, "middlename" to u.middlename, "phone" to u.phone,
                    "bonusUser" to mapOf("sex" to 1, "birthdate" to "", "bonusUserId" to "0", "bonusUserBalance" to 0, "isActive" to "0"),
                    "list" to u.passengers, "list_benefits" to u.benefits))
            }
        }
        "sendRegCode" -> when {
            !EMAIL.matches(p["email"]) -> error(1)
            users.any { it.email.equals(p["email"], true) } -> error(2)
            else -> ok().also { newCode(p["email"], 6) }
        }
        "reg" -> when {
            !EMAIL.matches(p["email"]) -> error(1)
            p["password"].length < 6 -> error(2)
            users.any { it.email.equals(p["email"], true) } -> error(3)
            p["surname"].isBlank() || p["firstname"].isBlank() -> error(4)
            codes[p["email"]] != p["email_key"] -> error(5)
            else -> User(nextId++, p["email"], p["password"], p["surname"], p["firstname"], p["middlename"], p["phone"]).let {
                users.add(it)
                codes.remove(it.email)
                json(mapOf("status" to "ok", "hash" to it.hash))
            }
        }
        "getUserData" -> userBy(p["hash"])?.let { userData(it) } ?: error(1)
        "editName" -> userBy(p["hash"])?.let { u ->
            if (p["surname"].isBlank() || p["firstname"].isBlank()) error(2) else {
                u.surname = p["surname"]
                u.firstname = p["firstname"]
                u.middlename = p["middlename"]
                u.phone = p["phone"]
                ok()
            }
        } ?: error(1)
        // hash is the session hash, or the code e-mailed by sendCode when the password was forgotten.
        "changePassword" -> (userBy(p["hash"]) ?: users.find { codes[it.email] == p["hash"] })?.let { u ->
            if (p["newPassword"].length < 6) error(2) else {
                codes.remove(u.email)
                u.password = p["newPassword"]
                u.hash = newHash()
                userData(u)
            }
        } ?: error(1)
        "sendCode" -> users.find { it.email.equals(p["email"], true) }?.let { ok().also { _ -> newCode(it.email, 6) } } ?: error(1)
        "routesList" -> userBy(p["hash"])?.let { json(mapOf("list" to it.routes)) } ?: error(1)
        "routesAdd", "routesEdit" -> userBy(p["hash"])?.let {
            save(it.routes, p["routeId"], "routeId", mapOf("st1" to p["st1"].toLong(), "st2" to p["st2"].toLong(),
                "st1Name" to p["st1Name"], "st2Name" to p["st2Name"]))
        } ?: error(1)
        "routesDel" -> userBy(p["hash"])?.let { delete(it.routes, p["routeId"]) } ?: error(1)
        "passengersList" -> userBy(p["hash"])?.let { json(mapOf("list" to it.passengers)) } ?: error(1)
        "passengersAdd", "passengersEdit" -> userBy(p["hash"])?.let {
            save(it.passengers, p["passengerId"], "passengerId", mapOf("surname" to p["surname"], "firstname" to p["firstname"],
                "middlename" to p["middlename"], "ticketType" to p["ticketType"].toInt(), "documentType" to p["documentType"].toInt(),
                "hash1" to p["hash1"], "hash2" to p["hash2"]))
        } ?: error(1)
        "passengersDel" -> userBy(p["hash"])?.let { delete(it.passengers, p["passengerId"]) } ?: error(1)
        "ordersList" -> json(mapOf("status" to "ok", "list" to visibleOrders(p).map { orderJson(it) }))
        "ordersOrder" -> visibleOrders(p).find { "${it.id}" == p["id"] }?.let { json(orderJson(it)) } ?: json("Заказ не найден", 404)
        "faqList" -> json(mapOf("status" to "ok", "list" to Seed.faq))
        "faqFaq" -> Seed.faq.find { "${it["id"]}" == p["faqId"] }?.let { json(it) } ?: json("Вопрос не найден", 404)
        "complaintsAdd" -> {
            complaints.add(mapOf("comment" to p["comment"], "email" to p["email"], "regionId" to p["regionId"], "hash" to p["hash"],
                "device" to p["device"], "photos" to photos(p)))
            ok()
        }
        else -> json("Неизвестное действие", 404)
    }

    private fun ppk(id: String) = Seed.ppks.find { it.id == id } ?: throw Refusal("Перевозчик не найден")

    private fun ppkJson(k: Ppk) = mapOf("id" to k.id, "title" to k.title, "tehHelpTel" to k.tel, "canMakeReturn" to "1",
        "boardRS" to "0", "canSaleTickets" to "1", "canProfileBenefits" to "1", "insurance" to "0", "insuranceLicenseUrl" to "",
        "timeType" to "0", "timeOffset" to "0", "restrictionSale7" to "0", "restrictionSale6" to "0", "restrictionReservation7" to "0",
        "restrictionReturn" to "0", "expiryReservation7" to "$RESERVE_MINUTES", "paymentSystem" to "1", "applePay" to "0",
        "applePayMerchantId" to "", "samsungPay" to "1", "samsungPayServiceId" to "spay-${k.id}", "TimetoBuy" to "$RESERVE_MINUTES",
        "TimetoReturn" to "60", "depthOfSales" to "30", "canBonusProgramm" to "0", "ppk_eng_name" to k.engName,
        "toShowChangedAlert" to "0", "showTransitionMessage" to k.message, "StationListVersion" to "1", "SystemTime" to fmt(FULL),
        "blockApplication" to "0", "blockMessage" to "", "returnSuccessMessage" to "", "cantByTicket" to "", "cantByBenefit" to "")

    private fun train(id: String) = Seed.trains.find { it.id == id } ?: throw Refusal("Поезд не найден")

    private fun schedule(trains: List<Map<String, Any?>>) = json(mapOf("Schedule" to mapOf("Train" to trains)))

    private fun trainJson(t: Train, from: Int, to: Int) = mutableMapOf<String, Any?>("O" to "1", "Id" to t.id, "Num" to t.num,
        "Name" to t.name, "Type" to "${t.type}", "SubType" to "0", "Dep" to hhmm(t.dep(from)), "Arr" to hhmm(t.arr(to)),
        "IsTimeDef" to "1", "Sc" to "0", "Ex" to "0", "StationFrom" to t.route.first().name, "StationTo" to t.route.last().name,
        "SystemTime" to fmt(SYSTEM), "ErrorMessage" to "")

    private fun held(t: Train, date: String, car: Carriage, seat: Int) = orders.any { o ->
        o.reservations.any { it.leg.train == t && it.leg.date == date && it.car == car && it.seat == seat && it.holds() }
    }

    /** Seats 1..40 in 10 rows, two each side of the aisle (Y 1, 2 | 4, 5); window seats are place type 2. */
    private fun carriageJson(t: Train, date: String, car: Carriage, withPlaces: Boolean): Map<String, Any?> {
        val busy = (1..Seed.SEATS).map { held(t, date, car, it) }
        return mutableMapOf<String, Any?>("Id" to car.id, "Num" to car.num, "Name" to "Вагон ${car.num}", "Class" to "${car.clas}",
            "PlaceCount" to "${busy.count { !it }}", "SystemTime" to fmt(SYSTEM), "ErrorMessage" to "",
            "PlaceType" to listOf(mapOf("Id" to "1", "Name" to "Обычное"), mapOf("Id" to "2", "Name" to "У окна"))).apply {
            if (withPlaces) put("Place", busy.mapIndexed { i, b ->
                mapOf("Id" to "${i + 1}", "Name" to "", "Num" to "${i + 1}", "X" to "${i / 4}", "Y" to "${listOf(1, 2, 4, 5)[i % 4]}",
                    "Dir" to "0", "Type" to "${seatType(i + 1)}", "IsFree" to if (b) "0" else "1")
            })
        }
    }

    private fun seatType(seat: Int) = if ((seat - 1) % 4 == 0 || (seat - 1) % 4 == 3) 2 else 1

    /** Full fare 20 + 3.50 a km; comfort class 1 ×2, class 2 ×1.5, window seat +10 %; then the category's or benefit's share. */
    private fun fare(leg: Leg, clas: Int, placeType: Int, orderType: String, lgota: String): Double? {
        val share = if (lgota != "0") Seed.benefits.find { it.code == lgota }?.factor
        else Seed.categories.find { it.id == orderType && it.saleType == 0 }?.value
        val full = (20 + 3.5 * leg.km) * (if (clas == 1) 2.0 else if (clas == 2) 1.5 else 1.0) * (if (placeType == 2) 1.1 else 1.0)
        return share?.let { Math.round(full * it * 100) / 100.0 }
    }

    private fun extraPrices(ways: Int) = Seed.categories.filter { it.saleType != 0 }.take(3).map { it.value * ways }

    private fun prices(p: Req): MockResponse {
        val categories = p["categories"].split(",").distinct().mapNotNull { id -> Seed.categories.find { it.id == id } }
        val benefits = p["benefits"].split(",").distinct().mapNotNull { code -> Seed.benefits.find { it.code == code } }
        val tariffs = p["trains"].split(",").distinct().mapNotNull { id -> Seed.trains.find { it.id == id } }.map { t ->
            val from = t.stop(p["st1"]).coerceAtLeast(0)
            val leg = Leg(t, p["date"], from, t.stop(p["st2"]).takeIf { it > from } ?: t.route.lastIndex)
            val kinds = if (t.type == 3) t.carriages.flatMap { listOf(it.clas to 1, it.clas to 2) } else listOf(0 to 0)
            mapOf("TrainId" to t.id, "PriceList" to kinds.map { (clas, type) ->
                mapOf("Class" to "$clas", "PlaceType" to "$type", "Cost" to
                    categories.map { c -> cost(c.name, if (c.saleType == 0) fare(leg, clas, type, c.id, "0")!! else c.value, c.id, "0") } +
                    benefits.map { b -> cost(b.name, fare(leg, clas, type, "3", b.code)!!, "3", b.code) })
            })
        }
        return json(mapOf("PriceInfoExResult" to mapOf("TrainInfo" to tariffs)))
    }

    private fun cost(name: String, value: Double, category: String, code: String) = mapOf("Name" to name, "Cost" to money(value),
        "Cost2Way" to money(2 * value), "LgotCode" to code, "Category" to category, "ErrorMessage" to "")

    private fun xml(text: String) = Regex("""<(\w+)([^>]*)>""").findAll(text).map { element ->
        El(Regex("""(\w+)="([^"]*)"""").findAll(element.groupValues[2]).associate { it.groupValues[1] to it.groupValues[2] })
    }.toList()

    /** The leg of a sale; a train that has already left is not sold. */
    private fun leg(trainId: String, date: String, from: String, to: String): Leg {
        val t = train(trainId)
        if (t.stop(from) < 0 || t.stop(to) <= t.stop(from)) throw Refusal("Поезд ${t.id} не следует по этому маршруту")
        return Leg(t, date, t.stop(from), t.stop(to)).also { if (!it.dep().after(Date())) throw Refusal("Поезд уже отправился") }
    }

    private fun newOrder(p: Req) = Order(nextId++, p["ppk_id"], p["key_client"], userBy(p["hash_client"])?.id).also { orders.add(it) }

    private fun order(orderId: String) = orders.find { it.orderId == orderId } ?: throw Refusal("Заказ не найден")

    private fun reserve(p: Req): MockResponse {
        val xml = xml(p["item"])
        val leg = leg(xml[0]["TrainId"], xml[0]["TripDate"], xml[0]["StationFrom"], xml[0]["StationTo"])
        val car = leg.train.carriages.find { it.num == xml[1]["CarriageNumber"] } ?: throw Refusal("Вагон не найден")
        val seat = xml[1]["PlaceNumber"].toIntOrNull()?.takeIf { it in 1..Seed.SEATS } ?: throw Refusal("Место не найдено")
        if (held(leg.train, leg.date, car, seat)) throw Refusal("Место уже занято")
        val o = if (p["order_id"].isEmpty()) newOrder(p) else order(p["order_id"])
        if (o.issued) throw Refusal("Заказ уже оплачен")
        // The first seat taken sets the outbound direction; a seat boarded elsewhere is on the return leg.
        val back = o.reservations.firstOrNull()?.let { it.leg.start != leg.start } ?: false
        val res = Res("R${nextId++}", leg, back, car, seat, System.currentTimeMillis() + RESERVE_MINUTES * 60000L)
        o.reservations.add(res)
        return json(mapOf("order" to mapOf("id" to o.orderId, "ReserveResult" to mapOf("IsSuccess" to "True",
            "ReservationCode" to res.code, "Price" to money(fare(leg, car.clas, seatType(seat), "0", "0")!!),
            "Expire" to fmt(FULL, Date(res.expire)), "SystemTime" to fmt(SYSTEM), "ErrorMessage" to ""))))
    }

    /** A new order for the OrderN6 document in item: one seatless line per passenger, round trips at two-way prices. */
    private fun n6(p: Req): Order {
        val xml = xml(p["item"])
        val leg = leg(xml[0]["Train"], xml[0]["TripDate"], xml[0]["StationFrom"], xml[0]["StationTo"])
        val ways = if (xml[0]["IsRound"] == "True") 2 else 1
        val passes = xml.drop(1).map { a ->
            if (a["PFR"] == "1" && !pfrBenefit(a, leg.day)) throw Refusal("Льгота ПФР пассажира ${a["PassengerName"]} не подтверждена")
            val fare = fare(leg, 0, 0, a["OrderType"], a["Lgota"]) ?: throw Refusal("Нет тарифа для пассажира ${a["PassengerName"]}")
            Line(leg, false, a, null, fare * ways, EXTRAS.map { a[it].toIntOrNull() ?: 0 }, extraPrices(ways), emptyList())
        }.ifEmpty { throw Refusal("В заказе нет пассажиров") }
        return newOrder(p).apply {
            round = ways == 2
            lines = passes
        }
    }

    /** The order's lines from the form fields items[<reservation code>] = OrderN7 document, one per passenger and leg. */
    private fun n7(o: Order, p: Req) {
        if (o.issued) throw Refusal("Заказ уже оплачен")
        o.lines = p.params.keys.mapNotNull { Regex("""items\[(\w+)]""").matchEntire(it)?.groupValues?.get(1) }
            .filter { !it.endsWith("_price") }.map { code ->
                val res = o.reservations.find { it.code == code && it.holds() } ?: throw Refusal("Бронь $code не найдена или истекла")
                val xml = xml(p["items[$code]"])
                val fare = fare(res.leg, res.car.clas, seatType(res.seat), xml[1]["OrderType"], xml[1]["Lgota"])
                    ?: throw Refusal("Нет тарифа для пассажира ${xml[1]["PassengerName"]}")
                Line(res.leg, res.back, xml[1], res, fare, EXTRAS.map { xml[0][it].toIntOrNull() ?: 0 }, extraPrices(1), xml.drop(2))
            }.ifEmpty { throw Refusal("В заказе нет мест") }
        o.round = o.lines.any { it.back }
    }

    private fun pfrBenefit(a: El, day: Date) = a["Lgota"] == "2424" || Seed.pfr.any { person ->
        person.snils == a["Snils"].filter(Char::isDigit) && person.birthday == a["BirthDate"] && person.items.any {
            it.code == a["Lgota"] && !day.before(parse(it.from)) && !day.after(parse(it.to))
        }
    }

    private fun free(o: Order) = o.also { if (it.lines.sumOf { line -> line.total } > 0) throw Refusal("Заказ не бесплатный") }

    private fun billing(p: Req) = p.also { if (!billingPaid) throw Refusal("Платеж отклонен") }

    /** A benefit-only order needs the benefit profile and the code sent by SMS to its phone. */
    private fun moneyless(p: Req): Req {
        if (users.none { u -> u.benefits.any { it["personal_id"] == p["personalId"] && it["phone"] == p["benefitPhone"] } }) {
            throw Refusal("Льготный профиль не найден")
        }
        if (codes[p["benefitPhone"]] != p["phoneCode"]) throw Refusal("Неверный код подтверждения")
        codes.remove(p["benefitPhone"])
        return p
    }

    private fun contact(o: Order, p: Req) {
        o.email = p["email"]
        o.phone = p["phone"]
        userBy(p["hash_client"])?.let { o.owner = it.id }
    }

    private fun payUrl(o: Order) = "${base}payment/form?order_id=${o.orderId}"

    private fun sell(o: Order, p: Req, method: Int): MockResponse {
        contact(o, p)
        issue(o, method)
        return payResult(o)
    }

    private fun issue(o: Order, method: Int) {
        o.method = method
        o.bought = Date()
        o.lines.forEach {
            it.reserveId = "${5000000 + nextId}"
            it.firstId = nextId
            nextId += 1 + it.infants.size
            it.res?.line = it
        }
    }

    private fun payResult(o: Order): MockResponse {
        val rows = o.lines.filter { !it.back } + o.lines.filter { it.back }
        return json(mapOf("order" to mapOf("id" to o.orderId, "IsSucceeded" to "True", "PayOrderResult" to rows.map {
            mapOf("oldReserveId" to it.res?.code, "IsSucceeded" to "True", "OrderId" to it.reserveId, "ErrorMessage" to "",
                "Price" to money(it.total), "DiscountName" to "", "DiscountCost" to "0", "SystemTime" to fmt(SYSTEM))
        })))
    }

    /** The card payment page: billing decides at once and sends the browser on to the success or error address. */
    private fun payment(p: Req): MockResponse {
        val o = orders.find { it.orderId == p["order_id"] && it.lines.isNotEmpty() }
        if (o != null && !o.issued && billingPaid) issue(o, 1)
        val target = "${base}payment/${if (o?.issued == true) "pay_ok" else "pay_error"}?order_id=${p["order_id"]}"
        return html("<meta http-equiv=\"refresh\" content=\"0;url=$target\"><script>location.replace(\"$target\")</script>")
    }

    private fun ticket(reserveId: String) = orders.filter { it.issued }.flatMap { o -> o.lines.map { o to it } }
        .find { it.second.reserveId == reserveId }

    /** The barcoded parts of a ticket: the passenger, infants, then each luggage, animal and bike place; at most 3 non-infant barcodes. */
    private fun parts(l: Line): List<Map<String, Any>> {
        val info = listOf("ОТ" to l.leg.start.name, "ДО" to l.leg.end.name, "ДАТА ДЕЙСТВИЯ" to fmt("dd-MM-yyyy", l.leg.day))
            .map { mapOf("Name" to it.first, "Value" to it.second) }
        val parts = listOf((if (l.pass["OrderType"] == "4") "1" else "0") to l.fare) + l.infants.map { "2" to 0.0 } +
            (0..2).flatMap { k -> List(l.extras[k]) { "${k + 3}" to l.unit[k] } }
        var barcodes = 0
        return parts.mapIndexed { i, (category, price) ->
            mapOf("IndexTicketInReserve" to "$i", "SaleType" to if (category == "2" || barcodes++ < 3) "0" else "1",
                "TripCategory" to category, "ReturnTicketSumm" to money(price), "Info" to info)
        }
    }

    private fun pdfLines(o: Order, l: Line) = listOfNotNull("Билет ${l.reserveId}", "Заказ ${o.orderId}",
        "Поезд ${l.leg.train.num} ${l.leg.train.name}", "${l.leg.start.name} - ${l.leg.end.name}",
        "Отправление ${fmt("dd.MM.yyyy HH:mm", l.leg.dep())}", "Пассажир ${l.pass["PassengerName"]}",
        l.res?.let { "Вагон ${it.car.num} место ${it.seat}" }, "Стоимость ${money(l.total)} руб.",
        if (l.isReturn) "Билет возвращен" else null)

    private fun returnRule(p: Req): MockResponse {
        val l = ticket(p["reserveId"])?.second
        val refusal = when {
            l == null -> "билет не найден"
            l.isReturn -> "билет уже возвращен"
            !l.leg.dep().after(Date()) -> "поезд уже отправился"
            else -> null
        }
        val fee = l?.let { Math.round(it.total * 10) / 100.0 } ?: 0.0
        val id = if (refusal == null) "RET${nextId++}".also { returns[it] = l!! } else "0"
        return json(mapOf("TicketReturn" to mapOf("id" to id, "IsSucceeded" to if (refusal == null) "True" else "False",
            "ReturnRuleInfo" to mapOf("IsSucceeded" to if (refusal == null) "True" else "False", "ErrorMessage" to (refusal ?: ""),
                "DescriptorRule" to if (refusal == null) "Возврат возможен. К возврату ${money(l!!.total - fee)} ₽, сбор ${money(fee)} ₽"
                else "Возврат невозможен: $refusal",
                "CommissionSumm" to money(fee), "CalculationTime" to fmt(FULL), "SystemTime" to fmt(SYSTEM),
                "Tickets" to (l?.let { parts(it) } ?: emptyList())))))
    }

    private fun attributed(key: String, error: String?) = json(mapOf(key to mapOf("@attributes" to
        mapOf("IsSucceeded" to if (error == null) "True" else "False", "ErrorMessage" to (error ?: "")))))

    private fun registerProfile(p: Req): MockResponse {
        val u = userBy(p["hash_client"])
        val person = Seed.beneficiaries.find { it.phone == p["phone"] }
        val error = when {
            u == null -> "Войдите в личный кабинет"
            person == null -> "Номер телефона не найден в реестре льготников"
            codes[p["phone"]] != p["phoneCode"] -> "Неверный код подтверждения"
            u.benefits.any { it["phone"] == person.phone && it["ppk_id"] == p["ppk_id"] } -> "Льготный профиль уже зарегистрирован"
            else -> null
        }
        if (error == null) {
            codes.remove(p["phone"])
            val id = nextId++
            u!!.benefits.add(mutableMapOf("id" to id, "ppk_id" to p["ppk_id"], "phone" to person!!.phone, "personal_id" to "P-$id",
                "surname" to person.surname, "firstname" to person.firstname, "middlename" to person.middlename,
                "code_lgoty" to person.code.toInt(), "name_lgoty" to Seed.benefits.first { it.code == person.code }.name,
                "document_lgoty" to person.document, "document_type" to 0,
                "hash1" to person.serial.encryptDocument("serial"), "hash2" to person.number.encryptDocument("number")))
        }
        return attributed("RegisterProfileResult", error)
    }

    private fun profile(p: Req) = userBy(p["hash_client"])?.benefits?.find { "${it["id"]}" == p["profile_id"] }

    /** Finds the PFR registry entry whose SNILS and birthday hash, as the app computes it, is the one sent. */
    private fun pfrVerification(p: Req): MockResponse {
        val person = pfrByHash[gson.fromJson(p.body, Map::class.java)?.get("hashCode") as? String]
        val first = person?.items?.first()
        return json(mapOf("PfrVerificationResult" to mapOf("IsSucceeded" to if (person != null) "True" else "False",
            "DateFrom" to (first?.from ?: ""), "DateTo" to (first?.to ?: ""), "PfrLgotaCode" to (first?.code ?: ""),
            "EscortAvailable" to (first?.escort ?: ""), "PfrRegistryVersion" to Seed.PFR_VERSION,
            "ErrorMessage" to if (person != null) "" else "Сведения в реестре не найдены",
            "PfrVerificationItem" to (person?.items ?: emptyList()).map { item ->
                mapOf("DateFrom" to item.from, "DateTo" to item.to, "PfrLgotaCode" to item.code,
                    "PfrLgotaName" to Seed.benefits.first { it.code == item.code }.name, "EscortAvailable" to item.escort)
            })))
    }

    private fun userBy(hash: String) = users.find { hash.isNotEmpty() && it.hash == hash }

    private fun userData(u: User) = json(mapOf("id" to u.id, "email" to u.email, "hash" to u.hash, "surname" to u.surname,
        "firstname" to u.firstname, "middlename" to u.middlename, "phone" to u.phone, "reg_date" to u.regDate, "ppk_id" to "",
        "birthdate" to "", "sex" to 1, "bonusUserId" to "0", "status" to "ok"))

    private fun newCode(to: String, digits: Int) {
        codes[to] = (1..digits).map { Random.nextInt(10) }.joinToString("")
        println("Stand-in server: code for $to is ${codes[to]}")
    }

    /** Adds the item (id = routeId/passengerId) when id is empty, else edits the item with that id. */
    private fun save(list: MutableList<MutableMap<String, Any?>>, id: String, idKey: String, values: Map<String, Any?>): MockResponse {
        val item = if (id.isEmpty()) mutableMapOf<String, Any?>("id" to nextId, idKey to nextId++, "created_at" to fmt(FULL)).also { list.add(it) }
        else list.find { "${it["id"]}" == id } ?: return error(3)
        item.putAll(values)
        item["updated_at"] = fmt(FULL)
        return ok()
    }

    private fun delete(list: MutableList<MutableMap<String, Any?>>, id: String) = if (list.removeIf { "${it["id"]}" == id }) ok() else error(3)

    /** Orders of the signed-in user, or without a session those bought anonymously with this client key. */
    private fun visibleOrders(p: Req): List<Order> {
        val u = userBy(p["hash"])
        return orders.filter { it.issued && if (u != null) it.owner == u.id else it.owner == null && it.keyClient == p["key_client"] }
    }

    private fun orderJson(o: Order): Map<String, Any?> {
        val out = o.lines.first { !it.back }.leg
        val back = o.lines.firstOrNull { it.back }?.leg
        val bought = fmt(FULL, o.bought!!)
        return mapOf("id" to "${o.id}", "isCompleted" to 1, "createTime" to fmt(FULL, o.created), "order_id" to o.orderId,
            "method" to o.method, "isBack" to if (o.round) 1 else 0, "isAnnulled" to 0, "isReturn" to if (o.lines.all { it.isReturn }) 1 else 0,
            "email" to o.email, "ppk_id" to o.ppkId, "canMakeReturn" to 1, "restrictionReturn" to 0, "TimetoReturn" to 60,
            "timeType" to 0, "timeOffset" to 0, "buyDate" to bought, "stationFromCode" to out.start.id, "stationFromName" to out.start.name,
            "stationToCode" to out.end.id, "stationToName" to out.end.name, "trainID" to out.train.id, "trainNumber" to out.train.num,
            "trainName" to out.train.name, "trainType" to out.train.type, "trainSubType" to 0, "trainDep" to fmt(FULL, out.dep()),
            "trainArr" to fmt(FULL, out.arr()), "backTrainID" to back?.train?.id, "backTrainNumber" to back?.train?.num,
            "backTrainName" to back?.train?.name, "backTrainType" to back?.train?.type, "backTrainSubType" to back?.let { 0 },
            "backTrainDep" to back?.let { fmt(FULL, it.dep()) }, "backTrainArr" to back?.let { fmt(FULL, it.arr()) },
            "restrictionReOrder" to 0, "bonus_earned" to 0, "created_at" to bought, "updated_at" to bought,
            "tickets" to o.lines.flatMap { ticketRows(o, it) })
    }

    /** The ticket of a line, then one row per infant under the same reserveID. */
    private fun ticketRows(o: Order, l: Line): List<Map<String, Any?>> {
        val sold = fmt(FULL, o.bought!!)
        fun row(index: Int, a: El, type: Int, typeName: String, cost: Double, extras: List<Int>): Map<String, Any?> {
            val names = a["PassengerName"].split(" ")
            return mapOf("id" to "${l.firstId + index}", "mobile_users_order_id" to "${o.id}", "isReturn" to if (l.isReturn) 1 else 0,
                "isBackTicket" to if (l.back) 1 else 0, "carriageNumber" to l.res?.car?.num?.toInt(),
                "placeNumber" to l.res?.let { if (index == 0) it.seat else 0 }, "placeType" to l.res?.let { seatType(it.seat) },
                "class" to l.res?.car?.clas, "firstName" to names.getOrElse(1) { "" }, "middleName" to names.drop(2).joinToString(" "),
                "lastName" to names[0], "documentType" to (a["DocumentType"].toIntOrNull() ?: 0), "document" to a["Document"],
                "ticketType" to type, "ticketLgota" to (a["Lgota"].toIntOrNull() ?: 0), "ticketTypeTxt" to typeName,
                "baggage" to extras[0], "animal" to extras[1], "bike" to extras[2], "insurance" to 0, "insuranceGoodId" to 0,
                "insuranceCost" to 0, "isInsuranceReturn" to 0, "reserveID" to l.reserveId, "cost" to cost, "packageCost" to l.unit[0],
                "animalCost" to l.unit[1], "bikeCost" to l.unit[2], "isDiscount" to 0, "discountName" to "", "discountCost" to 0.0,
                "saleDate" to sold, "created_at" to sold, "updated_at" to sold)
        }
        // ticketType is the index in the app's ticket-type list: passenger categories first, then benefits.
        val type = if (l.pass["OrderType"] == "3") 3 else Seed.categories.filter { it.saleType == 0 }.indexOfFirst { it.id == l.pass["OrderType"] }
        val typeName = Seed.benefits.find { it.code == l.pass["Lgota"] }?.name ?: Seed.categories.first { it.id == l.pass["OrderType"] }.name
        return listOf(row(0, l.pass, type, typeName, l.fare, l.extras)) +
            l.infants.mapIndexed { i, a -> row(i + 1, a, 2, "Детский до 5 лет", 0.0, listOf(0, 0, 0)) }
    }

    private fun photos(p: Req) = Regex("""name="photo\d"; filename=""").findAll(p.body).count()

    private fun ok() = json(mapOf("status" to "ok"))

    private fun error(code: Int) = json(mapOf("status" to "error", "errCode" to code))

    private fun json(body: Any?, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun bytes(body: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(body))

    private fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>")

    private companion object {
        const val FULL = "yyyy-MM-dd HH:mm:ss"
        const val SYSTEM = "dd-MM-yyyy HH:mm"
        const val RESERVE_MINUTES = 15
        val EXTRAS = listOf("BuyPackagePlace", "BuyAnimalPlace", "BuyBikePlace")
        val EMAIL = Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""")

        fun fmt(pattern: String, date: Date = Date()): String = SimpleDateFormat(pattern, Locale.ROOT).format(date)

        fun parse(date: String): Date = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).parse(date)

        fun hhmm(minutes: Int) = String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60)

        fun money(value: Double) = String.format(Locale.ROOT, "%.2f", value)

        fun newHash() = UUID.randomUUID().toString().replace("-", "")
    }
}
