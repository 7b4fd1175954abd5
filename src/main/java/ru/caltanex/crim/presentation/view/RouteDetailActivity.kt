/*
 * Shows one order's train: a header card with the train number, name, type, price and a buy
 * button, then one row per station of the train, marked by whether it lies on the ordered segment.
 * onCreate hands the order from the intent to the presenter, asks it for prices and for the
 * train's stations, and adds the header card at once. The presenter's callbacks then append
 * station rows (onSuccessGetRouteDetail) and write the price into the header
 * (onSuccessGetPriceInfo). The price code reads the header as the first child of
 * routeDetailLayout, so nothing may be added before it. After onFailGetRouteDetail shows the
 * repeat layout, its button hides that layout and sends both requests again.
 */
package ru.caltanex.crim.presentation.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import kotlinx.android.synthetic.main.activity_route_detail.*
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.PRIGS
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.formatCost
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.route.PriceModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.RouteDetailPresenter

class RouteDetailActivity : BaseActivity(), RouteDetailPresenter.RouteDetailPresenterView {

    /**
     * Set in onCreate. It holds the order, stations and tariffs that this screen reads.
     */
    lateinit var presenter: RouteDetailPresenter

    lateinit var inflater: LayoutInflater

    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    companion object {

        const val KEY_ORDER = "Order"

        /**
         * Starts the screen and returns nothing. With FLAG_ACTIVITY_CLEAR_TOP, an instance already
         * in the task is reused and the activities above it are finished.
         */
        fun newInstance(context: Context, order: OrderModel) {
            val intent = Intent(context, RouteDetailActivity::class.java).apply {
                putExtra(KEY_ORDER, order)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    /** lifecycle **/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)

        presenter = RouteDetailPresenter(this)
        inflater = LayoutInflater.from(this)

        // Must come before the requests below. A missing extra, or an order without a train or
        // date, makes the !! calls throw.
        presenter.order = intent.getParcelableExtra(KEY_ORDER)

        presenter.getPriceInfo()
        presenter.getTrainInfo(presenter.order!!.train!!.id, presenter.order!!.date!!.getTargetDateToString())

        setBackButton()

        // Retry sends the same two requests as onCreate, with the same train id and date.
        layRepeat.findViewById<Button>(R.id.repeatButton).clickWithDebounce {
            layRepeat.visibility = View.GONE
            presenter.getPriceInfo()
            presenter.getTrainInfo(presenter.order!!.train!!.id, presenter.order!!.date!!.getTargetDateToString())
        }

        // Adds the header before any station row, so it stays the first child that
        // onSuccessGetPriceInfo writes into.
        addTrainInfo()
    }

    /**
     * Walks the stations in order with a small state in route. SKIP means before the departure
     * station, WAY means inside the ordered segment, and FINISH means past the arrival station.
     * Checked or red icons mark the segment and gray icons mark the rest. The first row shows dep
     * and later rows show arr. Example, stations A,B,C,D ordered from B to C: A gets a gray start
     * (SKIP), B a top-checked point (WAY), C a bottom-checked point (FINISH, as C is not last) and
     * D a gray end.
     */
    fun setupView() {
        var route = Route.ROUTE_START

        presenter.stations.forEachIndexed { index: Int, stationModel: StationModel ->

            if (index == 0) {
                if (stationModel.id == presenter.order!!.stationFrom!!.id && route != Route.ROUTE_FINISH) {
                    route = Route.ROUTE_WAY
                    addStationInfo(stationModel.name, stationModel.dep!!, R.drawable.checked_route_starting_point)
                } else {
                    route = Route.ROUTE_SKIP
                    addStationInfo(stationModel.name, stationModel.dep!!, R.drawable.route_starting_point_gray)
                }
            } else {
                // Departure is only recognised while still skipping and only when it differs from
                // the arrival station.
                if (stationModel.id == presenter.order!!.stationFrom!!.id && stationModel.id != presenter.order!!.stationTo!!.id && route == Route.ROUTE_SKIP) {
                    route = Route.ROUTE_WAY
                    addStationInfo(stationModel.name, stationModel.arr!!, R.drawable.top_checked_intermediate_point)
                } else {
                    // The arrival station closes the segment only if the departure station has
                    // already been passed.
                    if (stationModel.id == presenter.order!!.stationTo!!.id && route == Route.ROUTE_WAY) {
                        route = Route.ROUTE_FINISH
                        addStationInfo(
                            stationModel.name,
                            stationModel.arr!!,
                            if (index == presenter.stations.size - 1) R.drawable.checked_route_ending_point else R.drawable.bottom_checked_intermediate_point
                        )
                    } else {
                        if (stationModel.id != presenter.order!!.stationTo!!.id && route == Route.ROUTE_WAY) {
                            addStationInfo(stationModel.name, stationModel.arr!!, R.drawable.route_intermediate_point_red)
                        } else {
                            addStationInfo(
                                stationModel.name,
                                stationModel.arr!!,
                                if (index == presenter.stations.size - 1) R.drawable.route_ending_point_gray else R.drawable.route_intermediate_point_gray
                            )
                        }
                    }
                }
            }
        }
    }

    fun addTrainInfo() {
        val trainInfoLayout = inflater.inflate(R.layout.list_train_info_header, null, false) as LinearLayout
        // The header label is replaced unless the stored company's timeType parses to 0. A
        // non-numeric timeType throws NumberFormatException.
        if (!(AppPreferences.ppk != null && AppPreferences.ppk?.timeType != null && Integer.parseInt(AppPreferences.ppk!!.timeType!!) == 0)) {
            trainInfoLayout.findViewById<TextView>(R.id.textView4).text = "Маршрут (время местное)"
        }
        trainInfoLayout.findViewById<TextView>(R.id.number).text = "Поезд №\n${presenter.order!!.train!!.num}"
        trainInfoLayout.findViewById<TextView>(R.id.name).text = "${presenter.order!!.train!!.name}"

        val prig = resources.getDrawable(R.drawable.ic_prig_tr)
        val city = resources.getDrawable(R.drawable.ic_city_tr)
        val comf = resources.getDrawable(R.drawable.ic_comf_tr)
        val bus = resources.getDrawable(R.drawable.ic_bus)

        // Types 1, 2 and 3 set the icon and the matching PRIGS text. Any other number keeps the
        // layout's defaults, and a non-numeric type throws.
        when (Integer.parseInt(presenter.order!!.train!!.type)) {
            1 -> {
                trainInfoLayout.findViewById<ImageView>(R.id.typeIcon).setImageDrawable(prig)
                trainInfoLayout.findViewById<TextView>(R.id.typeDesc).text = PRIGS[0]
            }
            2 -> {
                trainInfoLayout.findViewById<ImageView>(R.id.typeIcon).setImageDrawable(city)
                trainInfoLayout.findViewById<TextView>(R.id.typeDesc).text = PRIGS[1]
            }
            3 -> {
                trainInfoLayout.findViewById<ImageView>(R.id.typeIcon).setImageDrawable(comf)
                trainInfoLayout.findViewById<TextView>(R.id.typeDesc).text = PRIGS[2]
            }
        }


        routeDetailLayout.addView(trainInfoLayout)
        // The buy button shows only when the stored company has canSaleTickets equal to "1". With
        // no company, a message is shown and the button is hidden.
        if (AppPreferences.ppk != null) trainInfoLayout.findViewById<ImageButton>(R.id.buy).visibility = if (AppPreferences.ppk!!.canSaleTickets == "1") View.VISIBLE else View.GONE
        else {
            showMessage("Не найдена пригородная пассажирская компания")
            trainInfoLayout.findViewById<ImageButton>(R.id.buy).visibility = View.GONE
        }
        // Buying opens the order parameters screen with the same order object.
        trainInfoLayout.findViewById<ImageButton>(R.id.buy).clickWithDebounce {
            OrderParamActivity.newInstance(this, presenter.order!!)
        }
    }

    /**
     * Appends one station row after all rows added so far, so the call order sets the display
     * order.
     */
    private fun addStationInfo(name: String, time: String, icon: Int) {
        val pointLay = inflater.inflate(R.layout.route_info_station, null, false) as RelativeLayout

        pointLay.findViewById<TextView>(R.id.labelSt).text = name
        pointLay.findViewById<TextView>(R.id.labelTime).text = time
        pointLay.findViewById<ImageView>(R.id.imgRoute).setImageResource(icon)

        routeDetailLayout.addView(pointLay)
    }

    override fun onSuccessGetRouteDetail() {
        setupView()
    }

    override fun onSuccessGetPriceInfo() {
        // For comfort trains, each price class of the first tariff becomes one line, using only
        // the first cost of that class. A one-character text is taken as the placeholder and
        // overwritten, and longer text is appended to. Example: classes 1 and 2 give two lines, "1
        // класс: …" and "2 класс: …", each ending in a newline.
        if (Integer.parseInt(presenter.order!!.train!!.type) == TrainModel.TYPE_COMFORT) {
            presenter.tariffs.first().price.forEach { priceModel: PriceModel ->
                if (routeDetailLayout.children.first().findViewById<TextView>(R.id.textViewCoastInfo).text.length == 1) {
                    routeDetailLayout.children.first().findViewById<TextView>(R.id.textViewCoastInfo).text =
                        "${priceModel.clas} класс: ${priceModel.cost.first().cost.toDouble().formatCost()}\n"
                } else {
                    routeDetailLayout.children.first().findViewById<TextView>(R.id.textViewCoastInfo).text =
                        "${routeDetailLayout.children.first().findViewById<TextView>(R.id.textViewCoastInfo).text}${priceModel.clas} класс: ${priceModel.cost.first().cost.toDouble().formatCost()}\n"
                }

            }
        } else {
            // For other types, only the first cost of the first price of the first tariff is
            // shown. An empty tariff, price or cost list throws NoSuchElementException.
            routeDetailLayout.children.first().findViewById<TextView>(R.id.textViewCoastInfo).text =
                presenter.tariffs.first().price.first().cost.first().cost.toDouble().formatCost().toString()

        }
    }

    override fun onFailGetRouteDetail() {
        // The repeat layout stays visible until its button is pressed.
        layRepeat.visibility = View.VISIBLE
    }

    /** view **/
    override fun showProgress() {
        loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadLay.visibility = View.GONE
    }
}
