/*
 * Drives the route search screen: the user picks departure and arrival stations in two
 * autocomplete fields and a travel date, and the fragment asks RoutePresenter for trains or
 * tariffs and shows them in one RecyclerView. The presenter answers through the RoutePresenterView
 * callbacks, after which the fragment reads presenter.stations, presenter.trains and
 * presenter.tariffs. startPoint, endPoint and selDate are the shared state that every search and
 * every OrderModel built on a click read. onCreateView builds the presenter, wires the views in
 * setupView and only then restores the last station pair saved in AppPreferences.
 */
package ru.caltanex.crim.presentation.view

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.presentation.base.BaseFragment
import ru.caltanex.crim.presentation.presenter.RoutePresenter
import ru.caltanex.crim.presentation.view.adapters.OnTariffClickedListener
import ru.caltanex.crim.presentation.view.adapters.OnTrainClickedListener
import ru.caltanex.crim.presentation.view.adapters.RoutesAdapter
import ru.caltanex.crim.presentation.view.adapters.StationAdapter
import ru.caltanex.crim.presentation.view.adapters.TariffsAdapter

/**
 * Serves as the presenter's view and as the click listener for both the train and tariff lists, so
 * one instance starts searches and handles the clicks on their results.
 */
class RouteFragment : BaseFragment(), RoutePresenter.RoutePresenterView, OnTrainClickedListener, OnTariffClickedListener {

    //region fields
    var selDate: Date = Date()
    /**
     * Scratch calendar that onDateClick resets to the current moment before and after each use;
     * showDatePicker shifts it forward to compute the picker's bounds.
     */
    var dateAndTime: Calendar = Calendar.getInstance()
    /**
     * Turns the picked year, 1-based month and day, separated by spaces, back into a Date at local
     * midnight.
     */
    private val formatter = SimpleDateFormat("yyyy MM dd")
    /**
     * Day number and short month name in the default locale, written onto the third date button
     * after a pick.
     */
    private val shortFormatter = SimpleDateFormat("dd MMM")
    lateinit var fragment: View
    lateinit var stationAdapter: StationAdapter
    lateinit var tariffsAdapter: TariffsAdapter
    /**
     * Holds the today, tomorrow and picker date buttons in that order; each index doubles as the
     * view's tag, which onDateClick and showDatePicker read.
     */
    var dateViews = ArrayList<View>()
    lateinit var routesAdapter: RoutesAdapter
    lateinit var presenter: RoutePresenter
    lateinit var appPreferences: AppPreferences
    /**
     * Departure station, null until picked from the dropdown, restored from preferences or moved
     * in by the swap button; getTrains and the tariffs menu item read both points with !!.
     */
    private var startPoint: StationModel? = null
    private var endPoint: StationModel? = null

    //endregion
    var trainsNum = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        fragment = inflater.inflate(R.layout.fragment_route, container, false)
        // The presenter is built before setupView because setupView hands presenter.stations to
        // the dropdown adapter.
        presenter = RoutePresenter(fragment.context, this)
        appPreferences = AppPreferences.getInstance(activity!!)!!

        setupView()

        setHasOptionsMenu(true)

