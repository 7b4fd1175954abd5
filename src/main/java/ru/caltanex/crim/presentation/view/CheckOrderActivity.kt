/*
 * Shows a review screen for a ticket order and starts its payment by card redirect, Samsung Pay or
 * an SMS code. The activity receives an OrderModel through its intent, hands it to
 * CheckOrderPresenter, and asks the presenter for prices. The presenter calls back into the view
 * methods below to build ticket rows, show or hide the pay buttons, or show retry and error
 * layouts. Throughout, a blank orderId sends each step to the N6 presenter methods and a non-blank
 * one to the N7 methods. presenter.total is shared state: rendering adds to it, and Samsung Pay
 * amounts are read from it.
 */
package ru.caltanex.crim.presentation.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.gc.materialdesign.views.ButtonRectangle
import com.google.android.material.snackbar.Snackbar
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.SpaySdk
import com.samsung.android.sdk.samsungpay.v2.StatusListener
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager

import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.DOCS
import ru.caltanex.crim.PRIGS
import ru.caltanex.crim.R
import ru.caltanex.crim.canBuy
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.formatCost
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.setBackButton
import ru.caltanex.crim.data.model.order.DiscountModel
import ru.caltanex.crim.data.model.order.OrderModel
import ru.caltanex.crim.presentation.base.BaseActivity
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.presentation.presenter.CheckOrderPresenter

/**
 * Acts as the presenter's view, so each presenter callback (prices, benefit, pay URL, order check,
 * code prompt) lands in an override here on the UI.
 */
class CheckOrderActivity : BaseActivity(), CheckOrderPresenter.CheckOrderPresenterView {

    /**
     * Set in onCreate and reused to inflate every header and passenger row, so it must not be
     * touched before onCreate runs.
     */
    private lateinit var inflater: LayoutInflater

    /**
     * Stays null until samsungPay() creates it; transactionListener reaches it through safe calls,
     * so amount updates that arrive earlier are dropped.
     */
    var paymentManager: PaymentManager? = null

    /**
     * Created in onCreate; the views, listeners and Samsung Pay amounts all read the order,
     * tariffs and total from it.
     */
    lateinit var presenter: CheckOrderPresenter

    /**
     * Holds the 3DS data string last taken from a Samsung Pay credential before it is passed to
     * the presenter.
     */
    private var samsung_data: String = ""

