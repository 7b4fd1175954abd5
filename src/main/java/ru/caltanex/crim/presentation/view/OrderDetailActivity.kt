/*
 * Shows one stored rail order, identified by the id passed in the intent, as train headers
 * followed by one card per ticket. The presenter loads the order and calls back.
 * onSuccessGetOrderDetail builds the forward leg, plus the return leg for comfort round trips, and
 * then asks for ticket data. onLoadTicketInfo refreshes the barcode rows and control state of the
 * matching card. Card buttons open a printable page, download and open a PDF blank once storage
 * permission is granted, list barcodes, or request return rules. The reserveId field carries the
 * chosen ticket across the permission request and the later onSuccessLoadPdf callback.
 */
package ru.caltanex.crim.presentation.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.view.get

import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.activity_order_detail.view.*
import kotlinx.android.synthetic.main.checkdata_header.view.*
import kotlinx.android.synthetic.main.ticket_info.view.*

import ru.caltanex.crim.API_V3
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.DOCS
import ru.caltanex.crim.PRIGS
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.history.BarcodeParam
import ru.caltanex.crim.data.model.history.HistoryTicketModel
import ru.caltanex.crim.data.model.order.DiscountModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.format
import ru.caltanex.crim.formatCost
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.OrderDetailPresenter
import ru.caltanex.crim.presentation.presenter.TicketValidation
import ru.caltanex.crim.setBackButton

class OrderDetailActivity : BaseActivity(), OrderDetailPresenter.OrderDetailPresenterView {
    companion object {
        const val KEY_ORDER = "order_id"

        /**
         * Starts the activity instead of returning an Intent; FLAG_ACTIVITY_CLEAR_TOP makes an
         * existing instance in the task come forward with the activities above it cleared.
         */
        fun newInstance(context: Context, orderId: String) {
            Intent(context, OrderDetailActivity::class.java).apply {
                putExtra(KEY_ORDER, orderId)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.also { context.startActivity(it) }
        }
    }

    /**
     * Created in onCreate; presenter.order is only filled once onSuccessGetOrderDetail fires,
     * which is why the view-building code dereferences it with !!.
     */
    lateinit var presenter: OrderDetailPresenter
    private lateinit var inflater: LayoutInflater
    private var barcodeParam: BarcodeParam? = null
    /**
     * Reservation id of the ticket whose PDF blank was last tapped; set before checkPerm so both
     * the permission result and onSuccessLoadPdf open the same ticket.
     */
    private var reserveId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        presenter = OrderDetailPresenter(this)
        // The order id extra is required; starting this screen without it (other than via
        // newInstance) throws here.
        presenter.getOrderDetail(intent.getStringExtra(KEY_ORDER)!!)
        setBackButton()
        // setupView inflates through this field, so it has to be assigned before the presenter
        // reports the order as loaded.
        inflater = LayoutInflater.from(this)
    }

    private fun setupView() {
        // Index 0 places the header above anything already in the layout; ticket cards are
        // appended after it.
        orderLayout.addView(setupTrainHeader(false), 0)
        createRouteView(false)
        // Only comfort-train round trips get a second header and return cards; for other orders,
        // tickets with isBackTicket == 1 are not shown at all.
        if (presenter.order!!.isBack == 1 && presenter.order!!.trainType == TrainModel.TYPE_COMFORT) {
            orderBackLayout.addView(setupTrainHeader(true), 0)
            createRouteView(true)
        }
        // Requested only after every card exists, because onLoadTicketInfo finds cards by their
        // child position.
        presenter.getTickets()
    }

