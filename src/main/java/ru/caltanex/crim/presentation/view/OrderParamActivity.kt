/*
 * Collects the second-stage parameters of an order (end station, passenger and child counts, and
 * return trip) and then passes the same OrderModel on to the next screen. onCreate reads the order
 * from the launching intent and asks OrderParamPresenter for train info. When the presenter
 * reports success through onSuccessGetTrainInfo, the station spinner is filled from
 * presenter.stations. The counters live only in the TextViews and are copied into the order when a
 * navigation button is pressed.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.OrderParamPresenter

class OrderParamActivity: BaseActivity(), OrderParamPresenter.OrderParamPresenterView {
    lateinit var order: OrderModel
    lateinit var presenter: OrderParamPresenter

    companion object {

        const val KEY_ORDER = "Order"

        /**
         * Passes the order as a parcelable extra, and the clear-top flag reuses an existing
         * instance of this activity in the task instead of stacking another.
         */
        fun newInstance(context: Context, order: OrderModel) {
            val intent = Intent(context, OrderParamActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choise_count_passengers)
        this.setBackButton()
        presenter =
            OrderParamPresenter(
                this
            )

        // The !! makes a launch without the KEY_ORDER extra fail here, as do a missing train or
        // date on the next line.
        order = intent.getParcelableExtra(KEY_ORDER)!!
        presenter.getTrainInfo(order.train!!.id, order.date!!.getTargetDateToString())
        setupView()
    }

    override fun onSuccessGetTrainInfo() {

        // Names are listed without the departure station (matched by id), so the user cannot pick
        // the start as the end; stationFrom must be non-null or this throws.
        val adapterStations = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            presenter.stations
                .filter { station -> station.id != order.stationFrom!!.id }
                .map { station -> station.name })

        findViewById<Spinner>(R.id.stationSpinner).adapter = adapterStations
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.stationProgressBar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.stationProgressBar).visibility = View.GONE
    }

    private fun setupView(){
        if (order.needSecondStation) {
            findViewById<LinearLayout>(R.id.laySecondStation).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.stepTickets).setImageDrawable(resources.getDrawable(R.drawable.ic_2_grey))
            findViewById<ImageView>(R.id.stepReturn).setImageDrawable(resources.getDrawable(R.drawable.ic_3_grey))

            // An empty adapter holds the spinner until the station list arrives from the
            // presenter.
            val adapterStations = ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                arrayOf()
            )
            findViewById<Spinner>(R.id.stationSpinner).adapter = adapterStations
        }
        // The child counter is offered only for comfort trains; for other types childCount is
        // never written by this screen.
        if (order.train!!.type.toInt() == TrainModel.TYPE_COMFORT) {
            findViewById<LinearLayout>(R.id.layChildCount).visibility = View.VISIBLE
        }
        // Marks the order as a return trip and reads both counters before opening the train list;
        // the child TextView is read even when its layout is hidden.
        findViewById<Button>(R.id.chooseReturnTrain).clickWithDebounce {
            order.withBack = 1
            order.passengersCount = findViewById<TextView>(R.id.passengersCount).text.toString().toInt()
            order.childCount = findViewById<TextView>(R.id.childCount).text.toString().toInt()
            TrainListActivity.newInstance(this, order = order)
        }

        // The return-train button appears only when "yes" is checked on a comfort train; choosing
        // "no" always hides it.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == findViewById<RadioButton>(R.id.radioYes).id) {
                if (order.train!!.type.toInt() == TrainModel.TYPE_COMFORT) {
                    findViewById<Button>(R.id.chooseReturnTrain).visibility = View.VISIBLE
                }
            } else {
                findViewById<Button>(R.id.chooseReturnTrain).visibility = View.GONE
            }
        }

            findViewById<Button>(R.id.nextInputActivityButton).clickWithDebounce {
                if (order.needSecondStation) {
                    // The selection is mapped back to a station by name, so if two stations share
                    // a name the first one in presenter.stations wins. With nothing selected (for
                    // example, before stations load), no name matches and the press only shows a
                    // message.
                    val selectedStation = presenter.stations.firstOrNull { station ->
                        station.name == findViewById<Spinner>(R.id.stationSpinner).selectedItem
                    }
                    if (selectedStation == null) {
                        showMessage("Выберите конечную станцию")
                        return@clickWithDebounce
                    } else {
                        order.stationTo = selectedStation
                    }
                }
                order.passengersCount = findViewById<TextView>(R.id.passengersCount).text.toString().toInt()
                if (order.train!!.type.toInt() == TrainModel.TYPE_COMFORT) {
                    // On a comfort train with "yes" checked, this button only stores values and
                    // does not navigate; leaving the screen then goes through the
                    // chooseReturnTrain button.
                    if (findViewById<RadioButton>(R.id.radioYes).isChecked) {
                        order.withBack = 1
                        order.childCount = findViewById<TextView>(R.id.childCount).text.toString().toInt()
                    } else {
                        order.withBack = 0
                        order.childCount = findViewById<TextView>(R.id.childCount).text.toString().toInt()
                        PlaceChoiceActivity.newInstance(this, order)
                    }
                } else {
                    if (findViewById<RadioButton>(R.id.radioYes).isChecked) {
                        order.withBack = 1
                    } else {
                        order.withBack = 0
                    }
                    InputPassengersActivity.newInstance(this@OrderParamActivity, order)
                }
            }
    }

    override fun getPresenter(): BasePresenter<BaseView> {
       // This relies on OrderParamPresenter extending BasePresenter.
       return presenter
    }

    override fun onSupportNavigateUp(): Boolean {
        // Goes back first, then returns the default handling's result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // A view tag ending in 1 increments the counter, ending in 0 decrements it
    fun onClickCountTicket(view: View) {
        // Any press resets children to 0, because the child limit below depends on the passenger
        // count. The count is kept in 1..5. For example, with 1 and a tag of 20 (20 % 10 == 0)
        // nothing changes, and with 3 and tag 21 it becomes 4.
        val passengersCount = findViewById<TextView>(R.id.passengersCount).text.toString().toInt()
        findViewById<TextView>(R.id.childCount).text = "0"
        when {
            // These branches must come before the 1..4 range, or a decrement at 1 would reach 0. A
            // value outside 1..5 matches no branch and stays as it is.
            passengersCount == 1 -> {
                if (view.tag.toString().toInt() % 10 == 1) {
                    findViewById<TextView>(R.id.passengersCount).text = (passengersCount + 1).toString()
                }
            }
            passengersCount == 5 -> {
                if (view.tag.toString().toInt() % 10 == 0) {
                    findViewById<TextView>(R.id.passengersCount).text = (passengersCount - 1).toString()
                }
            }
            passengersCount in 1..4 -> {
                // Inside the range, any tag whose last digit is not 1 decrements, not just tags
                // ending in 0.
                if (view.tag.toString().toInt() % 10 == 1) {
                    findViewById<TextView>(R.id.passengersCount).text = (passengersCount + 1).toString()
                } else {
                    findViewById<TextView>(R.id.passengersCount).text = (passengersCount - 1).toString()
                }
            }
        }
    }

    fun onClickCountChild(view: View) {
        // At most two children per passenger: with 3 passengers the limit is 6, so at 6 only a
        // decrement tag has an effect.
        val maxChildCount = findViewById<TextView>(R.id.passengersCount).text.toString().toInt() * 2
        val countChild = findViewById<TextView>(R.id.childCount).text.toString().toInt()
        when {
            countChild == 0 -> {
                if (view.tag.toString().toInt() % 10 == 1) {
                    findViewById<TextView>(R.id.childCount).text = (countChild + 1).toString()
                }
            }
            countChild == maxChildCount -> {
                if (view.tag.toString().toInt() % 10 == 0) {
                    findViewById<TextView>(R.id.childCount).text = (countChild - 1).toString()
                }
            }
            // A count above the limit matches no branch and cannot change. This cannot arise
            // through these handlers, because changing passengers resets children to 0.
            countChild >= 0 && countChild < maxChildCount -> {
                if (view.tag.toString().toInt() % 10 == 1) {
                    findViewById<TextView>(R.id.childCount).text = (countChild + 1).toString()
                } else {
                    findViewById<TextView>(R.id.childCount).text = (countChild - 1).toString()
                }
            }
        }
    }
}