    companion object {
        const val KEY_ORDER = "Order"

        /**
         * Puts the order into the intent under KEY_ORDER; onCreate reads it back with !!, so
         * starting this activity any other way throws on launch.
         */
        fun newInstance(context: Context, order: OrderModel) {
            val intent = Intent(context, CheckOrderActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            context.startActivity(intent)
        }
    }

    /**
     * Receives Samsung Pay transaction callbacks; card and address changes re-send the amount, and
     * success forwards the credential to the presenter.
     */
    private val transactionListener = object : PaymentManager.TransactionInfoListener {
        override fun onAddressUpdated(paymentInfo: PaymentInfo) {
            try {
                Log.w("onAddressUpdated","onAddressUpdated")

                // The amount always comes from presenter.total as it is now, with zero shipping
                // and tax, so item total and total are the same string (e.g. 1250.0 becomes
                // "1250.0").
                val totalPrice: String = presenter.total.toString()

                val amountBuilder = PaymentInfo.Amount.Builder().setCurrencyCode("RUB").setItemTotalPrice(totalPrice).setShippingPrice("0").setTax("0").setTotalPrice(presenter.total.toString()).build()
                paymentManager?.updateAmount(amountBuilder)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }

        // Same amount refresh as onAddressUpdated, run when the user picks another card.
        override fun onCardInfoUpdated(selectedCardInfo: CardInfo) {
            try {
                Log.w("onCardInfoUpdated","onCardInfoUpdated")

                val totalPrice: String = presenter.total.toString()

                val amountBuilder = PaymentInfo.Amount.Builder().setCurrencyCode("RUB").setItemTotalPrice(totalPrice).setShippingPrice("0").setTax("0").setTotalPrice(presenter.total.toString()).build()
                paymentManager?.updateAmount(amountBuilder)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }

        // Parses paymentCredential as JSON and reads the "data" string of its "3DS" object; if
        // either key is missing, the exception is logged and nothing is sent.
        override fun onSuccess(response: PaymentInfo, paymentCredential: String, extraPaymentData: Bundle?) {
            try {
                val jsonObject = JSONObject(paymentCredential)

                samsung_data = jsonObject
                        .getJSONObject("3DS")
                        .getString("data")
                // An existing orderId selects the N7 path, otherwise N6, as in the other payment
                // entry points.
                if (!presenter.order.orderId.isBlank()) {
                    presenter.samsungPayN7(samsung_data)
                } else {
                    presenter.samsungPayN6(samsung_data)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Only logs the error code; the user sees no message.
        override fun onFailure(errorCode: Int, errorData: Bundle) {
            Log.w("epic fail error", "" + errorCode)
        }
    }

    /**
     * Loads the order from the intent, wires the buttons, and requests prices at once; the result
     * arrives in onSuccessGetPriceInfo or onFailGetPriceInfo.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_order)

        inflater = LayoutInflater.from(this)

        setBackButton()

        presenter = CheckOrderPresenter(this, this)

        // The !! makes a missing or wrong extra fail here rather than later in rendering.
        presenter.order = intent.getParcelableExtra<OrderModel>(KEY_ORDER)!!

        findViewById<Button>(R.id.paySamsung).clickWithDebounce {
            samsungPay()
        }

        findViewById<ButtonRectangle>(R.id.closeButton).clickWithDebounce {
            MainActivity.newInstance(this,Navigate.ROUTE_FRAGMENT.value)
        }

        // Needs stationFrom, stationTo, date and train to be set on the order; any null among them
        // throws.
        presenter.getPriceInfo(false, presenter.order.stationFrom!!.id, presenter.order.stationTo!!.id, presenter.order.date!!, presenter.order.train!!.id)

        // Retry hides itself, empties the tariff list so the new response is not mixed with the
        // old one, and repeats the same price request.
        findViewById<View>(R.id.layRepeat).findViewById<Button>(R.id.repeatButton).clickWithDebounce {
            findViewById<View>(R.id.layRepeat).visibility = View.GONE
            presenter.tariffs.clear()
            presenter.getPriceInfo(false, presenter.order.stationFrom!!.id, presenter.order.stationTo!!.id, presenter.order.date!!, presenter.order.train!!.id)
        }

    }

    /**
     * Once errorLay is showing after a failed payment, back goes to the main route screen instead
     * of returning to the previous screen.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.errorLay).visibility != View.VISIBLE) {
            super.onBackPressed()
        } else {
            MainActivity.newInstance(this,Navigate.ROUTE_FRAGMENT.value)
        }
    }

    /**
     * Appends one route header for the outbound leg, or for the return leg when back is true, to
     * ticketsLayout, then sets the pay button action.
     */
    private fun setupView(back: Boolean = false) {
        val header = inflater.inflate(R.layout.checkdata_header, null, false) as RelativeLayout

        val iconTrain = resources.getDrawable(R.drawable.ic_prig_tr)
        val iconBus = resources.getDrawable(R.drawable.ic_city_tr)
        val iconCityBus = resources.getDrawable(R.drawable.ic_comf_tr)
        val bus = resources.getDrawable(R.drawable.ic_bus)

        // For the return leg the back* fields are used and the stations are swapped, so the header
        // reads from stationTo to stationFrom.
        header.findViewById<TextView>(R.id.trainNumber).text = "Поезд №" + (if (!back) presenter.order.train!!.num else presenter.order.backTrain!!.num)

        // Types 1, 2 and 3 select an icon and the matching PRIGS entry; any other value leaves the
        // layout's defaults.
        when ((if (!back) presenter.order.train!!.type else presenter.order.backTrain!!.type).toInt()) {
            1 -> {
                header.findViewById<ImageView>(R.id.trainType).setImageDrawable(iconTrain)
                header.findViewById<TextView>(R.id.trainTypeName).text = PRIGS[0]
            }
            2 -> {
                header.findViewById<ImageView>(R.id.trainType).setImageDrawable(iconBus)
                header.findViewById<TextView>(R.id.trainTypeName).text = PRIGS[1]
            }
            3 -> {
                header.findViewById<ImageView>(R.id.trainType).setImageDrawable(iconCityBus)
                header.findViewById<TextView>(R.id.trainTypeName).text = PRIGS[2]
            }
        }

        // The direction icon depends only on withBack, so both headers of a round trip show the
        // two-way icon.
        if (presenter.order.withBack == 0) {
            header.findViewById<ImageView>(R.id.direction).setImageResource(R.drawable.ic_forward)
        } else {
            header.findViewById<ImageView>(R.id.direction).setImageResource(R.drawable.ic_both_ways)
        }

        header.findViewById<TextView>(R.id.trainName).text = (if (!back) presenter.order.train!!.name else presenter.order.backTrain!!.name)

        header.findViewById<TextView>(R.id.trainDate).text = "Дата: " + (if (!back) presenter.order.date!!.getTargetDateToString() else presenter.order.dateReturn!!.getTargetDateToString())

        header.findViewById<TextView>(R.id.departure).text = (if (!back) presenter.order.train!!.dep else presenter.order.backTrain!!.dep) + " " + (if (!back) presenter.order.stationFrom!!.name else presenter.order.stationTo!!.name)
        header.findViewById<TextView>(R.id.arrival).text = (if (!back) presenter.order.train!!.arr else presenter.order.backTrain!!.arr) + " " + (if (!back) presenter.order.stationTo!!.name else presenter.order.stationFrom!!.name)

        // Adding at childCount puts the header after the rows already added, so the outbound
        // header and rows come before the return ones.
        findViewById<LinearLayout>(R.id.ticketsLayout).addView(header, findViewById<LinearLayout>(R.id.ticketsLayout).childCount)

        // Pays when buying is allowed, otherwise disables the button and shows why
        findViewById<Button>(R.id.payButton).clickWithDebounce {
            // With canBuy false the button is disabled and dimmed to 0.6 alpha, and stays so until
            // it is enabled again elsewhere.
            if (canBuy) {
                // A blank orderId creates and pays through N6, otherwise through N7.
                if (presenter.order.orderId.isBlank()) {
                    presenter.createOrderPayN6()
                } else {
                    presenter.createOrderPayN7()
                }
            } else {
                findViewById<Button>(R.id.payButton).isEnabled = false
                findViewById<Button>(R.id.payButton).alpha = 0.6f
                showMessage(resources.getString(R.string.label_time_to_buy_cancel))
            }
        }
    }


    override fun getPresenter(): BasePresenter<BaseView>? {
        return presenter
    }

    /**
     * Hides the pay button so the order cannot be paid after the presenter reports an invalid
     * benefit.
     */
    override fun onInvalidBenefit() {
        findViewById<Button>(R.id.payButton).visibility = View.GONE
    }

    /**
     * Rebuilds the whole list from presenter.tariffs: one header per tariff, then one row per
     * passenger plus one per child, while adding each ticket's price to presenter.total.
     */
    override fun onSuccessGetPriceInfo() {

        // Clearing first keeps a retried or repeated response from showing the rows twice.
        findViewById<LinearLayout>(R.id.ticketsLayout).removeAllViews()

        // Set when any ticket price is negative; it then hides the total and the pay button and
        // shows a message.
        var tariff_null = false

        if (!presenter.order.orderId.isBlank()) {
            // With an orderId, a round trip needs exactly two tariffs (one per leg); any other
            // count offers retry instead of showing half the order.
            if (presenter.order.withBack == 1 && (presenter.tariffs.size != 2)) {
                findViewById<View>(R.id.layRepeat).visibility = View.VISIBLE
                return
            }
        }

        if (presenter.tariffs.isEmpty()) {
            findViewById<View>(R.id.layRepeat).visibility = View.VISIBLE
            return
        }

        for (tariffModel in presenter.tariffs) {

            // A tariff counts as the return leg only on a round trip whose backTrain id matches
            // the tariff's trainsId; every other tariff is treated as outbound.
            val back: Boolean = presenter.order.withBack == 1 && tariffModel.trainsId == presenter.order.backTrain?.id

            setupView(back)

            loop@for (ticket in presenter.order.passengers) {

                val view = inflater.inflate(R.layout.item_passenger_check, null, false) as RelativeLayout

                // Class, carriage and seat rows appear only with an orderId, and then placeModel
                // (or placeReturnModel for the return leg) must be non-null because of the !!.
                if (!presenter.order.orderId.isBlank()) {

                    view.findViewById<LinearLayout>(R.id.classLay).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.className).text = (if (!back) ticket.placeModel else ticket.placeReturnModel)!!.classType

                    view.findViewById<LinearLayout>(R.id.carriageLay).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.carriage).text = (if (!back) ticket.placeModel else ticket.placeReturnModel)!!.carriageNum

                    view.findViewById<LinearLayout>(R.id.placeLay).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.place).text = (if (!back) ticket.placeModel else ticket.placeReturnModel)!!.placeNum

                }

                // The number is childCount minus one header for the outbound leg, or minus two
                // headers for the return leg; e.g. two outbound passengers fill children 1-2, the
                // return header becomes child 3, and the first return row gets 4+1-2 = 3.
                view.findViewById<TextView>(R.id.ticketNumber).text = "" + ((findViewById<LinearLayout>(R.id.ticketsLayout).childCount + 1) - (if (!back) 1 else 2)) + "-й билет"
                view.findViewById<TextView>(R.id.name).text = "${ticket.lastName} ${ticket.firstName} ${ticket.patronymic}"
                // docType is used as an index into DOCS, so it must lie within that list's range.
                view.findViewById<TextView>(R.id.docTextView).text = "${DOCS[ticket.docType]} ${ticket.docSerial} ${ticket.docNumber}"
                view.findViewById<LinearLayout>(R.id.ticketTypeLay).findViewById<TextView>(R.id.ticketType).text = ticket.lgota!!.name

                if (!back) {
                    // The price table comes from the first tariff for the outbound leg and the
                    // second for the return leg, whatever tariff is being rendered, so a return
                    // leg needs tariffs to hold at least two entries.
                    presenter.total += ticket.getTicketPrice(presenter.tariffs.first().price, back)
                } else {
                    presenter.total += ticket.getTicketPrice(presenter.tariffs[1].price, back)
                }

                // The discount row is shown only for tickets without a seat model and when the
                // tariff's first price has a discountName; one-way orders show the one-way name
                // and cost, round trips the two-way fields.
                if (ticket.placeModel == null) {
                    if ((tariffModel.price.firstOrNull() != null) && (tariffModel.price.first().discountName != null)) {
                        view.findViewById<LinearLayout>(R.id.discountLay).visibility = View.VISIBLE
                        val discount: DiscountModel = if (presenter.order.withBack == 0) {
                            DiscountModel(tariffModel.price.first().discountName!!, formatCost(tariffModel.price.first().discountCost!!.toDouble()))
                        } else {
                            DiscountModel(tariffModel.price.first().discountName2Way!!, formatCost(tariffModel.price.first().discountCost2Way!!.toDouble()))

                        }
                        view.findViewById<LinearLayout>(R.id.discountLay).findViewById<TextView>(R.id.discountPrice).text = "${discount.name} (${discount.cost})"
                    }
                }

                // backTicketPrice must be set for return-leg rows; a negative price marks the
                // ticket as not priced.
                val ticket_price = if (!back) ticket.ticketPrice else ticket.backTicketPrice!!

                if (ticket_price >= 0) {
                    view.findViewById<LinearLayout>(R.id.priceLay).findViewById<TextView>(R.id.basicPrice).text = formatCost(ticket_price)
                } else {
                    tariff_null = true
                    view.findViewById<LinearLayout>(R.id.priceLay).findViewById<TextView>(R.id.basicPrice).text = "Ошибка"
                }

                // Extras are added to the layout's label: a count in parentheses only when more
                // than one, then unit price times count; e.g. luggagePrice 50.0 and hasLuggage 3
                // give "(3шт.)" and formatCost(150.0).
                if ((ticket.hasLuggage > 0) && !back) {
                    view.findViewById<LinearLayout>(R.id.luggageLay).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.luggageLay).findViewById<TextView>(R.id.luggage).text = "${view.findViewById<LinearLayout>(R.id.luggageLay).findViewById<TextView>(R.id.luggage).text} ${if (ticket.hasLuggage > 1) "(${ticket.hasLuggage}шт.)" else ""} ${formatCost(ticket.luggagePrice * ticket.hasLuggage)}"
                }
                if ((ticket.hasPet > 0) && !back) {
                    view.findViewById<LinearLayout>(R.id.petLay).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.petLay).findViewById<TextView>(R.id.pet).text = "${view.findViewById<LinearLayout>(R.id.petLay).findViewById<TextView>(R.id.pet).text} ${if (ticket.hasPet > 1) "(${ticket.hasPet}шт.)" else ""} ${formatCost(ticket.petPrice * ticket.hasPet)}"
                }
                if ((ticket.hasBike > 0) && !back) {
                    view.findViewById<LinearLayout>(R.id.bikeLay).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.bikeLay).findViewById<TextView>(R.id.bike).text = "${view.findViewById<LinearLayout>(R.id.bikeLay).findViewById<TextView>(R.id.bike).text} ${if (ticket.hasBike > 1) "(${ticket.hasBike}шт.)" else ""} ${formatCost(ticket.bikePrice * ticket.hasBike)}"
                }

                // Return-leg extras use the return counts but the same unit prices as the outbound
                // ones.
                if ((ticket.hasLuggageReturn > 0) && back) {
                    view.findViewById<LinearLayout>(R.id.luggageLayReturn).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.luggageLayReturn).findViewById<TextView>(R.id.luggageReturn).text = "${view.findViewById<LinearLayout>(R.id.luggageLayReturn).findViewById<TextView>(R.id.luggageReturn).text} ${if (ticket.hasLuggageReturn > 1) "(${ticket.hasLuggageReturn}шт.)" else ""} ${formatCost(ticket.luggagePrice * ticket.hasLuggageReturn)}"
                }
                if ((ticket.hasPetReturn > 0) && back) {
                    view.findViewById<LinearLayout>(R.id.petLayReturn).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.petLayReturn).findViewById<TextView>(R.id.petReturn).text = "${view.findViewById<LinearLayout>(R.id.petLayReturn).findViewById<TextView>(R.id.petReturn).text} ${if (ticket.hasPetReturn > 1) "(${ticket.hasPetReturn}шт.)" else ""} ${formatCost(ticket.petPrice * ticket.hasPetReturn)}"
                }
                if ((ticket.hasBikeReturn > 0) && back) {
                    view.findViewById<LinearLayout>(R.id.bikeLayReturn).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.bikeLayReturn).findViewById<TextView>(R.id.bikeReturn).text = "${view.findViewById<LinearLayout>(R.id.bikeLayReturn).findViewById<TextView>(R.id.bikeReturn).text} ${if (ticket.hasBikeReturn > 1) "(${ticket.hasBikeReturn}шт.)" else ""} ${formatCost(ticket.bikePrice * ticket.hasBikeReturn)}"
                }

