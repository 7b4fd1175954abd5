/*
 * Binds one timetable row for a train. It builds the departure moment from the selected date plus
 * the hour and minute in dep, then shows the time, name, number and type icon. That departure
 * moment decides whether the buy button is shown and whether clicks do anything. Each click
 * re-checks it against the current time.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.route.TrainModel

class TimeTableHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val routeName = itemView.findViewById<TextView>(R.id.routeName)
    val trainNum = itemView.findViewById<TextView>(R.id.trainNum)
    val depTime = itemView.findViewById<TextView>(R.id.depTime)
    val type = itemView.findViewById<ImageView>(R.id.trainType)
    val cartButton = itemView.findViewById<ImageButton>(R.id.buttonBuy)

    fun bind(route: TrainModel, clickListener: OnTrainClickedListener, selDate: Date) {
        val comfortableIcon = itemView.context.resources.getDrawable(R.drawable.ic_comf_tr)
        val suburbIcon = itemView.context.resources.getDrawable(R.drawable.ic_prig_tr)
        val cityIcon = itemView.context.resources.getDrawable(R.drawable.ic_city_tr)
        val busIcon = itemView.context.resources.getDrawable(R.drawable.ic_bus)

        // A copy is changed because the same selDate instance is shared by every row and the
        // header.
        val date = selDate.clone() as Date
        // dep is read as two hour digits at 0–1 and two minute digits at 3–4. "07:45" gives 7 h 45
        // min. A null dep throws here, and so does one shorter than five characters. Seconds carry
        // over from selDate.
        date.hours = route.dep!!.substring(0..1).toInt()
        date.minutes = route.dep.substring(3..4).toInt()

        depTime.text = route.dep
        routeName.text = route.name
        if (route.num.isNotBlank()) {
            trainNum.text = "\u2116 " + route.num
            trainNum.visibility = View.VISIBLE
        } else {
            trainNum.text = ""
            // INVISIBLE keeps the number's space in the layout, so rows line up with or without a
            // number.
            trainNum.visibility = View.INVISIBLE
        }
        // Types other than 1, 2 and 3 show the bus icon.
        when (route.type.toInt()) {
            1 -> {
                type.setImageDrawable(suburbIcon)
            }
            2 -> {
                type.setImageDrawable(cityIcon)
            }
            TrainModel.TYPE_COMFORT -> {
                type.setImageDrawable(comfortableIcon)
            }
            else -> {
                type.setImageDrawable(busIcon)
            }
        }
        // For a future departure, the cart button shows only when selling is enabled, and is
        // removed from the layout otherwise. For a departure now or past, the button stays hidden
        // but keeps its space.
        if (Date().time < date.time) {
            if (AppPreferences.ppk!!.canSaleTickets == "1") {
                cartButton.visibility = View.VISIBLE
            } else {
                cartButton.visibility = View.GONE
            }
        } else {
            cartButton.visibility = View.INVISIBLE
        }
        // The time check runs again at click time, so a row bound before departure stops
        // responding once that moment has passed.
        cartButton.clickWithDebounce {
            if (Date().time < date.time) {
                clickListener.onButtonClicked(route)
            }
        }
        itemView.clickWithDebounce {
            if (Date().time < date.time) {
                clickListener.onItemClicked(route)
            }
        }
    }
}
