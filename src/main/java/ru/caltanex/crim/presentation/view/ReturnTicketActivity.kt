/*
 * Shows one ticket from a past order and lets the user return it. newInstance puts the order, the
 * reserve id and the return info into an Intent. onCreate reads them back and stores them on the
 * presenter. setupView then picks the ticket whose reserveID matches, and adds a train header and
 * a ticket card to the ticketLayout container. Every view step reads order and reserveId from the
 * presenter, so both must be set before setupView runs. The progress and success methods are the
 * callbacks this activity implements for the presenter's view interface.
 */
package ru.caltanex.crim.presentation.view

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ru.caltanex.crim.DOCS
import ru.caltanex.crim.PRIGS
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.format
import ru.caltanex.crim.formatCost
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.ReturnTicketPresenter

/**
 * Implements the presenter's view interface, so the presenter can drive the progress dialog and
 * report a finished return back to this screen.
 */
class ReturnTicketActivity : BaseActivity(), ReturnTicketPresenter.ReturnTicketPresenterView {

    /**
     * Created non-cancelable in onCreate, so the user cannot dismiss it while a return request is
     * running. showProgress and hideProgress share this one instance.
     */
    lateinit var pd: ProgressDialog
    lateinit var presenter: ReturnTicketPresenter
    lateinit var inflater: LayoutInflater


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return)

        // The presenter is created before the extras are read, because the extras are stored on
        // it.
        presenter = ReturnTicketPresenter(this)
        inflater = LayoutInflater.from(this)
        presenter.order = intent.getParcelableExtra(KEY_ORDER)
        // The !! throws if the Intent has no KEY_ID string; newInstance always puts one.
        presenter.reserveId = intent.getStringExtra(KEY_ID)!!
        presenter.returnInfo = intent.getParcelableExtra(KEY_RETURN)

        pd = ProgressDialog(this)
        pd.setCancelable(false)
        setBackButton(this)
        // Runs last, because setupView reads the presenter fields set just above.
        setupView()
    }

    private fun setupView() {

        // Throws if order or its tickets are null, or if no ticket has the matching reserveID.
        val model = presenter.order!!.tickets!!.first { it.reserveID == presenter.reserveId }
        // 0 for the outbound leg, 1 for the return leg of the selected ticket
        val isBack = if (model.isBackTicket == 1) 1 else 0

        // Inflated without attaching it to a parent; it is added to ticketLayout further down.
        val extendedLayout = inflater.inflate(R.layout.checkdata_header,null,false) as RelativeLayout
        val prig = resources.getDrawable(R.drawable.ic_prig_tr)
        val city = resources.getDrawable(R.drawable.ic_city_tr)
        val comf = resources.getDrawable(R.drawable.ic_comf_tr)
        val bus = resources.getDrawable(R.drawable.ic_bus)

        // Each header field takes the back* values of the order for the return leg and the plain
        // ones otherwise; the same switch repeats for type, name, date and times.
        extendedLayout.findViewById<TextView>(R.id.trainNumber).text = "Поезд №" + (if (isBack == 0) presenter.order!!.trainNumber else presenter.order!!.backTrainNumber)

        // Types 1, 2 and 3 set the icon and PRIGS[0], PRIGS[1] or PRIGS[2]. Any other value leaves
        // the layout's default icon and name unchanged.
        when (if (isBack == 0) presenter.order!!.trainType else presenter.order!!.backTrainType) {
            1 -> {
                extendedLayout.findViewById<ImageView>(R.id.trainType).setImageDrawable(prig)
                extendedLayout.findViewById<TextView>(R.id.trainTypeName).text =
                    PRIGS[0]
            }
            2 -> {
                extendedLayout.findViewById<ImageView>(R.id.trainType).setImageDrawable(city)
                extendedLayout.findViewById<TextView>(R.id.trainTypeName).text = PRIGS[1]
            }
            3 -> {
                extendedLayout.findViewById<ImageView>(R.id.trainType).setImageDrawable(comf)
                extendedLayout.findViewById<TextView>(R.id.trainTypeName).text = PRIGS[2]
            }
        }

        // Uses the whole order's isBack, not this ticket's leg, so a return-leg ticket in a
        // round-trip order also gets the both-ways icon.
        if (presenter.order!!.isBack == 0) {
            extendedLayout.findViewById<ImageView>(R.id.direction).setImageResource(R.drawable.ic_forward)
        } else {
            extendedLayout.findViewById<ImageView>(R.id.direction).setImageResource(R.drawable.ic_both_ways)
        }

        extendedLayout.findViewById<TextView>(R.id.trainName).text =
            if (isBack == 0) presenter.order!!.trainName else presenter.order!!.backTrainName
        // If getFullDateFromString returns null, ?.format yields null, and string concatenation
        // turns that into the text "null".
        extendedLayout.findViewById<TextView>(R.id.trainDate).text =
            "Дата: " + getFullDateFromString(if (isBack == 0) presenter.order!!.trainDep else presenter.order!!.backTrainDep!!)?.format(
                "dd.MM.yyyy"
            )
        // On the return leg the stations swap: departure shows stationToName and arrival shows
        // stationFromName. For an outbound trip A to B, the return card reads departure B and
        // arrival A.
        extendedLayout.findViewById<TextView>(R.id.departure).text =
            (if (isBack == 0) getFullDateFromString(presenter.order!!.trainDep)?.format("HH:mm") + " " + presenter.order!!.stationFromName else getFullDateFromString(presenter.order!!.backTrainDep!!)?.format(
                "HH:mm"
            ) + " " + presenter.order!!.stationToName)
        extendedLayout.findViewById<TextView>(R.id.arrival).text =
            (if (isBack == 0) getFullDateFromString(presenter.order!!.trainArr)?.format("HH:mm") +" "+ presenter.order!!.stationToName else getFullDateFromString(presenter.order!!.backTrainArr!!)?.format(
                "HH:mm"
            ) +" "+ presenter.order!!.stationFromName)


        findViewById<LinearLayout>(R.id.ticketLayout).addView(extendedLayout)


                // Only the single selected ticket gets a card, built from the model found above.
                val ticketLayout = inflater.inflate(R.layout.ticket_info, null, false) as RelativeLayout
                ticketLayout.findViewById<TextView>(R.id.ticketNumber).text = "№${model.reserveID}"
                ticketLayout.findViewById<TextView>(R.id.name)
                    .text = model.lastName + " " + model.firstName + " " + model.middleName
                // DOCS is indexed by documentType; a value outside its range throws.
                ticketLayout.findViewById<TextView>(R.id.textView2).text =
                    DOCS[model.documentType]
                ticketLayout.findViewById<TextView>(R.id.documentTextView).text = model.document
                ticketLayout.findViewById<TextView>(R.id.ticketType).text = model.ticketTypeTxt
                ticketLayout.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.VISIBLE
                ticketLayout.findViewById<TextView>(R.id.ticketCost).text = formatCost(model.cost)


                ticketLayout.findViewById<LinearLayout>(R.id.classLay).visibility = View.VISIBLE
                ticketLayout.findViewById<TextView>(R.id.className).text = model.clas.toString()


                ticketLayout.findViewById<LinearLayout>(R.id.carriageLay).visibility = View.VISIBLE
                ticketLayout.findViewById<TextView>(R.id.carriage).text =
                    model.carriageNumber.toString()

                ticketLayout.findViewById<LinearLayout>(R.id.placeLay).visibility = View.VISIBLE
                ticketLayout.findViewById<TextView>(R.id.place).text =
                    if (model.placeNumber != 0) model.placeNumber.toString() else "Без места"


                // The baggage, pet and bike rows share one pattern. When the count is above zero,
                // the row is shown. The layout's existing label then gets the count in
                // parentheses, but only when the count is above one, followed by the unit cost
                // times the count. For example, baggage 2 with packageCost 150 appends "(2шт.)"
                // and formatCost(300).
                if (model.baggage > 0) {

                    ticketLayout.findViewById<LinearLayout>(R.id.luggageLay).visibility =
                        View.VISIBLE
                    ticketLayout.findViewById<LinearLayout>(R.id.luggageLay)
                        .findViewById<TextView>(R.id.luggage).text =
                        ticketLayout.findViewById<LinearLayout>(R.id.luggageLay)
                            .findViewById<TextView>(R.id.luggage).text.toString() + " " + (if (model.baggage > 1) "(" + model.baggage + "шт.)" else "") + " " + formatCost(
                            model.packageCost.times(
                                model.baggage
                            )
                        )
                }


                // Same pattern for animals, priced with animalCost.
                if (model.animal > 0) {

                    ticketLayout.findViewById<LinearLayout>(R.id.petLay).visibility =
                        View.VISIBLE
                    ticketLayout.findViewById<LinearLayout>(R.id.petLay)
                        .findViewById<TextView>(R.id.pet).text =
                        ticketLayout.findViewById<LinearLayout>(R.id.petLay)
                            .findViewById<TextView>(R.id.pet).text.toString() + " " + (if (model.animal > 1) "(" + model.animal + "шт.)" else "") + " " + formatCost(
                            model.animalCost.times(
                                model.animal
                            )
                        )
                }

                // Same pattern for bikes, priced with bikeCost.
                if (model.bike > 0) {

                    ticketLayout.findViewById<LinearLayout>(R.id.bikeLay).visibility =
                        View.VISIBLE
                    ticketLayout.findViewById<LinearLayout>(R.id.bikeLay)
                        .findViewById<TextView>(R.id.bike).text =
                        ticketLayout.findViewById<LinearLayout>(R.id.bikeLay)
                            .findViewById<TextView>(R.id.bike).text.toString() + " " + (if (model.bike > 1) "(" + model.bike + "шт.)" else "") + " " + formatCost(
                            model.bikeCost.times(
                                model.bike
                            )
                        )
                }

                // The card's usual return button and download row are hidden. The returnLayout is
                // shown instead, and its returnTicket button is what asks the presenter to perform
                // the return.
                ticketLayout.findViewById<Button>(R.id.returnButton).visibility = View.GONE
                ticketLayout.findViewById<LinearLayout>(R.id.downloadLayout).visibility = View.GONE
                ticketLayout.findViewById<LinearLayout>(R.id.returnLayout).visibility = View.VISIBLE
                ticketLayout.findViewById<LinearLayout>(R.id.returnLayout)
                    .findViewById<Button>(R.id.returnTicket).clickWithDebounce {
                    presenter.returnTicket()  }

                // Added after the header, so the card appears below it in ticketLayout.
                findViewById<LinearLayout>(R.id.ticketLayout).addView(ticketLayout)

    }

    companion object {

        const val KEY_ORDER = "order"
        const val KEY_ID = "reserve"
        const val KEY_RETURN = "return"


        /**
         * Starts the activity directly from the given context and returns nothing. Order and
         * returnInfo are read back with getParcelableExtra, and reserveId with getStringExtra.
         */
        fun newInstance(
            context: Context,
            order: HistoryOrderModel,
            reserveId: String,
            returnInfo: ReturnInfoModel
        ) {
            val starter = Intent(context, ReturnTicketActivity::class.java)
            starter.putExtra(KEY_ORDER, order)
            starter.putExtra(KEY_ID, reserveId)
            starter.putExtra(KEY_RETURN, returnInfo)
            context.startActivity(starter)
        }
    }

    /**
     * The presenter is typed for this screen's view interface; the base class takes it as
     * BasePresenter<BaseView>, since that view interface extends BaseView.
     */
    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    override fun showProgress() {
        // Reuses the single non-cancelable dialog created in onCreate.
        showProgressDialog(pd, "Подождите")
    }

    override fun hideProgress() {
        pd.dismiss()
    }

    override fun onSuccessReturnTicket() {

        // The message names the returned ticket through the presenter's reserveId.
        showMessage("Успешно возвращен билет ${presenter.reserveId}")
        // Opens MainActivity with Navigate.HISTORY_FRAGMENT.value as the target.
        MainActivity.newInstance(this, Navigate.HISTORY_FRAGMENT.value)
    }
}