    /**
     * For the return leg the stations swap: departure shows stationToName and arrival
     * stationFromName, with the back times. Type codes 1, 2 and 3 pick an icon and PRIGS[0..2];
     * any other code leaves the layout defaults. The direction icon follows the order's isBack
     * flag, not the leg, so both headers of a round trip show the two-way icon.
     */
    private fun setupTrainHeader(back: Boolean): RelativeLayout {
        val view = inflater.inflate(R.layout.checkdata_header, null, false) as RelativeLayout
        val icPrig =  resources.getDrawable(R.drawable.ic_prig_tr)
        val icCity =  resources.getDrawable(R.drawable.ic_city_tr)
        val icComf = resources.getDrawable(R.drawable.ic_comf_tr)
        val icBus = resources.getDrawable(R.drawable.ic_bus)

        view.trainNumber.text = "Поезд №${if (!back) presenter.order!!.trainNumber else presenter.order!!.backTrainNumber}"
        when (if (!back) presenter.order!!.trainType else presenter.order!!.backTrainType) {
            1 -> {
                view.trainType.setImageDrawable(icPrig)
                view.trainTypeName.text = PRIGS[0]
            }
            2 -> {
                view.trainType.setImageDrawable(icCity)
                view.trainTypeName.text = PRIGS[1]
            }
            3 -> {
                view.trainType.setImageDrawable(icComf)
                view.trainTypeName.text = PRIGS[2]
            }
        }
        if (presenter.order!!.isBack == 0) {
            view.direction.setImageResource(R.drawable.ic_forward)
        } else {
            view.direction.setImageResource(R.drawable.ic_both_ways)
        }
        view.trainName.text = if (!back) presenter.order!!.trainName else presenter.order!!.backTrainName
        val date = if (!back) presenter.order!!.trainDep else presenter.order!!.backTrainDep!!
        view.trainDate.text = "Дата: ${getFullDateFromString(date)?.format("dd.MM.yyyy")}"
        view.departure.text = if (!back) {
            "${getFullDateFromString(presenter.order!!.trainDep)?.format("HH:mm")} ${presenter.order!!.stationFromName}"
        } else "${getFullDateFromString(presenter.order!!.backTrainDep!!)?.format("HH:mm")} ${presenter.order!!.stationToName}"
        view.arrival.text = if (!back) {
            "${getFullDateFromString(presenter.order!!.trainArr)?.format("HH:mm")} ${presenter.order!!.stationToName}"
        } else "${getFullDateFromString(presenter.order!!.backTrainArr!!)?.format("HH:mm")} ${presenter.order!!.stationFromName}"
        return view
    }