        // Runs after setupView so the adapters, item listeners and clear-button watchers already
        // exist; setupView's own selection of today ran while both points were null, so it fetched
        // nothing.
        getRouteState()
        return fragment
    }

    /**
     * Restores the last station pair from the names saved once both fields were filled. Each name
     * is passed to the presenter's station query, and the first entry presenter.stations holds
     * right after that call becomes the station, whose name is written into the field. Trains are
     * fetched only when both ends resolve.
     */
    fun getRouteState() {
        val stationFromName = appPreferences.getData("stationFrom", String) as String
        if (!stationFromName.isBlank()) {
            presenter.getStationsQuery(stationFromName)
            if (presenter.stations.isNotEmpty()) {
                startPoint = presenter.stations.first()
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                    .setText(startPoint!!.name)
            }
        }
        val stationToName = appPreferences.getData("stationTo", String) as String
        presenter.getStationsQuery(stationToName)

        if (stationToName.isNotBlank() && presenter.stations.isNotEmpty()) {
            endPoint = presenter.stations.first()
            fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                .setText(endPoint!!.name)
        }

        if (startPoint != null && endPoint != null) getTrains()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.routes_options, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The trains item reloads and redisplays the train list. The tariffs item asks for prices of
     * every listed train in one request, passing the comma-joined ids in trainsNum, and does
     * nothing until a train list has loaded.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.trains -> {
                if (endPoint != null && startPoint != null) getTrains()
                true
            }
            R.id.tariffs -> {
                if(presenter.trains.isNotEmpty()) presenter.getPriceInfo(false, startPoint!!.id, endPoint!!.id, selDate, trainsNum)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both fields share stationAdapter, so the picked item is cast to StationModel and stored in
     * the point this field owns, and its name then replaces the typed text.
     */
    private fun setupAutoCompleteTextView(startPointFocus: Boolean) {
        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<AutoCompleteTextView>(
                if (startPointFocus) R.id.startPointMultiText else R.id.endPointMultiText
            )
            .setOnItemClickListener { parent, _, position, _ ->
                if (startPointFocus) startPoint =
                    parent.adapter.getItem(position) as StationModel else endPoint =
                    parent.adapter.getItem(position) as StationModel

                if (startPointFocus) {
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                        .findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                        .setText(startPoint!!.name)
                } else {
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                        .findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                        .setText(endPoint!!.name)
                }

                // Searches only when the other point is set and its field still shows text;
                // clearing a field's text leaves its point set, so the text check is what tells an
                // emptied field apart. Otherwise focus moves to the other field so the user fills
                // it next.
                if (
                    (startPointFocus && endPoint != null || !startPointFocus && startPoint != null)
                    && (if (startPointFocus)
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text
                    else
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text).isNotBlank()
                ) {
                    // These names are what getRouteState reads back on the next start of the
                    // screen.
                    appPreferences.saveData("stationFrom", startPoint!!.name)
                    appPreferences.saveData("stationTo", endPoint!!.name)

                    getTrains()
                    clearFocus(
                        if (startPointFocus) fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                        else fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                    )
                } else {
                    if (!startPointFocus)
                        requestFocus(
                            fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                                .findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                        )
                    else
                        requestFocus(
                            fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                                .findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                        )
                }
            }
    }

    private fun setupView() {
        fragment.findViewById<LinearLayout>(R.id.results)
            .findViewById<RecyclerView>(R.id.routesRecyclerView).layoutManager =
            LinearLayoutManager(fragment.context)
        // Added in the order today, tomorrow, after tomorrow; the tags assigned below and
        // onDateClick's tag numbers depend on this order.
        dateViews.add(
            fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                .findViewById(R.id.todayTextSelect)
        )
        dateViews.add(
            fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                .findViewById(R.id.tomorrowTextSelect)
        )
        dateViews.add(
            fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                .findViewById(R.id.afterTomorrowTextSelect)
        )
        // The adapter is given the presenter's stations list, so both dropdowns show what the
        // presenter puts into that list.
        val stations = presenter.stations
        stationAdapter = StationAdapter(
            fragment.context,
            android.R.layout.simple_dropdown_item_1line,
            stations
        )
        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setAdapter(stationAdapter)
        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setAdapter(stationAdapter)

        setupAutoCompleteTextView(true)
        setupAutoCompleteTextView(false)

        // Tag equals index, so onDateClick can tell which of the three buttons was pressed.
        for (count in 0..2) {
            dateViews[count].tag = count
            dateViews[count].clickWithDebounce { onDateClick(dateViews[count]) }
        }

        // Selects today by default: selDate is set to now and the first button is highlighted.
        onDateClick(dateViews[0])

        // When checked, the panel collapses to the date row by hiding every other child; when
        // unchecked, all children are shown again.
        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<ToggleButton>(R.id.hideSearchButton)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel).children
                        .forEach { view -> if (view.id != R.id.datesLayout) view.visibility = View.GONE }
                } else {
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel).children
                        .forEach { view -> if (view.id != R.id.datesLayout) view.visibility = View.VISIBLE }
                }
            }

        // Shows the clear button only while the field has text; INVISIBLE keeps the button's space
        // so the field does not shift.
        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(result: Editable?) {
                    if (result!!.isEmpty()) {
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<ImageButton>(R.id.clearText1).visibility =
                            View.INVISIBLE
                    } else {
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<ImageButton>(R.id.clearText1).visibility = View.VISIBLE
                    }
                }
            })

        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
            .findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(result: Editable?) {
                    if (result!!.isEmpty()) {
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<ImageButton>(R.id.clearText2).visibility = View.INVISIBLE
                    } else {
                        fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                            .findViewById<ImageButton>(R.id.clearText2).visibility = View.VISIBLE
                    }
                }

            })

        // Clearing empties the text but leaves startPoint unchanged; the focus request lets the
        // user retype at once.
        fragment.findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1)
            .clickWithDebounce {
                fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                    .findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setText("")
                requestFocus(
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                        .findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                )
            }

        fragment.findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText2)
            .clickWithDebounce {
                fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                    .findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText("")
                requestFocus(
                    fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                        .findViewById<AutoCompleteTextView>(R.id.endPointMultiText)
                )
            }

        // Matches clear-button visibility to text already in the fields, since the watchers fire
        // only on later changes.
        if (fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                .findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.isNotEmpty()
        ) {
            fragment.findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1)
                .visibility = View.VISIBLE
        }

        if (fragment.findViewById<RelativeLayout>(R.id.searchPanel)
                .findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.isNotEmpty()
        ) {
            fragment.findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText2)
                .visibility = View.VISIBLE
        }

        // Swaps the two sides. With both points set, the start text is copied to a String before
        // being overwritten, the points are exchanged and trains reloaded. With only one set, that
        // point and its text move to the other side, the emptied field takes focus and no search
        // runs.
        fragment.findViewById<ImageButton>(R.id.switchStations).clickWithDebounce {
            if (startPoint != null && endPoint != null) {
                val oldStartPoint = startPoint
                val oldStartText =
                    fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.toString()
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text =
                    fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text
                startPoint = endPoint
                fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).setText(oldStartText)
                endPoint = oldStartPoint
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).clearFocus()
                fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).clearFocus()
                getTrains()
            } else if (startPoint == null && endPoint != null) {
                startPoint = endPoint
                endPoint = null
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text =
                    fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text
                fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text.clear()
                fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).requestFocus()
            } else if (startPoint != null && endPoint == null) {
                endPoint = startPoint
                startPoint = null
                fragment.findViewById<AutoCompleteTextView>(R.id.endPointMultiText).text =
                    fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.clear()
                fragment.findViewById<AutoCompleteTextView>(R.id.startPointMultiText).requestFocus()
            }
        }
    }

    /**
     * Tag 0 selects today and tag 1 tomorrow: a fresh calendar is moved by the tag, so tag 1 adds
     * one day to now, and selDate takes that instant. Tag 2 opens the picker instead and leaves
     * selDate unchanged until a date is set. The pressed button gets its highlight and the others
     * lose theirs.
     */
    private fun onDateClick(v: View) {
        dateAndTime = Calendar.getInstance()
        val tag = v.tag as Int
        for (count in 0..2) {
            if (tag == count) {
                if (tag == 2) {
                    showDatePicker()
                } else {
                    dateAndTime.add(Calendar.DATE, count)
                    selDate = Date().apply { time = dateAndTime.timeInMillis }
                    dateAndTime = Calendar.getInstance()
                    if (startPoint != null && endPoint != null) getTrains()
                }
                // Tags 0, 1 and 2 pick bg_date_selector, bg_date_selector1 and bg_date_selector2.
                dateViews[count].setBackgroundResource(dateSelectorBackgrounds[tag])
            } else {
                dateViews[count].setBackgroundResource(0)
            }
        }
        // Resets the calendar after showDatePicker shifted it to compute the picker bounds.
        dateAndTime = Calendar.getInstance()
    }

    /**
     * Expects dateAndTime to hold now, as onDateClick leaves it. Adding 2 days gives the dialog's
     * initial date and its minimum; adding depthOfSales minus 2 more makes the maximum now plus
     * depthOfSales days. With depthOfSales 30, the range runs from two to thirty days ahead. Both
     * bounds are set before show(), so onDateClick's reset afterwards does not move them.
     */
    private fun showDatePicker() {
        dateAndTime.add(Calendar.DATE, 2)
        val year = dateAndTime.get(Calendar.YEAR)
        val monthOfYear = dateAndTime.get(Calendar.MONTH)
        val dayOfMonth = dateAndTime.get(Calendar.DATE)
        (dateViews.first { it.tag == 2 } as TextView).apply {
            // The lambda's parameters shadow the outer year, month and day. DatePicker months are
            // zero-based, so the string gets the month plus one: 0 becomes 1 and 11 is written as
            // 12.
            val dateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    selDate = formatter.parse(
                        "$year ${if (monthOfYear != 11) (monthOfYear + 1) % 12 else 12} $dayOfMonth"
                    )
                    // Writes the chosen day onto the third date button, the TextView this apply
                    // block targets.
                    this.text = shortFormatter.format(selDate)
                    if (startPoint != null && endPoint != null) getTrains()
                }
            DatePickerDialog(
                this@RouteFragment.context!!,
                dateSetListener,
                year,
                monthOfYear,
                dayOfMonth
            ).apply {
                datePicker.minDate = dateAndTime.timeInMillis
                dateAndTime.add(Calendar.DATE, AppPreferences.ppk!!.depthOfSales.toInt() - 2)
                datePicker.maxDate = dateAndTime.timeInMillis
                show()
            }
        }
    }

    /**
     * Callers check both points first, as their ids are read with !!. The legend is hidden and the
     * list shown before the request; the list gets new content only in onSuccessGetTrainList.
     */
    private fun getTrains() {
        fragment.findViewById<LinearLayout>(R.id.results)
            .findViewById<View>(R.id.legendLayout).visibility = View.GONE
        fragment.findViewById<LinearLayout>(R.id.results)
            .findViewById<RecyclerView>(R.id.routesRecyclerView).visibility = View.VISIBLE

        presenter.getTrainList(false, startPoint!!.id, endPoint!!.id, selDate)
    }

    //region Presenter Implementation
    override fun onSuccessGetTrainList() {
        // A new RoutesAdapter replaces whatever the list showed, a tariffs adapter included, and
        // is bound to the date that was searched.
        routesAdapter = RoutesAdapter(
            presenter.trains, fragment.context,
            this, selDate
        )
        fragment.findViewById<LinearLayout>(R.id.results)
            .findViewById<RecyclerView>(R.id.routesRecyclerView).adapter = routesAdapter
        routesAdapter.notifyDataSetChanged()

        // Rebuilds the comma-separated ids for the tariffs request: trains with ids 12 and 34 give
        // "12,34", and an empty train list gives an empty string.
        trainsNum = ""
        presenter.trains.forEach { trainsNum = if (trainsNum.isNotBlank()) "$trainsNum,${it.id}" else it.id }
    }

    override fun onSuccessGetPriceInfo() {
        // The same RecyclerView switches to tariffs; the trains menu item switches it back by
        // searching again.
        tariffsAdapter = TariffsAdapter(
            presenter.tariffs, presenter.trains, fragment.context,
            this, selDate
        )
        fragment.findViewById<LinearLayout>(R.id.results)
            .findViewById<RecyclerView>(R.id.routesRecyclerView).adapter = tariffsAdapter
        tariffsAdapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        // Called by the presenter; only toggles load_Lay and leaves the list as it is.
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<View>(R.id.load_Lay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<View>(R.id.load_Lay).visibility = View.GONE
    }

    //endregion

    override fun onItemClicked(route: TrainModel) {
        // Packs the chosen train with selDate and both points as they stand at click time, then
        // opens the detail screen for that order.
        val order = OrderModel()

        order.train = route
        order.date = selDate
        order.stationFrom = startPoint
        order.stationTo = endPoint

        RouteDetailActivity.newInstance(fragment.context, order)
    }

    override fun onButtonClicked(route: TrainModel) {
        // Builds the same order as a row tap, but the button leads to OrderParamActivity instead
        // of the detail screen.
        val order = OrderModel()

        order.train = route
        order.date = selDate
        order.stationFrom = startPoint
        order.stationTo = endPoint

        OrderParamActivity.newInstance(
            fragment.context,
            order
        )
    }

    override fun onClickTariff(route: TrainModel) {
        // A tariff row opens the same detail screen as a tap on a train row, with an order built
        // the same way.
        val order = OrderModel()

        order.train = route
        order.date = selDate
        order.stationFrom = startPoint
        order.stationTo = endPoint

        RouteDetailActivity.newInstance(fragment.context, order)
    }
}
