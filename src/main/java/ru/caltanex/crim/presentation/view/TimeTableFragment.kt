/*
 * Shows a train timetable for a departure station and a day: the user picks a station from an
 * autocomplete list and one of three day selectors, and each complete choice asks
 * TimeTablePresenter for trains. The presenter's results come back through onSuccessGetTimeTable,
 * which rebuilds the list adapter from presenter.trains. startPoint and selDate are the shared
 * search state; every fetch reads them, and they are copied into the OrderModel built when a train
 * row or its button is tapped. onCreateView must run first, since it inflates the layout and
 * creates the presenter that setupView and the other methods use.
 */
package ru.caltanex.crim.presentation.view

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.core.view.children
import androidx.core.view.isVisible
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
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.TimeTablePresenter
import ru.caltanex.crim.presentation.view.adapters.OnTrainClickedListener
import ru.caltanex.crim.presentation.view.adapters.StationAdapter
import ru.caltanex.crim.presentation.view.adapters.TimeTableAdapter

class TimeTableFragment : BaseFragment(), TimeTablePresenter.TimeTablePresenterView,
    OnTrainClickedListener {

    lateinit var fragment: View

    lateinit var presenter: TimeTablePresenter

    lateinit var routesAdapter: TimeTableAdapter
    /**
     * Chosen departure station; null until an autocomplete item is picked, and getTrains is only
     * called by code that has checked or just set it.
     */
    private var startPoint: StationModel? = null
    lateinit var stationAdapter: StationAdapter

    /**
     * Day sent with each timetable request and passed to the adapter and orders; it starts as the
     * current moment, so a station chosen before any day selector is searched for today.
     */
    var selDate = Date()
    /**
     * Scratch calendar for day arithmetic; onDateClick resets it to now before and after use
     * because showDatePicker advances it in place.
     */
    var dateAndTime: Calendar = Calendar.getInstance()
    /**
     * Parses the space-separated year, month and day string built in the date picker callback;
     * shortFormatter renders the picked day on the third selector's label.
     */
    private val formatter = SimpleDateFormat("yyyy MM dd")
    private val shortFormatter: SimpleDateFormat = SimpleDateFormat("dd MMM")
    /**
     * The three day selectors in the order today, tomorrow, picker; each one's index in this list
     * equals the tag set in setupView.
     */
    var dateViews = ArrayList<View>()



        override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragment = inflater.inflate(R.layout.fragment_time_table, container, false)
        // Created before setupView, which reads presenter.stations to fill the station adapter.
        presenter = TimeTablePresenter(fragment.context, this)
        setupView()

        return fragment
    }



    fun setupView() = with(fragment) {

        val recycler = findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView)
        recycler.layoutManager = LinearLayoutManager(context)

        dateViews.add(findViewById<RelativeLayout>(R.id.searchPanel).findViewById<TextView>(R.id.todayTextSelect))
        dateViews.add( findViewById<RelativeLayout>(R.id.searchPanel).findViewById<TextView>(R.id.tomorrowTextSelect))
        dateViews.add( findViewById<RelativeLayout>(R.id.searchPanel).findViewById<TextView>(R.id.afterTomorrowTextSelect))

        findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
            .setOnItemClickListener { parent, _, position, _ ->
                startPoint = parent.adapter.getItem(position) as StationModel
                findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                    .setText(startPoint!!.name)

                // Since startPoint was just assigned, the branch depends only on the field text: a
                // non-blank name fetches trains and drops focus, and a blank one keeps focus in
                // the field.
                if (startPoint != null && !findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText)
                        .text.isBlank()) {
                    getTrains()
                    clearFocus(findViewById<RelativeLayout>(R.id.searchPanel).findViewById(R.id.startPointMultiText))
                }
                else {
                    requestFocus(findViewById<RelativeLayout>(R.id.searchPanel).findViewById(R.id.startPointMultiText))
                }
            }
        stationAdapter = StationAdapter(context, android.R.layout.simple_dropdown_item_1line, presenter.stations)
        findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setAdapter(stationAdapter)

        // Tag each day selector with its index and handle clicks on it
        for (i in 0 until 3) {
            // The tag is what onDateClick and showDatePicker read to tell the selectors apart.
            dateViews[i].tag = i
            dateViews[i].clickWithDebounce { onDateClick(dateViews[i]) }
        }
        // While checked, hides every child of the search panel except datesLayout, so the day
        // selectors stay reachable; unchecking shows them all again.
        findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ToggleButton>(R.id.hideSearchButton).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                for (v in findViewById<RelativeLayout>(R.id.searchPanel).children) {
                    if (v.id != R.id.datesLayout) v.isVisible = false
                }
            } else {
                for (v in findViewById<RelativeLayout>(R.id.searchPanel).children) {
                    if (v.id != R.id.datesLayout) v.isVisible = true
                }
            }
        }
        findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    // The clear button shows only while the field has text; INVISIBLE rather than
                    // GONE keeps its space, so the layout does not shift.
                    findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1).visibility =
                        View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1).visibility =
                        View.INVISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1).clickWithDebounce {
            // Emptying the text also hides the clear button through the watcher above, but
            // startPoint keeps its last value.
            findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).setText("")
            requestFocus(findViewById<RelativeLayout>(R.id.searchPanel).findViewById(R.id.startPointMultiText))
        }

        // Sets the button for text already present when the view is built, since the watcher only
        // reacts to later changes.
        if (findViewById<RelativeLayout>(R.id.searchPanel).findViewById<AutoCompleteTextView>(R.id.startPointMultiText).text.isNotEmpty())
            findViewById<RelativeLayout>(R.id.searchPanel).findViewById<ImageButton>(R.id.clearText1).visibility = View.VISIBLE
    }

    private fun onDateClick(v: View) {

        // A fresh calendar makes offsets count from now; for example, index 1 adds one day to the
        // current moment.
        dateAndTime = Calendar.getInstance()
        val clickedIndex = v.tag as Int
        for (i in 0 until 3) {
            if (clickedIndex == i) {
                // Index 2 leaves selDate unchanged here; it changes only if a day is set in the
                // picker.
                if (clickedIndex == 2) {
                    showDatePicker()
                } else {
                    dateAndTime.add(Calendar.DAY_OF_MONTH, i)
                    selDate = Date(dateAndTime.timeInMillis)
                    // Reset calendar to now
                    dateAndTime = Calendar.getInstance()
                    if (startPoint != null) {
                        getTrains()
                    }
                }
                // Indexes 0, 1 and 2 pick bg_date_selector, bg_date_selector1 and bg_date_selector2
                dateViews[i].setBackgroundResource(dateSelectorBackgrounds[clickedIndex])
            } else {
                // Resource id 0 removes the background from the selectors not clicked, so only one
                // looks selected.
                dateViews[i].setBackgroundResource(0)
            }
        }
        // Undoes the days showDatePicker added to the shared calendar.
        dateAndTime = Calendar.getInstance()
    }

    private fun showDatePicker() {
        // The picker opens two days ahead, which is also the earliest selectable day, since today
        // and tomorrow have their own selectors.
        dateAndTime.add(Calendar.DAY_OF_MONTH, 2)
        val year = dateAndTime.get(Calendar.YEAR)
        val month = dateAndTime.get(Calendar.MONTH)
        val date = dateAndTime.get(Calendar.DAY_OF_MONTH)
        for (v in dateViews) {
            if (v.tag == 2) {
                val dateViewItem = v as TextView
                // The callback turns the zero-based month into 1 to 12: pickedMonth 4 gives "5",
                // and 11 gives "12". The string is parsed back into selDate, and the label shows
                // it as a day and a short month name.
                val datePickerDialog = DatePickerDialog(
                    this.context!!,
                    DatePickerDialog.OnDateSetListener { _, pickedYear, pickedMonth, pickedDay ->
                        val dateString = pickedYear.toString() + " " +
                                (if (pickedMonth != 11) ((pickedMonth + 1) % 12).toString() else "12") + " " + pickedDay.toString()
                        // Number fields in the pattern also accept one-digit month and day values
                        // when parsing.
                        selDate = formatter.parse(dateString)!!
                        dateViewItem.text = shortFormatter.format(selDate)
                        if (startPoint != null) {
                            getTrains()
                        }
                    }, year, month, date
                )
                datePickerDialog.datePicker.minDate = dateAndTime.timeInMillis
                // Advances the calendar by depthOfSales minus two, so the last selectable day is
                // depthOfSales days after today; with depthOfSales 30 the range runs from today
                // plus 2 to today plus 30.
                dateAndTime.add(Calendar.DAY_OF_MONTH, AppPreferences.ppk!!.depthOfSales.toInt() - 2)
                datePickerDialog.datePicker.maxDate = dateAndTime.timeInMillis
                datePickerDialog.show()
                return
            }
        }
        // Reached only if no selector carries tag 2, which happens when setupView has not tagged
        // the list.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Callers check or set startPoint first, because its id is read with a non-null assertion; the
     * legend is swapped for the result list before the request.
     */
    private fun getTrains() {
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<View>(R.id.legendLayout).visibility = View.GONE
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView).visibility = View.VISIBLE
        presenter.getTimeTable(startPoint!!.id,selDate)
    }

    override fun onSuccessGetTimeTable() {

            // A new adapter is built for each result, from the presenter's current train list and
            // the day that was searched.
            routesAdapter  =  TimeTableAdapter(presenter.trains, fragment.context, this, selDate)

           fragment.findViewById<LinearLayout>(R.id.results).findViewById<RecyclerView>(R.id.routesRecyclerView).adapter = routesAdapter

            routesAdapter.notifyDataSetChanged()

    }

    override fun getPresenter(): BasePresenter<BaseView>? {
        return presenter
    }

    override fun showProgress() {
        // Shows the loading layout inside results; hideProgress removes it with GONE, so it takes
        // no space.
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<View>(R.id.load_Lay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        fragment.findViewById<LinearLayout>(R.id.results).findViewById<View>(R.id.load_Lay).visibility = View.GONE
    }

    override fun onItemClicked(route: TrainModel) {
        // The order is prefilled from the current search: the tapped train, selDate and startPoint
        // as the origin, with needSecondStation set; the destination carries only the train's
        // stationTo text, or an empty string when that is null.
        val order = OrderModel().apply {
            needSecondStation = true
            train = route
            date = selDate

            stationFrom = startPoint

            stationTo = StationModel("", route.stationTo?:"")
        }

        // A row tap opens the route details, while onButtonClicked builds the same order and opens
        // OrderParamActivity instead.
        RouteDetailActivity.newInstance(fragment.context, order)
    }

    override fun onButtonClicked(route: TrainModel) {

        val order = OrderModel().apply {
            needSecondStation = true
            train = route
            date = selDate

            stationFrom = startPoint

            stationTo = StationModel("", route.stationTo?:"")
        }

        OrderParamActivity.newInstance(fragment.context, order)
    }
}