    fun createRouteView(back: Boolean) {
        // The leg is chosen by isBackTicket being exactly 0 or 1, so a ticket with any other value
        // lands in neither list.
        val tickets = if (!back) presenter.order!!.tickets!!.filter { it.isBackTicket == 0 } else presenter.order!!.tickets!!.filter { it.isBackTicket == 1 }
        tickets.forEachIndexed { index, ticket ->
            if (index == 0) {
                setupTrainHeader(back)
            }
            val view = inflater.inflate(R.layout.ticket_info, null, false) as RelativeLayout

            view.ticketNumber.text = "№${ticket.reserveID}"
            view.name.text = "${ticket.lastName} ${ticket.firstName} ${ticket.middleName}"
            view.textView2.text = DOCS[ticket.documentType]
            view.documentTextView.text = ticket.document
            view.ticketType.text = ticket.ticketTypeTxt
            view.downloadLayout.visibility = View.VISIBLE
            view.ticketCost.text = ticket.cost.formatCost()

            // A discount row is shown only for classless tickets flagged with isDiscount == 1.
            if (ticket.clas == null && ticket.isDiscount == 1) {
                view.discountLay.visibility = View.VISIBLE
                val discount = DiscountModel(ticket.discountName, ticket.discountCost.formatCost())
                view.discountLay.discountPrice.text = "${discount.name} (${discount.cost})"
            }

            // A seat class means a reserved seat, so class, carriage and place rows are shown;
            // place number 0 is shown as a no-seat text instead of a number.
            if (ticket.clas != null) {
                view.classLay.visibility = View.VISIBLE
                view.className.text = "${ticket.clas}"
                view.carriageLay.visibility = View.VISIBLE
                view.carriage.text = "${ticket.carriageNumber}"
                view.placeLay.visibility = View.VISIBLE
                if (ticket.placeNumber == 0) {
                    view.place.text = "Без места"
                } else {
                    view.place.text = "${ticket.placeNumber}"
                }
            }

            if (ticket.baggage > 0) {
                view.luggageLay.visibility = View.VISIBLE
                // Appends the count and total to the layout's own label: baggage 3 at packageCost
                // 50 gives "(3шт.)" followed by the formatted 150, while a count of 1 omits the
                // parenthesised part.
                view.luggageLay.luggage.text = "${view.luggageLay.luggage.text} ${if (ticket.baggage > 1) "(${ticket.baggage}шт.)" else ""} ${(ticket.packageCost * ticket.baggage).formatCost()}"
            }

            if (ticket.animal > 0) {
                view.petLay.visibility = View.VISIBLE
                view.petLay.pet.text = "${view.petLay.pet.text} ${if (ticket.animal > 1) "(${ticket.animal}шт.)" else ""} ${(ticket.animalCost * ticket.animal).formatCost()}"
            }

            if (ticket.bike > 0) {
                view.bikeLay.visibility = View.VISIBLE
                view.bikeLay.bike.text = "${view.bikeLay.bike.text} ${if (ticket.bike > 1) "(${ticket.bike}шт.)" else ""} ${(ticket.bikeCost * ticket.bike).formatCost()}"
            }

            view.openWebPdfButton.tag = ticketsLayout.childCount
            view.openWebPdfButton.clickWithDebounce {
                // The URL joins the server from the "crim.server" system property (with a built-in
                // default), API_V3, the client key, the reserve id, the sale date parsed from
                // buyDate (the current date if parsing fails) and the order's ppkId.
                webPageOpen(System.getProperty("crim.server", "https://mobile-gate.ticket-service.example/") + API_V3 + "?action=ticket_print&key_client=${AppPreferences.keyClient}" +
                        "&reserveId=${ticket.reserveID}&saleDate=${getTargetDateToString(getFullDateFromString(presenter.order!!.buyDate) ?: Date())}&ppk_id=${presenter.order!!.ppkId}")
            }


            view.btnPdfBlank.tag = ticketsLayout.childCount
            view.btnPdfBlank.text = view.btnPdfBlank.text.toString() + " " + ticket.reserveID
            view.btnPdfBlank.clickWithDebounce {
                // Stored before the permission request so the asynchronous result knows which
                // ticket to open.
                this.reserveId = ticket.reserveID
                checkPerm()
            }

            updateMicroTickets(view, ticket)

            // Return is offered only for tickets not yet returned that have a non-null place
            // number.
            view.returnButton.visibility = if (ticket.isReturn == 0 && ticket.placeNumber != null) View.VISIBLE else View.GONE

            view.returnButton.clickWithDebounce {
                // Micro-ticket indexes are sent comma-joined, e.g. indexes 1 and 2 give "1,2"; a
                // ticket without micro-tickets sends "0".
                val microTickets = if (!ticket.microTickets.isNullOrEmpty()) ticket.microTickets!!.map { it.index }.joinToString(",") else "0"
                presenter.getReturnRulePn7(ticket.reserveID, microTickets)
            }

            // Tickets of this child type lose print, PDF and return buttons, overriding the
            // visibility set above.
            if (ticket.ticketTypeTxt.equals("Детский до 5 лет")) {
                view.openWebPdfButton.visibility = View.GONE
                view.btnPdfBlank.visibility = View.GONE
                view.returnButton.visibility = View.GONE
            }

            // Cards are added in filtered order per leg; onLoadTicketInfo depends on this order to
            // map tickets back to views.
            if (!back)
                orderLayout.ticketsLayout.addView(view)
            else
                orderBackLayout.ticketsBackLayout.addView(view)
        }
    }

    /**
     * Can run more than once per card, at build time and again from onLoadTicketInfo, so it first
     * resets all three barcode rows to defaults (first row visible with a generic label, others
     * hidden, tags holding index and reserve id with an empty route) before overlaying the
     * presenter's barcode params.
     */
    fun updateMicroTickets(ticketView: View, ticket: HistoryTicketModel) {
        val layList = arrayListOf(
            ticketView.layBarcode1,
            ticketView.layBarcode2,
            ticketView.layBarcode3)

        layList.forEachIndexed { index, view ->
            view.tag = BarcodeParam(index.toString(), ticket.reserveID, "")
            if (index == 0){
                view.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.textBarcode).apply { text = "ЗАГРУЗИТЬ ШТРИХ-КОД" }
            } else {
                view.visibility = View.GONE
            }
        }
        // The i-th param replaces row i's tag, makes that row visible and labels it with number i
        // + 1 and its route.
        val listBarcode = presenter.getBarcodeParamForTicket(ticket)

        listBarcode.forEachIndexed{ index, barcodeParam ->
            layList[index].tag = barcodeParam
            layList[index].visibility = View.VISIBLE
            layList[index].findViewById<TextView>(R.id.textBarcode).apply { text = "ЗАГРУЗИТЬ ШТРИХ-КОД ${index + 1}\n${barcodeParam.route}" }
        }

        layList.forEach {
            // The tag is read when the listener is set, so each click uses the param shown at that
            // moment and stores it in barcodeParam before opening the barcode list.
            val barcodeParamTag = it.tag as BarcodeParam
            it.clickWithDebounce {
                barcodeParam = barcodeParamTag
                BarcodeListActivity.newInstance(this, barcodeParamTag.reserveId)
            }
        }

