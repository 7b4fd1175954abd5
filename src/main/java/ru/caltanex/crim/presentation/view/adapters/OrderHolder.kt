/*
 * Fills one order-history row from a HistoryOrderModel and wires its buttons to an
 * OnOrderClickListener. bind shows the route, picks a direction icon from isBack and formats the
 * departure and purchase dates. The repeat button toggles a panel of date choices, each of which
 * reports the order id with its own offset, while a tap on the whole row reports the id alone.
 * Every listener is set again on each bind, so a reused holder reports the order it currently
 * shows.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.ButtonRectangle

import java.util.Date

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getFullNameStringFromDate

class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        order: HistoryOrderModel,
        listener: OnOrderClickListener
    ) {
        val stationNames = itemView.findViewById<TextView>(R.id.station1)
        stationNames.text = order.stationFromName + " - " + order.stationToName
        // Only isBack equal to 0 gets the forward icon; any other value, such as 1 or 2, gets the
        // both-ways icon.
        if (order.isBack == 0)
            itemView.findViewById<ImageView>(R.id.directions)
                .setImageResource(R.drawable.ic_forward1)
        else itemView.findViewById<ImageView>(R.id.directions)
            .setImageResource(R.drawable.ic_both_away)
        // getFullDateFromString can yield null here, and Date() then stands in, so an unparsable
        // trainDep shows the current moment instead of a blank field.
        itemView.findViewById<TextView>(R.id.dateArr).text =
            getFullNameStringFromDate(getFullDateFromString(order.trainDep) ?: Date())
        itemView.findViewById<TextView>(R.id.dateBuy).text =
            getFullNameStringFromDate(getFullDateFromString(order.buyDate) ?: Date())

        // The toggle flips only layDate and never layRepeat, and the visibility reset below hides
        // layDate again whenever the holder is rebound.
        itemView.findViewById<ButtonRectangle>(R.id.buttonRepeat).clickWithDebounce {
            if (itemView.findViewById<LinearLayout>(R.id.layDate).visibility == View.VISIBLE)
                itemView.findViewById<LinearLayout>(R.id.layDate).visibility = View.GONE
            else  itemView.findViewById<LinearLayout>(R.id.layDate).visibility = View.VISIBLE
        }
        // Holders are reused, so both branches set both panels on every bind; the date choices
        // start hidden until the repeat button is pressed. Repeat is offered only when a ppk is
        // loaded, matches the order's ppkId, allows sales and the train type is not 3.
        if(AppPreferences.ppk != null && order.ppkId == AppPreferences.ppkId &&
                    AppPreferences.ppk!!.canSaleTickets != "0" && order.trainType != TrainModel.TYPE_COMFORT) {
            itemView.findViewById<LinearLayout>(R.id.layRepeat).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layDate).visibility = View.GONE
        }
        else {
            itemView.findViewById<LinearLayout>(R.id.layRepeat).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.layDate).visibility = View.GONE
        }

        // The second argument tells the date buttons apart: 0 for btnToday, 1 for btnNextDay and
        // -1 for btnDate; what each value means is left to the listener.
        itemView.findViewById<ButtonRectangle>(R.id.btnToday).clickWithDebounce {
            listener.onDateRepeat(order.id, 0)
        }
        itemView.findViewById<ButtonRectangle>(R.id.btnNextDay).clickWithDebounce {
            listener.onDateRepeat(order.id, 1)
        }
        itemView.findViewById<ButtonRectangle>(R.id.btnDate).clickWithDebounce {
            listener.onDateRepeat(order.id, -1)
        }
        // A tap anywhere else on the row passes only order.id, with no date offset.
        itemView.clickWithDebounce {
            listener.onItemClick(order.id)
        }

    }
}
