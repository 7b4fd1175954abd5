/*
 * Lets the user pick a train for an order, in one of two modes chosen by the reserve id in the
 * intent. With a non-blank id, the order is loaded through the presenter, and its stations,
 * passengers and train number are copied into the order model. Trains are then requested for today
 * plus a day offset, or for a date the user picks. A train with the same number is chosen
 * automatically, or the user picks one, and the order goes to CheckOrderActivity. With a blank id,
 * the user picks a return date and trains are requested with the stations swapped; the chosen
 * train becomes the return train before PlaceChoiceActivity opens.
 */
package ru.caltanex.crim.presentation.view

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.order.LgotaModel
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.order.PassengerModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.parseDate
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.presenter.TrainListPresenter
import ru.caltanex.crim.presentation.view.adapters.OnTrainClickedListener
import ru.caltanex.crim.presentation.view.adapters.RoutesAdapter
import ru.caltanex.crim.setBackButton

/**
 * Serves as the presenter's view and as the adapter's click listener; the adapter is given
 * presenter.trains and is redrawn with notifyDataSetChanged when the presenter reports a new list.
 */
class TrainListActivity : BaseActivity(), TrainListPresenter.TrainListPresenterView, OnTrainClickedListener {

    lateinit var presenter: TrainListPresenter
    lateinit var routesAdapter: RoutesAdapter
    /**
     * Selects the mode everywhere below: non-blank loads the order with this id and fills its
     * outbound train, blank fills the return train.
     */
    lateinit var reserveId: String
    var orderModel = OrderModel()
    /**
     * Starts at the current time; showDatePicker moves it forward by the sales depth, and
     * onSuccessGetOrderDetail resets it before using it.
     */
    var dateTime = Calendar.getInstance()
    /**
     * Number of days after today to search; a negative value makes the user pick the date instead,
     * and an absent extra reads as 0.
     */
    var day: Int? = null
    var selDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        presenter = TrainListPresenter(this)
        // newInstance always puts this extra, with an empty string as its default, so the !! holds
        // for starts made through it.
        reserveId = intent.getStringExtra(ID_KEY)!!
        day = intent.getIntExtra(DAY_KEY, 0)
        orderModel = intent.getParcelableExtra<OrderModel>(ORDER_KEY)!!
        if (reserveId.isNotBlank()) presenter.getOrderDetail(reserveId, false)
        else showDatePicker()
        setBackButton()
    }

    /**
     * Needs presenter.order and orderModel.date set first. The train built here carries only the
     * number and the two station codes, which is what onSuccessGetTrainList matches the loaded
     * trains against.
     */
    fun setupView() {
        findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView).layoutManager =
            LinearLayoutManager(this)
        routesAdapter = RoutesAdapter(presenter.trains, this, this, orderModel.date!!)
        findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView).adapter =
            routesAdapter
        routesAdapter.notifyDataSetChanged()

        // Email comes from the loaded order, while the phone comes from the stored preferences.
        orderModel.email = presenter.order!!.email
        orderModel.phone = AppPreferences.phone
        orderModel.stationFrom =
            StationModel(presenter.order!!.stationFromName, presenter.order!!.stationFromCode, null, null, null, null, null)
        orderModel.stationTo =
            StationModel(presenter.order!!.stationToName, presenter.order!!.stationToCode, null, null, null, null, null)
        orderModel.train = TrainModel(
            null,
            "",
            presenter.order!!.trainNumber,
            "",
            "",
            "",
            "",
            "",
            null,
            "",
            "",
            presenter.order!!.stationFromCode,
            presenter.order!!.stationToCode,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Runs once the presenter has the order; it fixes the search date, builds the list and copies
     * the ticket holders into passengers.
     */
    override fun onSuccessGetOrderDetail() {
        dateTime = Calendar.getInstance()
        // For a negative day the picker sets the real date later; by then showDatePicker has moved
        // dateTime forward by the sales depth, so orderModel.date holds that shifted date until
        // the user picks.
        if (day!! < 0) showDatePicker()
        else {
            // For example, day 2 on the 30th of a 31-day month gives the 1st of the next month, as
            // Calendar rolls the month over.
            dateTime.add(Calendar.DAY_OF_MONTH, day!!)
            presenter.getTrainList(
                false,
                presenter.order!!.stationFromCode,
                presenter.order!!.stationToCode,
                getTargetDateToString(Date(dateTime.time.time))
            )
        }
        orderModel.date = Date(dateTime.time.time)
        orderModel.withBack = presenter.order!!.isBack
        setupView()

        // Passenger count follows the number of tickets on the loaded order, one passenger per
        // ticket.
        orderModel.passengersCount = presenter.order!!.tickets!!.size
        orderModel.passengers = arrayListOf()
        presenter.order!!.tickets!!.forEach {
            // Without a return trip the three return counts stay at 0.
            if (orderModel.withBack == 0) orderModel.passengers.add(
                PassengerModel(
                    it.lastName,
                    it.firstName,
                    it.middleName,
                    it.ticketType,
                    LgotaModel(it.ticketType, null),
                    it.documentType,
                    "",
                    it.document,
                    it.cost,
                    it.packageCost,
                    it.animalCost,
                    it.bikeCost,
                    it.baggage,
                    it.animal,
                    it.bike,
                    null,
                    0,
                    0,
                    0,
                    orderModel.withBack
                )
            )
            // with a return trip the baggage, animal and bike counts are repeated for the way back
            else orderModel.passengers.add(
                PassengerModel(
                    it.lastName,
                    it.firstName,
                    it.middleName,
                    it.ticketType,
                    LgotaModel(it.ticketType, null),
                    it.documentType,
                    "",
                    it.document,
                    it.cost,
                    it.packageCost,
                    it.animalCost,
                    it.bikeCost,
                    it.baggage,
                    it.animal,
                    it.bike,
                    null,
                    it.baggage,
                    it.animal,
                    it.bike,
                    orderModel.withBack
                )
            )
        }
    }

    /**
     * Called when the presenter has a train list; it tries to find the order's train by number and
     * moves on without a click if it does.
     */
    override fun onSuccessGetTrainList() {
        routesAdapter.notifyDataSetChanged()
        // Only the number is compared, and if several trains share it the first is used.
        val list = presenter.trains.filter {
            it.num == orderModel.train!!.num
        }
        if (list.isNotEmpty()) {
            // Outbound path: the found train replaces the stub from setupView, keeping its fields
            // but the last two, which are null, and this screen is finished after
            // CheckOrderActivity starts.
            if (reserveId.isNotEmpty()) {
                orderModel.train = TrainModel(
                    list.first().o,
                    list.first().id,
                    list.first().num,
                    list.first().name,
                    list.first().type,
                    list.first().subType,
                    list.first().dep,
                    list.first().arr,
                    list.first().isTimeDef,
                    list.first().sc,
                    list.first().ex,
                    list.first().stationFrom,
                    list.first().stationTo,
                    list.first().systemTime,
                    list.first().errorMessage,
                    null,
                    null
                )
                CheckOrderActivity.newInstance(this, orderModel)
                finish()
            } else {
                // Return path: the match is stored as the return train and PlaceChoiceActivity
                // opens, with this screen left open.
                orderModel.backTrain = TrainModel(
                    list.first().o,
                    list.first().id,
                    list.first().num,
                    list.first().name,
                    list.first().type,
                    list.first().subType,
                    list.first().dep,
                    list.first().arr,
                    list.first().isTimeDef,
                    list.first().sc,
                    list.first().ex,
                    list.first().stationFrom,
                    list.first().stationTo,
                    list.first().systemTime,
                    list.first().errorMessage,
                    null,
                    null
                )
                PlaceChoiceActivity.newInstance(this, orderModel)
            }
        } else {
            // When no train has the number, the message asks for another or a return train,
            // depending on the mode, and the user picks from the list.
            showMessage("Выберите ${if (reserveId.isNotBlank()) "другой " else "обратный "}поезд")
        }
        hideProgress()
    }

    /**
     * Opens a date picker starting from dateTime; picking a date sets the order date or return
     * date and requests trains for it.
     */
    private fun showDatePicker() {
        val year = dateTime.get(Calendar.YEAR)
        val month = dateTime.get(Calendar.MONTH)
        val day = dateTime.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            // date is passed as "day-month-year" with a 1-based month
            if (reserveId.isNotBlank()) {
                // For example, month 11 gives 12, while month 0 gives 1, since (0 + 1) % 12 is 1.
                orderModel.date = parseDate("$dayOfMonth-${if (month != 11) ((month + 1) % 12) else 12}-$year")
                // The adapter is rebuilt around the picked date, as it was made with the date
                // shifted by the sales depth below.
                routesAdapter = RoutesAdapter(presenter.trains, this, this, orderModel.date!!)
                findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView)
                    .adapter = routesAdapter
                presenter.getTrainList(
                    false,
                    orderModel.stationFrom!!.id,
                    orderModel.stationTo!!.id,
                    getTargetDateToString(orderModel.date!!)
                )
            } else {
                // Return date: the same conversion, but trains are asked for from stationTo to
                // stationFrom, and the extra true is passed to the presenter.
                orderModel.dateReturn = parseDate("$dayOfMonth-${if (month != 11) ((month + 1) % 12) else 12}-$year")
                // The layout manager is set here because setupView does not run on this path.
                findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView)
                    .layoutManager = LinearLayoutManager(this)
                routesAdapter = RoutesAdapter(presenter.trains, this, this, orderModel.dateReturn!!)
                findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView)
                    .adapter = routesAdapter
                routesAdapter.notifyDataSetChanged()
                presenter.getTrainList(
                    false,
                    orderModel.stationTo!!.id,
                    orderModel.stationFrom!!.id,
                    getTargetDateToString(orderModel.dateReturn!!),
                    true
                )
            }
        }, year, month, day)
        // Earliest selectable date is now; this must be read before the next line moves dateTime.
        dialog.datePicker.minDate = dateTime.timeInMillis
        // For example, a sales depth of 30 makes the last selectable day 30 days after today.
        dateTime.add(Calendar.DAY_OF_MONTH, AppPreferences.ppk!!.depthOfSales.toInt())
        dialog.datePicker.maxDate = dateTime.timeInMillis
        // Cancelling in the outbound mode closes the screen; in the return mode the screen stays
        // with whatever list it shows.
        dialog.setOnCancelListener {
            if (reserveId.isNotBlank()) finish()
        }
        dialog.show()
    }

    override fun showProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    override fun getPresenter(): BasePresenter<BaseView> {
        // The presenter is typed for TrainListPresenterView, which extends BaseView.
        return presenter
    }

    companion object {
        const val ID_KEY = "reserveId"
        const val DAY_KEY = "day"
        const val ORDER_KEY = "Order"

        /**
         * Leaving reserveId empty starts the return-train mode; day 0 searches today, and a
         * negative day asks the user for a date.
         */
        fun newInstance(context: Context, reserveId: String = "", day: Int = 0, order: OrderModel = OrderModel()) {
            val intent = Intent(context, TrainListActivity::class.java)
            intent.putExtra(ID_KEY, reserveId)
            intent.putExtra(DAY_KEY, day)
            intent.putExtra(ORDER_KEY, order)
            context.startActivity(intent)
        }
    }

    /**
     * A click on the row and a click on its button both pick the train the same way.
     */
    override fun onItemClicked(route: TrainModel) {
        onSelectTrain(route)
    }

    override fun onButtonClicked(route: TrainModel) {
        onSelectTrain(route)
    }

    /**
     * Copies the tapped train, with its last two fields null, into train or backTrain by mode and
     * opens the next screen.
     */
    fun onSelectTrain(route: TrainModel) {
        if (reserveId.isNotBlank()) orderModel.train = TrainModel(
            route.o, route.id, route.num, route.name, route.type, route.subType, route.dep, route.arr,
            route.isTimeDef, route.sc, route.ex, route.stationFrom, route.stationTo, route.systemTime,
            route.errorMessage, null, null
        )
        else orderModel.backTrain = TrainModel(
            route.o, route.id, route.num, route.name, route.type, route.subType, route.dep, route.arr,
            route.isTimeDef, route.sc, route.ex, route.stationFrom, route.stationTo, route.systemTime,
            route.errorMessage, null, null
        )
        // Unlike the automatic match in onSuccessGetTrainList, this screen is not finished here.
        if (reserveId.isNotBlank()) CheckOrderActivity.newInstance(this, orderModel)
        else PlaceChoiceActivity.newInstance(this, orderModel)
    }
}