        var controls = arrayListOf<View>(ticketView.btnPdfBlank, ticketView.openWebPdfButton, ticketView.layBarcode1, ticketView.layBarcode2, ticketView.layBarcode3)
        var enabled = false
        // Print, PDF and barcode controls work only when validation is VALID or NO_INTERNET;
        // otherwise they are disabled and dimmed to alpha 0.6. Status is read per call, so the
        // refresh from onLoadTicketInfo picks up a changed status.
        if (presenter.ticketValidation.status == TicketValidation.VALID || presenter.ticketValidation.status == TicketValidation.NO_INTERNET )
            enabled = true
        controls.forEach {
            it.isEnabled = enabled
            it.alpha = when(enabled){
                true -> 1f
                else -> 0.6f
            }
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it.
     */
    internal fun webPageOpen(url: String) {

        val uri = Uri.parse(url)

        startActivity(Intent(Intent.ACTION_VIEW, uri))

    }

    /**
     * Called once the presenter has fetched the blank; viewExternalPdf is re-run for the stored
     * reserveId to open the file.
     */
    override fun onSuccessLoadPdf() {
        viewExternalPdf(reserveId)
    }

    override
    fun onSuccessGetReturnRule() {
        // Passes the presenter's order, reserve id and return info to the return screen;
        // returnInfoModel must be non-null when this fires.
        ReturnTicketActivity.newInstance(this, presenter.order!!, presenter.reserveId, presenter.returnInfoModel!!)
    }

    override
    fun onLoadTicketInfo(ticket: HistoryTicketModel) {
        // Triggers the barcode-model request, then finds the card built for this reservation and
        // refreshes it.
        presenter.getBarcodeModelForTicket(ticket.reserveID)
        // Forward tickets come first after sorting, so back ticket indexes are offset by their count
        presenter.order!!.tickets!!.sortedBy { it.isBackTicket }.forEachIndexed { i, orderTicket ->
            if (ticket.reserveID == orderTicket.reserveID) {
                val view = when(ticket.isBackTicket) {
                    // Example: with 2 forward cards, a back ticket at sorted index 3 maps to
                    // back-layout child 1. sortedBy is stable, so each group keeps the order in
                    // which createRouteView added it.
                    1 -> orderBackLayout.ticketsBackLayout[i - orderLayout.ticketsLayout.childCount]
                    else ->                     orderLayout.ticketsLayout[i]
                }
                // Refreshes with the order's own ticket instance, not the one passed into the
                // callback.
                updateMicroTickets(view, orderTicket)
            }
        }
    }

    override fun onSuccessGetOrderDetail() {
        setupView()
    }

    override fun showProgress() {
        // loadLay is the loading overlay.
        this.loadLay.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        this.loadLay.visibility = View.GONE
    }

    override fun getPresenter(): BasePresenter<BaseView> {
        return presenter
    }

    private fun viewExternalPdf(ticketReserveId: String) {
        // Blanks are cached under the external storage root as mypdf/<reserveId>.pdf. A missing
        // file triggers a download request and returns, leaving onSuccessLoadPdf to call back
        // here.
        val path    = Environment.getExternalStorageDirectory().path + "/mypdf/" + ticketReserveId + ".pdf"
        try {
            Log.w("OrderDetailActivity", "pdf path: $path")
            val file =  File(path)
            if (!file.exists()){
                presenter.getPdfBlank(ticketReserveId, getTargetDateToString(getFullDateFromString(presenter.order!!.buyDate) ?: Date()))
                return
            }
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "ru.caltanex.crim.provider", file)
            } else {
                Uri.fromFile(file)

            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NO_HISTORY keeps the external viewer off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            try {
                startActivity(intent)
            }catch (e: Exception){

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPerm(){
        // requestEachCombined emits one combined result: granted only if both permissions are
        // granted, a rationale case if some denial can still be asked again, and otherwise a
        // permanent denial.
        RxPermissions(this)
            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission->
                when {
                    permission.granted -> { viewExternalPdf(reserveId) }
                    permission.shouldShowRequestPermissionRationale -> showMessage("Недостаточно прав")
                    else -> showNoStoragePermissionSnackbar()
                }
            }
    }

    private fun showNoStoragePermissionSnackbar() {
        // Toast shown when storage permission is permanently denied.
        val text = "Вы запретили приложению автоматически загружать электронные билеты"
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

}
