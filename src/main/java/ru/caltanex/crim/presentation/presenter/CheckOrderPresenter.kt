/*
 * Runs the checkout of a train order: it loads tariffs, checks PFR benefits, builds XML payloads,
 * sends the order through one of two server flows, and turns the server's result into a saved
 * history record. The N6 methods send a full order with stations, train and passengers. The N7
 * methods send per-seat XML keyed by reserve id, together with the existing order.orderId. The
 * methods share mutable state: the order, the accumulated tariffs, the total, the last payN6Model,
 * the payment url and the orderResult. The order must be assigned first, getPriceInfo must fill
 * tariffs before any N6 XML is built, createOrderPn6 must succeed before checkOrderPn6, and some
 * call that sets orderResult must finish before saveOrder. Every request runs on the io scheduler,
 * reports back on the Android main thread and is registered in disposables from BasePresenter.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.json.JSONObject
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.getFullStringFromDate
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.data.model.history.HistoryMicroTicketModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.order.OrderPn6Model
import ru.caltanex.crim.data.model.order.OrderResultModel
import ru.caltanex.crim.data.model.order.PassengerModel
import ru.caltanex.crim.data.model.order.PlaceModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.user.PFRVerificationApiModel
import ru.caltanex.crim.data.model.xml.XmlBasicElement
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.data.repository.OrderRepository
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.data.repository.api.exception.OrderResponseException
import ru.caltanex.crim.data.repository.api.model.user.PFRVerificationResultApiModelHolder
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

/**
 * Keeps its state in public mutable properties, so the screen sets order and total directly and
 * reads url, orderResult and tariffs back after the matching view callback fires.
 */
