/*
 * Lets the user pick a carriage and then individual places for one leg of a train trip, reserving
 * and releasing places through the presenter as boxes are ticked. onCreate creates the presenter
 * and dialog, then setupView reads the order from the intent, sets back (whether this screen
 * serves the return leg) and asks for train info. onSuccessGetTrainInfo lists carriages as radio
 * buttons; picking one calls choicePlace, which adds a place panel tagged "place" and requests
 * carriage info, and onSuccessGetCarriageInfo draws the places into a table schema. The
 * passengers' placeModel or placeReturnModel fields hold the shared count of reserved places,
 * which gates further ticks and the Next button.
 */
package ru.caltanex.crim.presentation.view

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.view.children

import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.data.model.order.PassengerModel
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.PlaceChoicePresenter
import ru.caltanex.crim.setBackButton

class PlaceChoiceActivity : BaseActivity(), PlaceChoicePresenter.PlaceChoicePresenterView,
    CompoundButton.OnCheckedChangeListener {
    override fun getPresenter(): BasePresenter<BaseView> = presenter

    /**
     * Builds one radio button per carriage of presenter.train, labelled with class, carriage
     * number and free place count, then hides the loading overlay once all rows are added.
     */
    override fun onSuccessGetTrainInfo() {
        presenter.train!!.carriages!!.forEach {
            val row = inflater.inflate(R.layout.radio_button_template, null) as RadioButton
            row.text = "${it.clas} класс - ${it.num} вагон, свободных мест: ${it.placeCount}"
            val lp = RadioGroup.LayoutParams(this, null)
            lp.setMargins(3, 3, 3, 3)

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT

            row.layoutParams = lp
            classLayout.findViewById<RadioGroup>(R.id.classes).addView(row)
            row.setOnClickListener { view ->
                view as RadioButton

                // Switching carriages is free when no small child travels, or when the picked
                // carriage does not have a place count of exactly 1; otherwise the else branch
                // decides. Example: childCount 1 and placeCount "1" goes to the else branch.
                if (presenter.order!!.childCount==0
                    || (it.placeCount.toInt()!=1 && presenter.order!!.childCount>0)){

                    // Reservations on this leg are cancelled before the old place panel is
                    // dropped, so places held in the previous carriage are released.
                    clearReserve(back)


                    val root = findViewById<LinearLayout>(R.id.root)

                    // Removes every panel tagged "place" by choicePlace, so only the newly chosen
                    // carriage's panel remains.
                    for (child in root.children){
                        if (child.tag == "place"){
                            findViewById<LinearLayout>(R.id.root).removeView(child)
                        }
                    }
                    choicePlace(it.id!!)
                }
                else{
                    // a carriage without seats is not allowed when a small child travels
                    if (presenter.order!!.childCount>0 && it.placeCount.toInt()==1
                        && it.placeTypes?.size==1){
                        view.isChecked = false
                        showMessage("Вы не можете выбирать вагон\n" +
                                " \"Без мест\", так как у вас есть ребенок до 5-ти лет")
                        return@setOnClickListener
                    }
                    // With exactly one place reserved on this leg, a switch is still allowed if
                    // that place is the seatless one, whose placeNum is "0", read from the first
                    // passenger.
                    val placeCount = getCountPlaces(back)
                    if (placeCount==1){
                        // switching is allowed only while the single reserved place is a seatless one
                        val isSeatless = if (back) presenter.order!!.passengers.first().placeReturnModel!!.placeNum=="0"
                                 else presenter.order!!.passengers.first().placeModel!!.placeNum=="0"
                        if (isSeatless){
                            clearReserve(back)


                            val root = findViewById<LinearLayout>(R.id.root)

                            for (child in root.children){
                                if (child.tag == "place"){
                                    findViewById<LinearLayout>(R.id.root).removeView(child)
                                }
                            }
                            choicePlace(it.id!!)
                            return@setOnClickListener
                        }
                    }

                    // Any other case undoes the radio selection and asks the user to remove the
                    // current reservation first.
                    view.isChecked = false
                    showMessage("Пожалуйста снимите бронь")
                }




            }
        }
        classLayout.findViewById<View>(R.id.loadLay).visibility = View.GONE
    }

    /**
     * For every passenger, cancels only the place on the given leg: placeModel when back is false,
     * placeReturnModel when true; passengers without a place on that leg are skipped.
     */
    private fun clearReserve(back: Boolean) {
        presenter.order!!.passengers.forEach {
            if (it.placeModel != null && !back) {
                presenter.cancelReserveN7Place(it.placeModel!!.placeNum!!, false)
            }
            if (it.placeReturnModel != null && back) {
                presenter.cancelReserveN7Place(it.placeReturnModel!!.placeNum!!, true)
            }
        }
    }

    /**
     * placeLayout must already exist here; choicePlace creates it before requesting carriage info.
     */
    override fun onSuccessGetCarriageInfo() {
        setupPlaceLayout()

        placeLayout.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun onSuccessReservePlace() {
        showMessage("Место забронировано")
    }

    override fun onSuccessCancelReservePlace() {
        showMessage("Ваша бронь снята")
    }

    override fun onFailGetTrainInfo() {

    }

    override fun onFailGetCarriageInfo() {

    }

    override fun onFailReservePlace() {

    }

    /**
     * Requires the order extra, since the !! throws without it. A passenger list that is already
     * non-empty on arrival makes back true, so this screen handles the return leg.
     */
    fun setupView() {
        presenter.order =
            intent.getParcelableExtra<OrderModel>(KEY_ORDER)!!
        back = presenter.order!!.passengers.isNotEmpty()
        // A list shorter than passengersCount is rebuilt as that many blank PassengerModels;
        // example: 1 of 3 passengers present gives a cleared list refilled with 3 blanks.
        if (presenter.order!!.passengers.size < presenter.order!!.passengersCount) {
            presenter.order!!.passengers.clear()
            if (presenter.order!!.passengersCount > 0) {
                repeat(presenter.order!!.passengersCount) {
                    presenter.order!!.passengers.add(PassengerModel())
                }
            }
        }





        classLayout= inflater.inflate(
            R.layout.fragment_classes,
            findViewById(R.id.root),
            false
        ) as RelativeLayout
        findViewById<LinearLayout>(R.id.root).addView(classLayout)
        classLayout.findViewById<View>(R.id.loadLay).visibility = View.VISIBLE


        val next = findViewById<Button>(R.id.next)

        next.clickWithDebounce {

            // On the return leg, or when withBack is not 1, Next moves to passenger input and
            // finishes. Otherwise it relaunches this screen with the same order, whose passenger
            // list is now non-empty once passengersCount is above zero, so the new instance sets
            // back to true.
            if (back || presenter.order!!.withBack != 1) {
                InputPassengersActivity.newInstance(this, presenter.order!!)
                finish()
            } else {
                newInstance(this, presenter.order!!)
            }

        }
        // The outbound leg shows train and date; the return leg uses backTrain and dateReturn.
        // Both request train info for the matching train and date.
        if (!back) {
            val image = findViewById<ImageView>(R.id.imageViewTrain)
            image.setImageDrawable(resources.getDrawable(R.drawable.ic_forward1))
            findViewById<TextView>(R.id.trainName).text =
                "№${presenter.order!!.train!!.num}\n${presenter.order!!.train!!.name}"
            findViewById<TextView>(R.id.trainDate).text =
                "${getTargetDateToString(presenter.order!!.date!!)} ${presenter.order!!.train!!.dep}"
            presenter.getTrainInfo(
                presenter.order!!.train!!.id,
                getTargetDateToString(presenter.order!!.date!!)
            )
        } else {
            val image = findViewById<ImageView>(R.id.imageViewTrain)
            image.setImageDrawable(resources.getDrawable(R.drawable.ic_forward2))
            findViewById<TextView>(R.id.trainName).text =
                "№${presenter.order!!.backTrain!!.num}\n${presenter.order!!.backTrain!!.name}"
            findViewById<TextView>(R.id.trainDate).text =
                "${getTargetDateToString(presenter.order!!.dateReturn!!)} ${presenter.order!!.backTrain!!.dep}"
            presenter.getTrainInfo(
                presenter.order!!.backTrain!!.id,
                getTargetDateToString(presenter.order!!.dateReturn!!)
            )
        }


    }

    /**
     * first throws if no carriage has carId; the carriage number found here is kept for
     * reservations and legend lookup.
     */
    private fun choicePlace(carId:String) {

        carriageNum = presenter.train!!.carriages!!.first { it.id == carId }.num!!

        placeLayout = inflater.inflate(
            R.layout.fragment_places,
            findViewById(R.id.root),
            false
        ) as RelativeLayout

        val legendPlaceType1 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType1)
        val legendPlaceType2 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType2)
        val legendPlaceType3 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType3)
        val legendPlaceType4 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType4)
        val legendPlaceType5 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType5)
        val legendPlaceType6 = placeLayout.findViewById<LinearLayout>(R.id.legendPlaceType6)

        // Six legend rows are collected in order so setupPlaceLayout can address them by index 0
        // to 5.
        legendLay = arrayListOf(
            legendPlaceType1, legendPlaceType2, legendPlaceType3,
            legendPlaceType4, legendPlaceType5, legendPlaceType6)

        // The tag lets onSuccessGetTrainInfo find and remove this panel when another carriage is
        // chosen.
        placeLayout.tag = "place"
        findViewById<LinearLayout>(R.id.root).addView(placeLayout)

        // The return leg swaps stationFrom and stationTo, matching the reversed direction.
        if (!back) {
            presenter.getCarriageInfo(
                presenter.order!!.train!!.id, carId, getTargetDateToString(
                    presenter.order!!.date!!
                ), presenter.order!!.stationFrom!!.id,
                presenter.order!!.stationTo!!.id
            )
        } else {
            presenter.getCarriageInfo(
                presenter.order!!.backTrain!!.id, carId, getTargetDateToString(
                    presenter.order!!.dateReturn!!
                ), presenter.order!!.stationTo!!.id,
                presenter.order!!.stationFrom!!.id
            )
        }
    }


    /**
     * Places each seat in a fresh carriage_schema table at row getX and column getY, so the
     * template must have a row at every getX and a CheckBox at every getY. maxRow tracks the
     * highest row used so later rows can be hidden.
     */
    private fun setupPlaceLayout() {
        val places = presenter.carriage!!.places!!

        val blankSchema =
            inflater.inflate(R.layout.carriage_schema, null) as TableLayout

        Log.w("places count: ", places.size.toString())

        var maxRow = 0
        places.forEach { place ->


            maxRow = if (place.getX() > maxRow)
                place.getX()
            else maxRow


            val row = blankSchema.getChildAt(place.getX()) as TableRow


            var placeView: CheckBox = row.getChildAt(place.getY()) as CheckBox
            placeView.visibility = View.VISIBLE

            if (place.isFree()) {

                // Free places of types 2 to 6 replace the template checkbox with a styled one;
                // removing and re-adding at getY keeps the column position.
                if (place.getType() == 2) {
                    row.removeViewAt(place.getY())
                    placeView = inflater.inflate(R.layout.ch_type2, row, false) as CheckBox
                    row.addView(placeView, place.getY())


                }

                if (place.getType() == 3) {
                    row.removeViewAt(place.getY())
                    placeView = inflater.inflate(R.layout.ch_type3, row, false) as CheckBox
                    row.addView(placeView, place.getY())

                }

                if (place.getType() == 4) {
                    row.removeViewAt(place.getY())
                    placeView = inflater.inflate(R.layout.ch_type4, row, false) as CheckBox
                    row.addView(placeView, place.getY())

                }

                if (place.getType() == 5) {
                    row.removeViewAt(place.getY())
                    placeView = inflater.inflate(R.layout.ch_type5, row, false) as CheckBox
                    row.addView(placeView, place.getY())

                }


                if (place.getType() == 6) {
                    row.removeViewAt(place.getY())
                    placeView = inflater.inflate(R.layout.ch_type6, row, false) as CheckBox
                    row.addView(placeView, place.getY())

                }


            }
            // The tag carries realNumber, which onCheckedChanged uses to find this place again.
            // Occupied places stay visible but disabled.
            placeView.text = place.num
            placeView.isEnabled = place.isFree()
            placeView.tag = place.realNumber
            placeView.setOnCheckedChangeListener(this)





            // "б/м" marks a place without a seat number
            if (places.size == 1 && place.name == "б/м") {
                placeLayout.findViewById<TextView>(R.id.labelWithoutPlaces).visibility =
                    View.VISIBLE
                placeView.visibility = View.GONE
                placeLayout.findViewById<ImageView>(R.id.imageView1).visibility = View.GONE
                placeLayout.findViewById<TextView>(R.id.TextView1).visibility = View.GONE


                // A carriage whose only place is seatless has nothing to tick, so that place is
                // reserved at once.
                presenter.reserveN7Place(carriageNum, place.realNumber!!, place.type!!, back)
            } else if (places.size != 1 && place.name == "б/м") {


                placeView.text = place.name

                placeLayout.findViewById<ImageView>(R.id.imageView1).visibility = View.VISIBLE
                placeLayout.findViewById<TextView>(R.id.TextView1).visibility = View.VISIBLE
            }
            placeLayout.findViewById<LinearLayout>(R.id.legend).visibility =
                if (place.name == "б/м") View.GONE
                else View.VISIBLE

        }
        // The final legend visibility is set after the loop: hidden only when the single place has
        // num "0".
        if (places.size == 1 && places.first().num == "0")
            placeLayout.findViewById<LinearLayout>(R.id.legend).visibility =
                View.GONE

        else
            placeLayout.findViewById<LinearLayout>(R.id.legend).visibility =
                View.VISIBLE

        // Legend row i shows the carriage's i-th place type name and a colour picked by type id 2
        // to 6, else the available colour. Example: 3 place types leave rows 0 to 2 visible and
        // rows 3 to 5 gone.
        presenter.train!!.carriages!!.first { it.num == carriageNum }.let {
            for (index in 0..5) {
                if (it.placeTypes!!.size > index) {
                    legendLay[index].visibility = View.VISIBLE
                    (legendLay[index].findViewWithTag<View>("textView")
                            as TextView).text = it.placeTypes!![index].name
                    val placeColor = when (it.placeTypes!![index].id!!.toInt()) {
                        2 -> resources.getColor(R.color.place_type2)
                        3 -> resources.getColor(R.color.place_type3)
                        4 -> resources.getColor(R.color.place_type4)
                        5 -> resources.getColor(R.color.place_type5)
                        6 -> resources.getColor(R.color.place_type6)
                        else -> resources.getColor(R.color.place_available)
                    }
                    legendLay[index].findViewWithTag<View>("view").setBackgroundColor(placeColor)
                } else {
                    legendLay[index].visibility = View.GONE
                }
            }
        }


        // Example: places only in rows 0 to 3 give maxRow 3, so rows 4 and onward are hidden.
        for (i in maxRow + 1 until blankSchema.childCount) {
            blankSchema.getChildAt(i).visibility = View.GONE
        }

        // The old schema is removed first, because a HorizontalScrollView hosts only one direct
        // child.
        placeLayout.findViewById<HorizontalScrollView>(R.id.horizontalScrollView1)
            .removeAllViews()
        placeLayout.findViewById<HorizontalScrollView>(R.id.horizontalScrollView1)
            .addView(blankSchema)
        // scrollToDescendant exists only from API 29, so older devices skip the auto-scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            findViewById<ScrollView>(R.id.scrollView).scrollToDescendant(placeLayout)
    }


    /**
     * The place is found by the box's tag. While fewer places are reserved than passengersCount, a
     * tick reserves and an untick cancels. At the limit, ticks are reverted with a message and
     * unticks still cancel. Example: 2 passengers with 2 places reserved makes a third tick bounce
     * back.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        val place = presenter.carriage!!.places!!.filter { it.realNumber == buttonView!!.tag as String }

        val placeCount = getCountPlaces(back)

        if (placeCount < presenter.order!!.passengersCount) {
            if (isChecked) {
                if (place.isNotEmpty()) {
                    presenter.reserveN7Place(
                        carriageNum, place.first().num!!,
                        place.first().type!!, back
                    )

                }
            } else {
                if (place.isNotEmpty()) {

                    buttonView!!.isChecked=false
                    presenter.cancelReserveN7Place(place.first().num!!, back)
                }

            }
        } else {
            if (isChecked) {

                // The listener is off while the box is unticked, so the untick does not run the
                // cancel branch below for a place that was never reserved.
                buttonView!!.setOnCheckedChangeListener(null)
                buttonView.isChecked=false
                buttonView.setOnCheckedChangeListener(this)

                showMessage("Превышено количество билетов")
            } else {
                buttonView!!.isChecked=false
                if (place.isNotEmpty()) {
                    presenter.cancelReserveN7Place(place.first().num!!, back)
                }
            }
        }





    }

    /**
     * Counts passengers holding a place on the given leg; example: 3 passengers with placeModel
     * set on two gives 2 for the outbound leg.
     */
    private fun getCountPlaces(back: Boolean): Int {
        var countBook = 0
        if (!back) {
            presenter.order!!.passengers.forEach {
                if (it.placeModel != null) {
                    countBook++
                }
            }
        } else {
            presenter.order!!.passengers.forEach {
                if (it.placeReturnModel != null) {
                    countBook++
                }
            }
        }
        return countBook
    }


    override fun showProgress() {

        showProgressDialog(pd, "Подождите")
    }

    /**
     * Also refreshes Next after each presenter call: it is shown only when every passenger has a
     * place on this leg, so 2 of 3 keeps it hidden.
     */
    override fun hideProgress() {
        val placeCount = getCountPlaces(back)
        if (placeCount == presenter.order!!.passengersCount)
            findViewById<Button>(R.id.next).visibility = View.VISIBLE
        else findViewById<Button>(R.id.next).visibility = View.GONE
        pd.hide()
    }

    /**
     * The dialog is dismissed so it does not stay attached while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        pd.dismiss()
    }

    /**
     * These fields are all assigned in onCreate and setupView before any presenter callback can
     * use them.
     */
    lateinit var inflater: LayoutInflater


    lateinit var classLayout: RelativeLayout
    lateinit var legendLay: ArrayList<LinearLayout>
    lateinit var presenter: PlaceChoicePresenter
    lateinit var placeLayout: RelativeLayout
    lateinit var pd: ProgressDialog
    /**
     * false for the outbound leg, true for the return leg; it picks train, date, stations and
     * which passenger place field is read.
     */
    var back = false
    /**
     * Set by choicePlace; passed to reservations and used to find the carriage for the legend.
     */
    var carriageNum=""
    companion object {
        const val KEY_ORDER = "Order"

        /**
         * Starts this activity with the order under KEY_ORDER and FLAG_ACTIVITY_CLEAR_TOP, which
         * is also how the outbound screen reopens itself for the return leg.
         */
        fun newInstance(context: Context, order: OrderModel) {
            val intent = Intent(context, PlaceChoiceActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /**
     * inflater, presenter and pd are created before setupView, because setupView inflates views
     * and triggers presenter calls that may show progress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_choise)
        inflater = LayoutInflater.from(this)
        presenter = PlaceChoicePresenter(this)
        pd = ProgressDialog(this)
        pd.setCancelable(false)
        setBackButton(this)
        setupView()
    }

    /**
     * Releases this leg's reservations before leaving so no place stays held.
     */
    override fun onBackPressed() {
        clearReserve(back)
        super.onBackPressed()
    }


}
