/*
 * Drives a train seat-selection screen: it loads train and carriage details from RouteRepository,
 * then reserves or cancels seats through OrderRepository for the outbound or return leg. Every
 * request runs on the io scheduler and reports back on the Android main thread through
 * PlaceChoicePresenterView callbacks, and its Disposable goes into the inherited disposables.
 * Results are kept in train, carriage and order, which later calls read with !!, so the screen
 * must assign order and load the train and carriage before it reserves. Reserved seats are written
 * onto the order's passengers one at a time, so each successful reservation fills the next
 * passenger still without a seat.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.order.PassengerModel
import ru.caltanex.crim.data.model.order.PlaceModel
import ru.caltanex.crim.data.model.route.CarriageModel
import ru.caltanex.crim.data.model.route.PlaceTypeModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.model.xml.XmlBasicElement
import ru.caltanex.crim.data.repository.OrderRepository
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class PlaceChoicePresenter(override var view: PlaceChoicePresenterView) : BasePresenter<PlaceChoicePresenter.PlaceChoicePresenterView>() {

    private val routeRepository = RouteRepository()
    private val orderRepository = OrderRepository()

    /**
     * Set by getTrainInfo; generateOrderXML reads its id, num and name, so reservation needs it
     * loaded first.
     */
    var train: TrainModel? = null
    /**
     * Set by getCarriageInfo with its places already transformed; its clas is copied into each new
     * PlaceModel.
     */
    var carriage: CarriageModel? = null

    /**
     * Never assigned here except orderId; the caller must supply it before getCarriageInfo,
     * reserveN7Place or cancelReserveN7Place, which all dereference it with !!.
     */
    var order: OrderModel? = null

    /**
     * The train is stored before onSuccessGetTrainInfo fires, so the view can read presenter.train
     * inside that callback.
     */
    fun getTrainInfo(trainId: String, date: String) {
        view.showProgress()
        disposables.add(
            routeRepository.getTrainInfo(trainId, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { success ->
                        train = success
                        view.onSuccessGetTrainInfo()
                        view.hideProgress()
                    },
                    { error ->
                        error.printStackTrace()
                        view.hideProgress()
                        view.onFailGetTrainInfo()
                        view.showMessage("Ошибка загрузки деталей маршрута")
                    }
                )
        )
    }

    /**
     * Unlike the other requests this one shows no progress indicator, and a failure produces only
     * onFailGetCarriageInfo, with no message.
     */
    fun getCarriageInfo(trainId: String, carId: String, date: String, st1: String, st2: String) {
        disposables.add(
            routeRepository.getCarriageInfo(trainId, carId, date, st1, st2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { success ->
                        carriage = success

                        carriage!!.places!!.forEach { place ->
                            place.y = (6 - place.y!!.toInt()).toString()
                            // realNumber keeps the seat number as received from the server.
                            place.realNumber = place.num
                        }

                        // a single place is replaced by one generic place per passenger
                        if (carriage!!.places!!.size == 1) {
                            carriage!!.places!!.clear()

                            // One entry per passenger with index i as text, so three passengers
                            // give entries built with "0", "1" and "2".
                            for (i in 0 until order!!.passengersCount) {
                                val place = PlaceTypeModel(
                                    null, "б/м", "0", "0", "$i", "0", "3", "1",
                                    "$i"
                                )
                                carriage!!.places!!.add(place)
                            }
                        }

                        view.onSuccessGetCarriageInfo()
                    },
                    { error ->
                        view.onFailGetCarriageInfo()
                        error.printStackTrace()
                    }
                )
        )
    }

    /**
     * Each successful call seats exactly one passenger: the first one in the chosen direction with
     * no place yet. If every passenger already has one, the reservation result is not stored and
     * no view callback runs.
     */
    fun reserveN7Place(carNum: String, placeNum: String, placeType: String, back: Boolean = false) {
        view.showProgress()

        // The XML is built before the request, so a missing order, train or date fails here,
        // synchronously, before any progress is hidden.
        val xml = generateOrderXML(carNum, placeNum, back)
        disposables.add(
            orderRepository.reservePlacePn7(order!!.orderId, xml)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally hides the progress indicator after success, after error and on
                    // disposal alike.
                    view.hideProgress()
                }
                .subscribe(
                    { success ->
                        val isSuccess = success.reserveResult!!.isSuccess!!
                        // The server flag is matched case-insensitively by substring, so "True" or
                        // "TRUE" both count as success.
                        if (isSuccess.toLowerCase(Locale.getDefault()).contains("true")) {
                            // The first reservation is sent with a blank orderId, and the id
                            // returned by the server becomes the order's id for all later
                            // reservations.
                            if (order!!.orderId.isBlank()) {
                                order!!.orderId = success.id
                            }

                            // back selects the return leg: placeReturnModel is filled instead of
                            // placeModel.
                            if (!back) {
                                for (pass in order!!.passengers) {
                                    if (pass.placeModel != null) {
                                        continue
                                    }
                                    pass.placeModel =
                                        PlaceModel(success.reserveResult.reservationCode, placeNum, placeType, carNum, carriage!!.clas)
                                    view.onSuccessReservePlace()
                                    break
                                }
                            } else {
                                for (pass in order!!.passengers) {
                                    if (pass.placeReturnModel != null) {
                                        continue
                                    }
                                    pass.placeReturnModel =
                                        PlaceModel(success.reserveResult.reservationCode, placeNum, placeType, carNum, carriage!!.clas)
                                    view.onSuccessReservePlace()
                                    break
                                }
                            }
                        } else {
                            view.showMessage("Ошибка бронирования, попробуйте позже.")
                            view.onFailReservePlace()
                        }
                    },
                    { error ->
                        view.showMessage("Ошибка бронирования, попробуйте позже.")
                        view.onFailReservePlace()
                        error.printStackTrace()
                    }
                )
        )
    }

    /**
     * Only the first passenger whose seat number matches in the chosen direction supplies the
     * reserveId. If none matches, nothing is sent and no progress is shown.
     */
    fun cancelReserveN7Place(placeNum: String, back: Boolean = false) {
        val filtered: List<PassengerModel>

        if (!back) {
            filtered = order!!.passengers.filter {
                it.placeModel?.placeNum == placeNum
            }
        } else {
            filtered = order!!.passengers.filter {
                it.placeReturnModel?.placeNum == placeNum
            }
        }

        if (filtered.isNotEmpty()) {
            val pass = filtered.first()

            view.showProgress()

            // reserveId comes from the direction chosen by back and must be non-null.
            disposables.add(
                orderRepository.cancelN7Reserve((if (!back) pass.placeModel else pass.placeReturnModel)!!.reserveId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        view.hideProgress()
                    }
                    .subscribe(
                        { success ->
                            val isSuccess = success.isSuccess!!
                            if (isSuccess.toLowerCase(Locale.getDefault()).contains("true")) {
                                // After a successful cancel, every passenger holding that seat
                                // number in the chosen direction is cleared, not just the one
                                // whose reserveId was sent.
                                if (!back) {
                                    for (p in order!!.passengers) {
                                        if (p.placeModel?.placeNum == placeNum) {
                                            p.placeModel = null
                                        }
                                    }
                                } else {
                                    for (p in order!!.passengers) {
                                        if (p.placeReturnModel?.placeNum == placeNum) {
                                            p.placeReturnModel = null
                                        }
                                    }
                                }

                                view.onSuccessCancelReservePlace()
                            } else {
                                // Cancel failures reach the view only through showMessage; there
                                // is no failure callback for this flow.
                                view.showMessage("Ошибка отмены бронирования, попробуйте позже.")
                            }
                        },
                        { error ->
                            view.showMessage("Ошибка отмены бронирования, попробуйте позже.")
                            error.printStackTrace()
                        }
                    )
            )
        }
    }


    /**
     * For the return leg the trip date is dateReturn and the stations are swapped, so From is the
     * order's stationTo and To is its stationFrom.
     */
    private fun generateOrderXML(carId: String, placeNum: String, back: Boolean = false): String {
        val root = XmlBasicElement("OrderN7")

        root.addAttribute("ReserveType", "1")
            .addAttribute("TripDate", getTargetDateToString((if (!back) order!!.date else order!!.dateReturn)!!))
            .addAttribute("StationFrom", (if (!back) order!!.stationFrom else order!!.stationTo)!!.id)
            .addAttribute("StationTo", (if (!back) order!!.stationTo!! else order!!.stationFrom!!).id)
            .addAttribute("TrainId", train!!.id)
            .addAttribute("TrainName", train!!.num + " " + train!!.name)
            .addAttribute("BuyPackagePlace", "0")
            .addAttribute("BuyAnimalPlace", "0")
            .addAttribute("BuyBikePlace", "0")

        // fixed placeholder passenger data for the reservation request
        val pass = root.addElement("Pass")
        pass.addAttribute("OrderType", "0")
            .addAttribute("Lgota", "0")

            .addAttribute("PassengerName", "order order order")

            .addAttribute("DocumentType", "0")
            .addAttribute("Document", "6507111111")

            .addAttribute("CarriageNumber", carId)
            .addAttribute("PlaceNumber", placeNum)

        // The request body is the text form of the root element with its single Pass child.
        return root.toString()
    }

    /**
     * Each request reports through a success/fail pair except cancel, which has only
     * onSuccessCancelReservePlace.
     */
    interface PlaceChoicePresenterView : BaseView {
        fun onSuccessGetTrainInfo()
        fun onFailGetTrainInfo()

        fun onSuccessGetCarriageInfo()
        fun onFailGetCarriageInfo()

        fun onSuccessReservePlace()
        fun onFailReservePlace()

        fun onSuccessCancelReservePlace()
    }
}