class CheckOrderPresenter(
    val context: Context,
    override var view: CheckOrderPresenterView
) :
    BasePresenter<CheckOrderPresenter.CheckOrderPresenterView>() {
    /**
     * Each repository is created here with its no-argument constructor, so every presenter
     * instance has its own repository objects.
     */
    private var routeRepository: RouteRepository = RouteRepository()
    private var historyRepository: HistoryRepository = HistoryRepository()
    private var orderRepository: OrderRepository = OrderRepository()
    private val userRepository = UserRepository()
    /**
     * Grows by addAll in getPriceInfo and is never cleared in this class, so a repeated
     * getPriceInfo call appends to the earlier results. generateOrderXML reads the first price of
     * the first entry, and getPriceInfo stops asking for more once exactly two entries are
     * present.
     */
    var tariffs = ArrayList<TariffModel>()
    /**
     * Set from outside; the exact value 0.0 sends createOrderPayN6 and createOrderPayN7 down the
     * benefit or zero-cost branches instead of the paid ones.
     */
    var total: Double = 0.0
    /**
     * Side effect of generateOrderXML: holds the last N6 XML text that was built.
     */
    var xmlString = ""
    /**
     * Payment address taken from the reply of createOrderPn6 or of the paid branch of
     * createOrderPayN7, written just before onSuccessGetPayUrl.
     */
    var url = ""
    /**
     * Must be assigned before any method runs, since nearly every method reads it, and reading an
     * unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var order: OrderModel
    /**
     * Assigned only when createOrderPn6 succeeds; checkOrderPn6 reads its orderId, so calling
     * checkOrderPn6 earlier throws.
     */
    lateinit var payN6Model: OrderPn6Model
    /**
     * Written by every check, moneyless and token-payment call on success, right before
     * onSuccessCheckOrder; saveOrder reads its payOrderResult rows and id.
     */
    lateinit var orderResult: OrderResultModel

    /**
     * Final step after the benefit check: a zero total goes to checkZeroN6, which yields an
     * orderResult directly, and otherwise createOrderPn6 asks for a payment url.
     */
    private fun afterCheckBenefits(isZero: Boolean) {
        if (isZero) {
            checkZeroN6()
        } else {
            createOrderPn6()
        }
    }

    /**
     * Shared between the reply handler and the completion handler of one checkBenefitItems run;
     * any failed reply sets it to false and stops the run from continuing to afterCheckBenefits.
     */
    private var allBenefitsValid = true

    /**
     * Checks each PFR benefit online before an N6 order is placed, then continues with
     * afterCheckBenefits only if every reply was valid. The isZero flag is passed through
     * unchanged.
     */
    private fun checkBenefitItems(isZero: Boolean) {
        val passengerBenefitItems: java.util.ArrayList<PfrVerificationItemApiModel> =
            getPFRBenefitItemsFromPassengers()
        // Reset on every run, because the field outlives a single check and a false left over from
        // an earlier attempt would otherwise block this one.
        allBenefitsValid = true
        val uniqueIds: HashSet<String> = HashSet()
        // Builds one request per distinct benefit item. Items with code "2424" are left out, and
        // repeats are dropped by a key made of snils, birthday and code. For example, two
        // passengers with the same snils, birthday and code produce a single request.
        val listGroup: MutableList<Observable<PFRVerificationResultApiModelHolder>> = ArrayList(
            passengerBenefitItems
                .filter { it.pfrLgotaCode != "2424" }
                .mapNotNull {
                    // HashSet.add returns false for a key already seen, which turns the duplicate
                    // into null so that mapNotNull drops it.
                    if (!uniqueIds.add("${it.snils}${it.birthday}${it.pfrLgotaCode}")) null else it
                }.map {
                    val body =
                        PFRVerificationApiModel(
                            hashCode = it.hash
                        )
                    // Each Single-style call becomes an Observable so the list can be merged; it
                    // runs on io and delivers on the main thread, and the request body carries
                    // only the item's hash.
                    return@map userRepository
                        .pfrVerification(body, AppPreferences.ppkId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .toObservable()
                }
        )

        // nothing to verify online
        if (listGroup.isEmpty()) {
            // Runs synchronously on the caller's thread when no passenger needs an online check,
            // so the order is placed without waiting.
            afterCheckBenefits(isZero)
            return
        }

        // merge subscribes to all requests at once and passes each reply to the handler as it
        // arrives. doOnComplete runs only after every request has completed normally. A single
        // error ends the merged stream through the error handler, and then afterCheckBenefits is
        // never reached.
        disposables.add(
            Observable.merge(
                listGroup
            )
                .doOnComplete {
                    view.hideProgress()
                    // One invalid reply among several is enough to stop the order, even though the
                    // other replies were fine.
                    if (allBenefitsValid) {
                        afterCheckBenefits(isZero)
                    }
                }
                .subscribe({ d ->
                    if ((d.result == null
                                || d.result.items == null
                                || d.result.isSucceeded != "True")
                        || d
                            .result
                            .items
                            .filter { it.isActive(order.date!!) }
                            .isEmpty()
                    ) {
                        // A reply counts as invalid when its result or items are missing, when
                        // isSucceeded is not exactly "True" (case matters here, unlike the SMS
                        // check), or when no item is active on order.date.
                        allBenefitsValid = false
                        view.showMessage("\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043b\u044c\u0433\u043e\u0442\u044b \u043f\u043e \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u044b\u043c \u0421\u041d\u0418\u041b\u0421 \u0438 \u0434\u0430\u0442\u0435 \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f \u0432 \u0431\u0430\u0437\u0435 \u041f\u0424\u0420 \u0438\u0441\u0442\u0435\u043a/\u043d\u0435 \u043d\u0430\u0441\u0442\u0443\u043f\u0438\u043b. \u0418\u0437\u043c\u0435\u043d\u0438\u0442\u0435 \u0434\u0430\u0442\u0443 \u043f\u043e\u0435\u0437\u0434\u043a\u0438 \u0438\u043b\u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u043e\u043b\u043d\u044b\u0439 \u0442\u0438\u043f \u0431\u0438\u043b\u0435\u0442\u0430")
                        // Tells the screen the benefit was rejected; progress stays up until the
                        // merged stream completes.
                        view.onInvalidBenefit()
                    }
                }, {
                    // Any transport or parsing failure of one request ends the whole check with a
                    // generic message.
                    it.printStackTrace()
                    // Set so that the state matches the rejection even though doOnComplete cannot
                    // run after an error.
                    allBenefitsValid = false
                    view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u0434\u0430\u043d\u043d\u044b\u0445")
                    view.hideProgress()
                    // Treated the same as an invalid benefit, so the screen can react the same way
                    // in both cases.
                    view.onInvalidBenefit()
                })
        )
    }

    /**
     * Builds a HistoryOrderModel with one HistoryTicketModel per matched result row, stores it
     * through historyRepository and returns it. It needs orderResult.payOrderResult, order.train
     * with "HH:mm" dep and arr values, and AppPreferences.ppk, because each is dereferenced with
     * !!.
     */
    fun saveOrder(): HistoryOrderModel {
        val tickets = ArrayList<HistoryTicketModel>()
        // Clones the date so order.date itself is not changed, then sets the clock time from dep.
        // For example, "07:45" gives hours 7 and minutes 45 through Date's local-time setters.
        val tempDate = (order.date!!.clone() as Date).apply {
            this.hours = order.train!!.dep!!.substringBefore(":").toInt()
            this.minutes = order.train!!.dep!!.substringAfter(":").toInt()
        }
        val departDate = getFullStringFromDate(tempDate)
        // Reuses the same Date after the departure string has already been taken, so only the
        // hours and minutes change for the arrival value.
        tempDate.hours = order.train!!.arr!!.substringBefore(":").toInt()
        tempDate.minutes = order.train!!.arr!!.substringAfter(":").toInt()
        val arrivalDate = getFullStringFromDate(tempDate)

        // A random value from 0 to 1000, negated and turned into text, for example 37 gives "-37"
        // and 0 gives "0". It serves as the local id of the order and of each ticket.
        val localId = (-(0..1000).random()).toString()


        // Each result row yields at most one ticket; the row index also selects the passenger.
        orderResult.payOrderResult!!.forEachIndexed { index, it ->
            var passengerIndex = index
            // Result rows past the passenger count are the return legs, in passenger order, e.g. 2
            // passengers and 4 rows give rows 2 and 3 indices 0 and 1.
            if (index > order.passengers.size - 1) {
                passengerIndex -= order.passengers.size
            }
            // Throws IndexOutOfBoundsException if there are more than twice as many rows as
            // passengers, since one subtraction cannot bring the index into range.
            val passenger = order.passengers[passengerIndex]
            val place: PlaceModel?

            if (it.oldReserveId == null) {
                // A row without oldReserveId still becomes a ticket, but with null carriage, place
                // and class fields.
                place = null
            } else if (it.oldReserveId
                    ?.equals(
                        passenger.placeModel
                            ?.reserveId
                    ) == true
            ) {
                // The row's oldReserveId matches the passenger's outbound seat reservation.
                place = passenger.placeModel
            } else if (it
                    .oldReserveId
                    ?.equals(
                        passenger.placeReturnModel?.reserveId
                    ) == true
            ) {
                // The row's oldReserveId matches the return seat reservation instead.
                place = passenger.placeReturnModel
            } else {
                // A row whose reserve id matches neither seat of that passenger is skipped and
                // adds no ticket.
                return@forEachIndexed
            }
            // Constructor arguments are positional. The seat fields are parsed with toInt after
            // !!, so a matched seat with a null or non-numeric number throws here.
            tickets.add(
                HistoryTicketModel(
                    localId,
                    localId,
                    0,
                    order.withBack,
                    place?.let { placeModel -> placeModel.carriageNum!!.toInt() },
                    place?.let { placeModel -> placeModel.placeNum!!.toInt() },
                    place?.let { placeModel -> placeModel.placeType!!.toInt() },
                    place?.let { placeModel -> placeModel.classType!!.toInt() },
                    passenger.firstName,
                    passenger.patronymic,
                    passenger.lastName,
                    passenger.docType,
                    passenger.docSerial + passenger.docNumber,
                    passenger.ticketType,
                    passenger.lgota!!.lgotaCode,
                    LGOTS[passenger.ticketType],
                    if (place == passenger.placeModel) {
                        // The extras flags follow the seat: outbound flags when place equals
                        // placeModel, return flags otherwise. With a null place, outbound flags
                        // are used only if placeModel is also null.
                        passenger.hasLuggage
                    } else {
                        passenger.hasLuggageReturn
                    },
                    if (place ==
                        passenger.placeModel
                    ) {
                        passenger.hasPet
                    } else {
                        passenger.hasPetReturn
                    },
                    if (place ==
                        passenger.placeModel
                    ) {
                        passenger.hasBike
                    } else {
                        passenger.hasBikeReturn
                    },
                    -1,
                    -1,
                    -1,
                    0,
                    it.orderId,
                    passenger.ticketPrice,
                    passenger.luggagePrice,
                    passenger.petPrice,
                    passenger.bikePrice,
                    0,
                    "",
                    -1.0,
                    getFullStringFromDate(Date()),
                    getFullStringFromDate(Date()),
                    getFullStringFromDate(Date()),
                    ArrayList<HistoryMicroTicketModel>()
                )
            )
        }

        // The order id is the existing order.orderId when it is not blank, and otherwise the id
        // from orderResult.
        val historyModel = HistoryOrderModel(
            localId,
            1,
            getFullStringFromDate(Date()),
            if (order.orderId.isNotBlank()) order.orderId else orderResult.id,
            null,
            order.withBack,
            0,
            0,
            order.email,
            AppPreferences.ppkId,
            AppPreferences.ppk!!.canMakeReturn.toInt(),
            AppPreferences.ppk!!.restrictionReturn.toInt(),
            AppPreferences.ppk!!.timetoReturn.toInt(),
            AppPreferences.ppk!!.timeType.toInt(),
            AppPreferences.ppk!!.timeOffset.toInt(),
            getFullStringFromDate(Date()),
            order.stationFrom!!.id,
            order.stationFrom!!.name,
            order.stationTo!!.id,
            order.stationTo!!.name,
            order.train!!.id,
            order.train!!.num,
            order.train!!.name,
            order.train!!.type.toInt(),
            order.train!!.subType.toInt(),
            departDate,
            arrivalDate,
            order.backTrain?.id,
            order.backTrain?.num,
            order.backTrain?.name,
            order.backTrain?.type?.toInt(),
            order.backTrain?.subType?.toInt(),
            order.backTrain?.dep,
            order.backTrain?.arr,
            0,
            0,
            getFullStringFromDate(Date()),
            getFullStringFromDate(Date()),
            tickets
        )

        // Persisted before returning, so the caller gets back the same model that was stored.
        historyRepository.saveOrder(
            historyModel
        )

        return historyModel

    }

    /**
     * Loads tariffs for a leg. Passengers with lgotaCode 0 add their orderType to the category
     * list; the others add their lgotaCode to the benefit list, with no value added twice. For
     * example, passengers (code 0, type 1), (code 0, type 1) and (code 5) give categories "1" and
     * benefits "5", both joined with commas. The result is appended to tariffs.
     */
    fun getPriceInfo(fromLocal: Boolean, st1: String, st2: String, date: Date, trains: String) {
        val categories = ArrayList<String>()
        val lgotas = ArrayList<String>()
        order.passengers.forEach {
            val lgota = it.lgota!!
            if (lgota.lgotaCode == 0) {
                if (!categories.contains(lgota.orderType.toString())) {
                    categories.add(lgota.orderType.toString())
                }
            } else {
                if (!lgotas.contains(lgota.lgotaCode.toString())) {
                    lgotas.add(lgota.lgotaCode.toString())
                }
            }
        }

        // The ids of all categories in AppPreferences are then appended unless already present, so
        // the request asks for more than the passengers' own categories.
        AppPreferences
            .categories
            .forEach {
                if (!categories.contains(it.id)) {
                    categories.add(it.id)
                }
            }

        // Each call, including the recursive one for the return leg, shows progress and hides it
        // in its own doFinally.
        view.showProgress()
        disposables.add(
            routeRepository.getPriceInfo(
                fromLocal, categories.joinToString(","), lgotas.joinToString(","), st1, st2,
                getTargetDateToString(date), trains, AppPreferences.ppkId
            )

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    // Appends rather than replaces, so the size check below counts entries from
                    // every call so far.
                    tariffs.addAll(it)
                    // An existing round-trip order (non-blank orderId, withBack 1) needs a second
                    // tariff for the return leg. That request swaps the stations and uses
                    // dateReturn and backTrain with fromLocal false. For example, one tariff after
                    // the first reply gives size 1, so the return leg is requested; one more gives
                    // size 2, and onSuccessGetPriceInfo fires.
                    if (order.orderId.isNotBlank() && order.withBack == 1 && tariffs.size != 2) {
                        getPriceInfo(
                            false,
                            order.stationTo!!.id,
                            order.stationFrom!!.id,
                            order.dateReturn!!,
                            order.backTrain!!.id
                        )
                    } else {
                        view.onSuccessGetPriceInfo()
                    }
                }, {
                    it.printStackTrace()
                    // On failure the screen gets both the failure callback and a generic retry
                    // message.
                    view.onFailGetPriceInfo()
                    view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.")
                })
        )
    }

    /**
     * Turns every passenger whose lgota has isPfr set into a verification item with its code,
     * snils and birthday, leaving the other fields as empty strings. Passengers without a lgota
     * are filtered out by the safe call.
     */
    private fun getPFRBenefitItemsFromPassengers(): java.util.ArrayList<PfrVerificationItemApiModel> =
        order
            .passengers
            .filter { passengerModel -> passengerModel.lgota?.isPfr == true }
            .map {
                val l = it.lgota!!
                PfrVerificationItemApiModel(
                    "",
                    "",
                    l.lgotaCode.toString(),
                    "",
                    "",
                    "",
                    l.snils,
                    l.birthday
                )
            }
            .toArrayList()

    /**
     * Entry point for the N6 flow. It first shows progress. When the total is 0.0 and every
     * passenger has a benefit, it asks for an SMS code at the first passenger's benefitPhone.
     * Otherwise it runs the benefit check, passing whether the total is zero. For example, a zero
     * total with one passenger without a benefit goes to checkBenefitItems(true) and then
     * checkZeroN6.
     */
    fun createOrderPayN6() {
        view.showProgress()
        if (total == 0.0 && checkAllBenefits()) {
            // весь заказ оплачивается льготой
            // отправляем ссмс код
            disposables.add(
                orderRepository.sendMoneylessCode(
                    order.passengers[0].lgota!!.benefitPhone, AppPreferences.ppkId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        view.hideProgress()
                    }
                    .subscribe({ smsReply ->
                        try {
                            // Reads the raw reply body as JSON with the shape ConfirmCodeResult /
                            // "@attributes" / IsSucceeded. A null body, malformed JSON or a
                            // missing key throws into the catch below.
                            val jsonObject = JSONObject(smsReply.body()!!.string())
                            val result =
                                jsonObject.getJSONObject("ConfirmCodeResult")
                                    .getJSONObject("@attributes")
                                    .getString(
                                        "IsSucceeded"
                                    )
                            // Compared ignoring case, so "true" and "TRUE" also count as success.
                            if (result.equals("True", true)) {
                                view.showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434, \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0439 \u0432\u0430\u043c \u0432 \u0421\u041c\u0421 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0438")
                                // The screen then asks for the code; moneylessN6 and moneylessN7
                                // take such a code as their argument.
                                view.showCodePicker()
                            } else {
                                // The server's own ErrorMessage text is shown unchanged.
                                view.showMessage(
                                    jsonObject.getJSONObject("ConfirmCodeResult")
                                        .getJSONObject("@attributes")
                                        .getString(
                                            "ErrorMessage"
                                        )
                                )
                            }
                        } catch (e: Exception) {
                            view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
                        }

                    }, {
                        view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
                    })
            )
        } else {
            // Passes the zero-total flag on to afterCheckBenefits through the benefit check.
            if (total == 0.0) {
                checkBenefitItems(true)
            } else {
                checkBenefitItems(false)
            }

        }
    }

    /**
     * Sends the N6 XML with email, phone and ppkId. On success it keeps the reply model for
     * checkOrderPn6 and its reply as the payment url. Progress is hidden on both outcomes.
     */
    private fun createOrderPn6() {
        val xml = generateOrderXML()
        disposables.add(
            orderRepository.createOrderPn6(
                xml, order.email, order.phone, AppPreferences.ppkId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.hideProgress()
                }
                .subscribe({
                    payN6Model = it
                    url = payN6Model.reply
                    view.onSuccessGetPayUrl()
                }, {
                    view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435 \u0434\u0430\u043d\u043d\u044b\u0445")
                })
        )
    }

    /**
     * Places a zero-cost N6 order without a payment step; success gives the orderResult directly.
     */
    private fun checkZeroN6() {
        val xml = generateOrderXML()
        disposables.add(orderRepository.checkZeroN6(xml, order.email, order.phone, AppPreferences.ppkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderResult = it
                view.onSuccessCheckOrder()
            }, {
                it.printStackTrace()
                // The repository's error wraps the server rejection, so its cause is inspected. A
                // server rejection shows the server's message, and any other error shows a generic
                // message.
                if (it.cause is OrderResponseException) {
                    view.showMessage((it.cause as OrderResponseException).message!!)
                    view.onFailCheckOrder()
                } else {
                    view.showMessage(
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0438 \u043b\u044c\u0433\u043e\u0442\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0444\u0438\u043b\u044f.\n\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435."
                    )
                    view.onFailCheckOrder()
                }
            }))
    }

    /**
     * Entry point for the N7 flow on an existing order. The zero-total, all-benefit case sends the
     * same SMS code request as createOrderPayN6. Any other case skips the benefit check and sends
     * the N7 item map with order.orderId to get a payment url.
     */
    fun createOrderPayN7() {
        view.showProgress()
        if (this.total == 0.0 && checkAllBenefits()) {
            // весь заказ оплачивается льготой
            // отправляем ссмс код
            disposables.add(
                orderRepository.sendMoneylessCode(
                    order.passengers[0].lgota!!.benefitPhone, AppPreferences.ppkId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        view.hideProgress()
                    }
                    .subscribe({ smsReply ->
                        try {
                            // Same JSON path and same case-insensitive IsSucceeded test as in
                            // createOrderPayN6.
                            val jsonObject = JSONObject(smsReply.body()!!.string())
                            val result =
                                jsonObject.getJSONObject("ConfirmCodeResult")
                                    .getJSONObject("@attributes")
                                    .getString(
                                        "IsSucceeded"
                                    )
                            if (result.equals("True", true)) {
                                view.showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434, \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0439 \u0432\u0430\u043c \u0432 \u0421\u041c\u0421 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0438")
                                view.showCodePicker()
                            } else {
                                view.showMessage(
                                    jsonObject.getJSONObject("ConfirmCodeResult")
                                        .getJSONObject("@attributes")
                                        .getString(
                                            "ErrorMessage"
                                        )
                                )
                            }
                        } catch (e: Exception) {
                            view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
                        }

                    }, {
                        view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
                    })
            )
        } else {
            // Unlike the benefit variant, this map also carries items_sort.
            val xml = generateOrderN7XML()
            disposables.add(
                orderRepository
                    .createOrderPn7(
                        xml, order.email, order.phone, order.orderId
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        view.hideProgress()
                    }
                    .subscribe({
                        // The reply text becomes the payment url read by the screen after
                        // onSuccessGetPayUrl.
                        url = it.reply
                        view.onSuccessGetPayUrl()
                    }, {
                        it.printStackTrace()
                        view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435 \u0434\u0430\u043d\u043d\u044b\u0445")
                    })
            )
        }
    }

    /**
     * Rebuilds the N6 XML and sends it with the SMS code plus the first passenger's benefitPhone
     * and benefitPersonalId. Only that passenger's benefit data is sent, whatever the passenger
     * count.
     */
    fun moneylessN6(code: String) {
        val xml = generateOrderXML()
        disposables.add(orderRepository.moneylessOrderPn6(
            xml,
            order.email,
            order.phone,
            order.passengers[0].lgota!!.benefitPhone,
            code,
            order.passengers[0].lgota!!.benefitPersonalId,
            AppPreferences.ppkId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderResult = it
                view.onSuccessCheckOrder()
            }, {
                view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
            }))
    }

    fun moneylessN7(code: String) {
        // Uses the item map without items_sort, unlike the paid N7 call.
        val xml = generateOrderBenefitN7XML()
        disposables.add(orderRepository.moneylessOrderPn7(
            xml,
            order.orderId,
            order.email,
            order.phone,
            order.passengers[0].lgota!!.benefitPhone,
            code,
            order.passengers[0].lgota!!.benefitPersonalId,
            AppPreferences.ppkId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                orderResult = it
                view.onSuccessCheckOrder()
            }, {
                it.printStackTrace()
                view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043a\u0430\u0437\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435")
            }))
    }

    /**
     * Returns false at the first passenger without isBenefit and true when every passenger has it,
     * including an empty list. It throws if any passenger has no lgota.
     */
    private fun checkAllBenefits(): Boolean {
        order.passengers.forEach {
            if (!it.lgota!!.isBenefit) return false
        }
        return true
    }

    /**
     * Polls the N6 order result with the orderId from payN6Model, so it needs createOrderPn6 to
     * have succeeded first.
     */
    fun checkOrderPn6() {
        disposables
            .add(orderRepository
                .checkOrderPn6(
                    order.email, order.phone, payN6Model.orderId, AppPreferences.ppkId
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    orderResult = it
                    view.onSuccessCheckOrder()
                }, {
                    it.printStackTrace()
                    // Same split as in checkZeroN6: a wrapped OrderResponseException shows the
                    // server text, and anything else shows a generic payment error.
                    if (it.cause is OrderResponseException) {
                        view.showMessage((it.cause as OrderResponseException).message!!)
                        view.onFailCheckOrder()
                    } else {
                        view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430.\n\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.")
                        view.onFailCheckOrder()
                    }
                })
            )
    }


    /**
     * Polls the N7 result with the existing order.orderId, email and phone; no ppkId is passed
     * here.
     */
    fun checkOrderPn7() {
        disposables.add(
            orderRepository
                .checkOrderPn7(order.orderId, order.email, order.phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    orderResult = it
                    view.onSuccessCheckOrder()
                }, {
                    it.printStackTrace()
                    view.showMessage(
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430.\n " +
                                "\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435."
                    )
                    view.onFailCheckOrder()
                })
        )
    }


    /**
     * Builds the OrderN6 XML: trip attributes on the root and one Pass child per passenger. It
     * needs at least one tariff with at least one price, since first() throws
     * NoSuchElementException on an empty list. It also stores the text in xmlString.
     */
    private fun generateOrderXML(): String {
        // The discount is decided once from the first price of the first tariff and applied alike
        // to every passenger.
        val hasDiscountPrice = tariffs.first().price.first().discountName != null
        val xmlElements = XmlBasicElement("OrderN6")
        xmlElements
            .addAttribute("TripDate", getTargetDateToString(order.date!!))
            .addAttribute("StationFrom", order.stationFrom!!.id)
            .addAttribute("StationTo", order.stationTo!!.id)
            .addAttribute("Train", order.train!!.id)
            .addAttribute("IsRound", if (order.withBack == 0) "False" else "True")

        order.passengers.forEachIndexed { index, it ->
            val passengerElement = xmlElements.addElement("Pass")
            passengerElement.addAttribute("OrderType", it.lgota!!.orderType.toString())
            passengerElement.addAttribute("Lgota", it.lgota!!.lgotaCode.toString())
            // PersonalId is written only for benefit holders, and the PFR attributes below only
            // when isPfr is set, so ordinary passengers get neither.
            if (it.lgota!!.isBenefit) {
                passengerElement.addAttribute("PersonalId", it.lgota!!.benefitPersonalId)
            }
            if (it.lgota!!.isPfr) {
                passengerElement.addAttribute("PFR", "1")
                passengerElement.addAttribute("NsiVer", it.lgota!!.pfrNsiVer)
                passengerElement.addAttribute("Snils", it.lgota!!.snils)
                passengerElement.addAttribute("BirthDate", it.lgota!!.birthday)
                passengerElement.addAttribute("LgotaName", it.lgota!!.name)
            }
            passengerElement.addAttribute("PassengerName", "${it.lastName} ${it.firstName} ${it.patronymic}")
            passengerElement.addAttribute("BuyPackagePlace", it.hasLuggage.toString())
            passengerElement.addAttribute("BuyAnimalPlace", it.hasPet.toString())
            passengerElement.addAttribute("BuyBikePlace", it.hasBike.toString())
            passengerElement.addAttribute("DocumentType", it.docType.toString())
            passengerElement.addAttribute("Document", "${it.docSerial}${it.docNumber}")
            println(it.getTotalCostForXML())
            // The ticket price comes from getTotalCostForXML, while the luggage, pet and bike
            // prices go in their own attributes.
            passengerElement.addAttribute("TicketPrice", "${it.getTotalCostForXML()}")
            passengerElement.addAttribute("PackagePlaceCost", "${it.luggagePrice}")
            passengerElement.addAttribute("AnimalPlaceCost", "${it.petPrice}")
            passengerElement.addAttribute("BikePlaceCost", "${it.bikePrice}")
            passengerElement
                .addAttribute(
                    "Discount",
                    if (hasDiscountPrice) {
                        "1"
                    } else {
                        "0"
                    }
                )
            passengerElement.addAttribute(
                "DiscountName",
                when {
                    // withBack 0 takes the one-way discount name and withBack 1 the two-way one.
                    // Any other value writes an empty string even when a discount exists, while
                    // Discount is still "1".
                    hasDiscountPrice && order.withBack == 0 -> {
                        tariffs.first().price.first().discountName!!
                    }
                    hasDiscountPrice && order.withBack == 1 -> {
                        tariffs.first().price.first().discountName2Way!!
                    }
                    else -> {
                        ""
                    }
                }
            )
            passengerElement.addAttribute(
                "DiscountCost",
                when {
                    // Chosen by the same rule as DiscountName, and it throws if the chosen cost is
                    // null.
                    hasDiscountPrice && order.withBack == 0 -> {
                        tariffs.first().price.first().discountCost!!
                    }
                    hasDiscountPrice && order.withBack == 1 -> {
                        tariffs.first().price.first().discountCost2Way!!
                    }
                    else -> {
                        ""
                    }
                }
            )
            // Insurance is always off, with the fixed cost "-1.00".
            passengerElement.addAttribute("Insurance", "0")
            passengerElement.addAttribute("InsurenceCost", "-1.00")
        }

        xmlString = xmlElements.toString()
        return xmlElements.toString()
    }

    /**
     * Pays the N6 order with the payment token sData and the freshly built XML; success sets
     * orderResult. No step here hides the progress it shows.
     */
    fun samsungPayN6(sData: String) {
        val xml = generateOrderXML()
        view.showProgress()
        disposables
            .add(orderRepository
                .samsungPayN6(
                    order.email, order.phone, sData, xml
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    orderResult = it
                    view.onSuccessCheckOrder()
                }, {
                    it.printStackTrace()
                    view.showMessage("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430.\n \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.")
                    view.onFailCheckOrder()
                }))
    }

    /**
     * Same as samsungPayN6 for an existing N7 order, sending order.orderId and the full item map
     * including items_sort.
     */
    fun samsungPayN7(sData: String) {
        val xml = generateOrderN7XML()
        view.showProgress()
        disposables.add(
            orderRepository
                .samsungPayN7(
                    order.email, order.phone, sData, order.orderId, xml
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    orderResult = it
                    view.onSuccessCheckOrder()
                }, {
                    it.printStackTrace()
                    view.showMessage(
                        "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u043f\u043b\u0430\u0442\u0435 \u0437\u0430\u043a\u0430\u0437\u0430.\n " +
                                "\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435."
                    )
                    view.onFailCheckOrder()
                })
        )
    }

    /**
     * Builds the form-style map sent by moneylessN7: per passenger, keys "items[<reserveId>]" with
     * the seat XML and "items[<reserveId>_price]" with the price, plus the same pair for the
     * return seat when withBack is 1. For example, outbound seat A1 and return seat B1 give
     * items[A1], items[A1_price], items[B1] and items[B1_price].
     */
    fun generateOrderBenefitN7XML(): MutableMap<String, String> {
        val xmlStrings = mutableMapOf<String, String>()
        order.passengers.forEach {
            val placeXml = createOrderN7XML(it)
            // Every passenger needs a placeModel, and on round trips a placeReturnModel, because
            // both are read with !!.
            xmlStrings["items[${it.placeModel!!.reserveId}]"] = placeXml
            xmlStrings["items[${it.placeModel!!.reserveId}_price]"] =
                "${it.getTotalCostForXML()}"
            if (order.withBack == 1) {
                val reservePlaceXml = createOrderN7XML(
                    it, back = true
                )
                xmlStrings["items[${it.placeReturnModel!!.reserveId}]"] = reservePlaceXml
                xmlStrings["items[${it.placeReturnModel!!.reserveId}_price]"] =
                    "${it.getTotalCostForXML(back = true)}"
            }
        }
        return xmlStrings
    }

    /**
     * Same map as generateOrderBenefitN7XML plus items_sort. That key lists the reserve ids in
     * passenger order, each outbound id followed by its return id whenever a placeReturnModel
     * exists.
     */
    private fun generateOrderN7XML(): Map<String, String> {
        var sort = ""
        order.passengers.forEach {
            if (sort.isBlank()) {
                // The first passenger starts the list without a leading comma. For example, a
                // passenger with outbound 10 and return 20, then a passenger with outbound 11
                // only, give "10,20,11".
                sort = "${it.placeModel!!.reserveId!!}${if (it.placeReturnModel != null) ",${it.placeReturnModel!!.reserveId!!}" else ""}"
            } else {
                sort += "," + it.placeModel!!.reserveId!! +
                        if (it.placeReturnModel != null) {
                            ",${it.placeReturnModel!!.reserveId!!}"
                        } else ""
            }
        }
        val xmlStrings = mutableMapOf<String, String>()
        order.passengers.forEach {
            val placeXml = createOrderN7XML(it)
            xmlStrings["items[${it.placeModel!!.reserveId}]"] = placeXml
            xmlStrings["items[${it.placeModel!!.reserveId}_price]"] =
                "${it.getTotalCostForXML()}"
            if (order.withBack == 1) {
                val reservePlaceXml = createOrderN7XML(
                    it, back = true
                )
                xmlStrings["items[${it.placeReturnModel!!.reserveId}]"] = reservePlaceXml
                xmlStrings["items[${it.placeReturnModel!!.reserveId}_price]"] =
                    "${it.getTotalCostForXML(back = true)}"
            }
        }
        // Added after the item keys; the whole map goes to createOrderPn7 and samsungPayN7.
        xmlStrings["items_sort"] = sort
        return xmlStrings
    }

    /**
     * Builds one OrderN7 element for one passenger on one leg. With back set, the stations are
     * swapped and dateReturn, backTrain, the return seat and the return extras flags are used. The
     * luggage, pet and bike prices come from the same fields on both legs. Each child becomes an
     * extra Pass with fixed OrderType "2", Lgota "0" and DocumentType "1", using the child's own
     * placeModel on either leg.
     */
    private fun createOrderN7XML(
        passengerModel: PassengerModel,
        back: Boolean = false
    ): String {
        val xmlElement = XmlBasicElement("OrderN7")
        xmlElement
            .addAttribute("ReserveType", "1")
            .addAttribute(
                "TripDate",
                (if (!back) getTargetDateToString(order.date!!) else getTargetDateToString(order.dateReturn!!))
            )
            .addAttribute("StationFrom", (if (!back) order.stationFrom!!.id else order.stationTo!!.id))
            .addAttribute("StationTo", (if (!back) order.stationTo!!.id else order.stationFrom!!.id))
        // Throws on the return leg if the order has no backTrain.
        val trainModel = if (!back) order.train!! else order.backTrain!!
        xmlElement
            .addAttribute("TrainId", trainModel.id)
            .addAttribute("TrainName", "${trainModel.num} ${trainModel.name}")
            .addAttribute("IsRound", if (order.withBack == 0) "False" else "True")
            .addAttribute(
                "BuyPackagePlace",
                (if (!back) passengerModel.hasLuggage else passengerModel.hasLuggageReturn).toString()
            )
            .addAttribute(
                "BuyAnimalPlace",
                (if (!back) passengerModel.hasPet else passengerModel.hasPetReturn).toString()
            )
            .addAttribute(
                "BuyBikePlace",
                (if (!back) passengerModel.hasBike else passengerModel.hasBikeReturn).toString()
            )
            .addAttribute("Insurance", "0")

        val passengerElement: XmlBasicElement = xmlElement.addElement("Pass")
        passengerElement.addAttribute("OrderType", passengerModel.lgota!!.orderType.toString())
        passengerElement.addAttribute("Lgota", passengerModel.lgota!!.lgotaCode.toString())
        if (passengerModel.lgota!!.isBenefit) {
            passengerElement.addAttribute("PersonalId", passengerModel.lgota!!.benefitPersonalId)
        }
        passengerElement.addAttribute(
            "PassengerName",
            "${passengerModel.lastName} ${passengerModel.firstName} ${passengerModel.patronymic}"
        )
        passengerElement.addAttribute("DocumentType", "${passengerModel.docType}")
        passengerElement.addAttribute("Document", "${passengerModel.docSerial}${passengerModel.docNumber}")

        // Throws if the seat for the requested leg is missing.
        val place = if (!back) passengerModel.placeModel!! else passengerModel.placeReturnModel!!
        passengerElement.addAttribute("CarriageNumber", place.carriageNum!!)
        passengerElement.addAttribute("PlaceNumber", place.placeNum!!)
        passengerElement.addAttribute("PackagePlaceCost", "${passengerModel.luggagePrice}")
        passengerElement.addAttribute("AnimalPlaceCost", "${passengerModel.petPrice}")
        passengerElement.addAttribute("BikePlaceCost", "${passengerModel.bikePrice}")
        passengerElement.addAttribute("InsurenceCost", "-1.00")
        // Discount is always off in N7 items, unlike the N6 XML, which follows the tariff.
        passengerElement.addAttribute("Discount", "0")
        passengerElement.addAttribute("DiscountName", "")
        passengerElement.addAttribute("DiscountCost", "")

        // A null childs list adds no child elements.
        passengerModel.childs?.forEach {
            val childElement: XmlBasicElement = xmlElement.addElement("Pass")
            childElement.addAttribute("OrderType", "2")
            childElement.addAttribute("Lgota", "0")
            childElement.addAttribute(
                "PassengerName", "${it.lastName} ${it.firstName} ${it.patronymic}"
            )
            childElement.addAttribute("DocumentType", "1")
            childElement.addAttribute("Document", "${it.docSerial}${it.docNumber}")
            childElement.addAttribute("CarriageNumber", it.placeModel!!.carriageNum!!)
            childElement.addAttribute("PlaceNumber", it.placeModel!!.placeNum!!)
        }
        return xmlElement.toString()
    }

    /**
     * Callbacks the presenter calls on the main thread. onSuccessCheckOrder follows an orderResult
     * update, onSuccessGetPayUrl follows a url update, onInvalidBenefit follows a rejected or
     * failed benefit check, and showCodePicker follows a successful SMS code request.
     */
    interface CheckOrderPresenterView : BaseView {
        fun onSuccessCheckOrder()
        fun onFailCheckOrder()
        fun onSuccessGetPriceInfo()
        fun onFailGetPriceInfo()
        fun showCodePicker()
        fun onSuccessGetPayUrl()
        fun onInvalidBenefit()
    }
}