                findViewById<LinearLayout>(R.id.ticketsLayout).addView(view)
                // Each child gets its own row right after the adult, is numbered in the same
                // sequence, uses DOCS[1] as the document type, and shows a zero price that is not
                // added to total.
                if (ticket.childs != null) {

                    for (child in ticket.childs!!) {
                        val viewChild = inflater.inflate(R.layout.item_passenger_check, null, false) as RelativeLayout

                        viewChild.findViewById<TextView>(R.id.ticketNumber).text = "" + ((findViewById<LinearLayout>(R.id.ticketsLayout).childCount + 1) - (if (!back) 1 else 2)) + "-й билет (детский до 5-ти лет)"
                        viewChild.findViewById<TextView>(R.id.name).text = "${child.lastName} ${child.firstName} ${child.patronymic}"
                        viewChild.findViewById<TextView>(R.id.docTextView).text = "${DOCS[1]} ${child.docSerial} ${child.docNumber}"
                        viewChild.findViewById<LinearLayout>(R.id.ticketTypeLay).findViewById<TextView>(R.id.ticketType).text = "Детский до 5-ти лет"
                        viewChild.findViewById<LinearLayout>(R.id.priceLay).findViewById<TextView>(R.id.basicPrice).text = formatCost(0.0)

                        findViewById<LinearLayout>(R.id.ticketsLayout).addView(viewChild)
                    }
                }
            }
        }
        // The total is shown only when every ticket has a valid price, since otherwise
        // presenter.total would leave some tickets out.
        if (tariff_null) {
            findViewById<LinearLayout>(R.id.bottomLayout).findViewById<TextView>(R.id.amountTextView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.bottomLayout).findViewById<TextView>(R.id.amountTextView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottomLayout).findViewById<TextView>(R.id.amountTextView).text = "Общая стоимость: " + formatCost(presenter.total)
        }

        // Samsung Pay is offered only together with the pay button, for a complete and valid total.
        if (!tariff_null) {
            findViewById<Button>(R.id.payButton).visibility = View.VISIBLE
            checkSamsungPay()
        } else {
            findViewById<Button>(R.id.payButton).visibility = View.GONE
            showMessage("В данный момент оформление выбранного заказа не возможно")
        }
    }

    /**
     * Hides the Samsung Pay button when preferences turn it off; otherwise asks the SDK for its
     * status at runtime and shows the button only for status 2.
     */
    private fun checkSamsungPay() {
        // ppk is read with !!, so preferences must be loaded before prices come back.
        if (AppPreferences.ppk!!.samsungPay == "0") {
            findViewById<Button>(R.id.paySamsung).visibility = View.GONE
            return
        }
        try {
            var bundle: Bundle = Bundle();
            bundle.putString(SpaySdk.PARTNER_SERVICE_TYPE, SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            val partnerInfo = PartnerInfo(AppPreferences.ppk!!.samsungPayServiceId, bundle);
            val samsungPay = SamsungPay(this, partnerInfo);
            samsungPay.getSamsungPayStatus(object : StatusListener {
                override fun onSuccess(status: Int, bundle: Bundle) {
                    if (status == 2) {
                        findViewById<Button>(R.id.paySamsung).visibility = View.VISIBLE
                    }
                }
                // On failure the button keeps whatever visibility it already had.
                override fun onFail(errorCode: Int, bundle: Bundle) {
                }
            });
        } catch (e: Exception) {
            findViewById<Button>(R.id.paySamsung).visibility = View.GONE
        }
    }

    /**
     * Starts an in-app Samsung Pay transaction for the current total; the result arrives in
     * transactionListener.
     */
    fun samsungPay() {
        val partnerInfoBundle = Bundle()
        partnerInfoBundle.putString(SpaySdk.PARTNER_SERVICE_TYPE, SpaySdk.ServiceType.INAPP_PAYMENT.toString())
        val partnerInfo = PartnerInfo(AppPreferences.ppk!!.samsungPayServiceId, partnerInfoBundle)
        val samsungPay1 = SamsungPay(this, partnerInfo)

        // This status query only logs the value; the payment below starts whatever it returns.
        samsungPay1.getSamsungPayStatus(object : StatusListener {
            override fun onSuccess(status: Int, bundle: Bundle) {
                Log.w("status", "" + status)
            }

            override fun onFail(errorCode: Int, bundle: Bundle) {
            }
        })

        val cardInfoListener = object : PaymentManager.CardInfoListener {
            override fun onResult(cardResponse: List<CardInfo>) {
                for (i in cardResponse.indices) {
                    when (cardResponse[i].brand) {
                        SpaySdk.Brand.VISA -> {
                        }
                        SpaySdk.Brand.MASTERCARD -> {
                        }
                        SpaySdk.Brand.AMERICANEXPRESS -> {
                        }
                        SpaySdk.Brand.DISCOVER -> {
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onFailure(i: Int, bundle: Bundle) {}
        }

        // Kept in the field so transactionListener can send amount updates to the same manager
        // during the transaction.
        paymentManager = PaymentManager(this, partnerInfo)

        /* start transaction */
        paymentManager?.startInAppPay(makeTransactionDetails(), transactionListener)
    }

    /**
     * Builds the payment request with the 3DS protocol the onSuccess parsing expects, only
     * Mastercard and Visa cards, card-holder name on and no recurring payment.
     */
    private fun makeTransactionDetails(): PaymentInfo {
        val merchantId = "123456"
        val merchantName = "Билеты"
        val orderNumber = "AMZ007MAR"
        val allowedBrands = ArrayList<SpaySdk.Brand>()
        allowedBrands.add(SpaySdk.Brand.MASTERCARD)
        allowedBrands.add(SpaySdk.Brand.VISA)

        // The amount is read from presenter.total at call time, so it covers whatever
        // onSuccessGetPriceInfo has added to it.
        val totalPrice = presenter.total.toString()

        val amountBuilder = PaymentInfo.Amount.Builder().setCurrencyCode("RUB").setItemTotalPrice(totalPrice).setShippingPrice("0.0").setTax("0.0").setTotalPrice(presenter.total.toString()).build()

        return PaymentInfo.Builder().setMerchantId(merchantId).setMerchantName(merchantName).setOrderNumber(orderNumber).setPaymentProtocol(PaymentInfo.PaymentProtocol.PROTOCOL_3DS).setAllowedCardBrands(allowedBrands).setCardHolderNameEnabled(true).setRecurringEnabled(false).setAmount(amountBuilder).build()

    }

    /**
     * A failed price request shows the retry layout, which repeats the request from onCreate.
     */
    override fun onFailGetPriceInfo() {
        findViewById<View>(R.id.layRepeat).visibility = View.VISIBLE
    }

    override fun onFailCheckOrder() {
        hideProgress()
    }

    /**
     * Opens the web payment page at the URL the presenter has just received.
     */
    override fun onSuccessGetPayUrl() {
        WebPaymentActivity.newInstance(this, presenter.url)
    }

    /**
     * Saves the paid order through the presenter, opens the success screen with today's date as
     * text, and closes this screen so back does not return to it.
     */
    override fun onSuccessCheckOrder() {
        val orderModel = presenter.saveOrder()
        SuccessActivity.newInstance(this, orderModel, Date().getTargetDateToString())
        finish()
    }

    /**
     * Asks for the SMS code for benefit passengers and sends it to the N7 or N6 moneyless call,
     * depending on orderId.
     */
    override fun showCodePicker() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(this)

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Льготные пассажиры")
        builder.setMessage("Введите код, отправленный Вам в СМС сообщении")
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_PHONE

        // Only the left padding changes, to 70 pixels, so the input does not sit against the
        // dialog edge; the other sides keep their values.
        input.setPadding(70, input.paddingTop, input.paddingRight, input.paddingBottom)

        input.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        builder.setView(input)

        // The code is sent as typed, with no check for an empty field.
        builder.setPositiveButton("Продолжить") { dialog, _ ->
            val value = input.text.toString()
            if (!presenter.order.orderId.isBlank()) {
                presenter.moneylessN7(value)
            } else {
                presenter.moneylessN6(value)
            }
        }
        builder.setNegativeButton("Отмена") { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Handles only request code 200: success shows progress and asks the presenter to check the
     * order; any other result shows an error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                showProgress()
                if (!presenter.order.orderId.isBlank()) {
                    presenter.checkOrderPn7()
                } else {
                    presenter.checkOrderPn6()
                }

            } else {
                // With an orderId, a failed payment hides the up button and shows errorLay, which
                // onBackPressed then uses to send the user to the main screen.
                if (!presenter.order.orderId.isBlank()) {
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    supportActionBar?.setDisplayShowHomeEnabled(false)

                    findViewById<LinearLayout>(R.id.errorLay).visibility = View.VISIBLE
                }
                showMessage("Ошибка при оплате")
                hideProgress()
            }
        }
        // Calls the base class for every request code, including 200.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hides retry while loading so the two layouts never show together.
     */
    override fun showProgress() {
        findViewById<View>(R.id.layRepeat).visibility = View.GONE
        findViewById<View>(R.id.load_Lay).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.load_Lay).visibility = View.GONE
    }

    /**
     * Shows the message in a long Snackbar on the content view and allows up to five lines of
     * text.
     */
    override fun showMessage(mess: String) {
        val snack = Snackbar.make(window.decorView.findViewById(android.R.id.content), mess, Snackbar.LENGTH_LONG)

        snack.setText(mess)
        val textView = snack.view.findViewById(R.id.snackbar_text) as TextView
        textView.maxLines = 5

        snack.show()
    }

}
