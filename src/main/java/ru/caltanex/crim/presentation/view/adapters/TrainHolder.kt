/*
 * Fills one RecyclerView row with a train route. It parses the "HH:mm" departure and arrival
 * strings onto the selected date, then derives a same-day countdown and a trip duration. It picks
 * an icon by route type, shows the cart button only when the stored ppk allows ticket sales, and
 * forwards item and cart clicks to the listener.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.graphics.drawable.Drawable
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
import ru.caltanex.crim.format

class TrainHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    val stationStart = itemView.findViewById<TextView>(R.id.stationStart)
    val trainNum = itemView.findViewById<TextView>(R.id.trainNum)
    val depTime = itemView.findViewById<TextView>(R.id.depTime)
    val arrTime = itemView.findViewById<TextView>(R.id.arrTime)
    val leftTime = itemView.findViewById<TextView>(R.id.timeLeft)
    val stationEnd = itemView.findViewById<TextView>(R.id.stationFinish)
    val duration = itemView.findViewById<TextView>(R.id.duration)
    val type = itemView.findViewById<ImageView>(R.id.type)
    val cartButton = itemView.findViewById<ImageButton>(R.id.buy)

    fun bind(route: TrainModel, clickListener: OnTrainClickedListener, selDate: Date) {
        val comfortableIcon: Drawable =
            itemView.context.resources.getDrawable(R.drawable.ic_comf_tr)
        val suburbIcon: Drawable = itemView.context.resources.getDrawable(R.drawable.ic_prig_tr)
        val cityIcon: Drawable = itemView.context.resources.getDrawable(R.drawable.ic_city_tr)
        val busIcon: Drawable = itemView.context.resources.getDrawable(R.drawable.ic_bus)
        // The clone keeps selDate's day and leaves the caller's Date unchanged; hours come from
        // characters 0-1 and minutes from 3-4, so "07:45" gives 7 h 45 min, and dep must be
        // non-null with at least five characters.
        val departureTime = selDate.clone() as Date
        departureTime.hours = route.dep!!.substring(0, 2).toInt()
        departureTime.minutes = route.dep.substring(3, 5).toInt()
        val arrivalTime = selDate.clone() as Date
        arrivalTime.hours = route.arr!!.substring(0, 2).toInt()
        arrivalTime.minutes = route.arr.substring(3, 5).toInt()
        // The countdown shows only when departure is later today.
        if (departureTime.format() == Date().format() && departureTime.time > Date().time) {
            leftTime.visibility = View.VISIBLE
            // Example: departure at 14:30 seen at 12:05 gives 8,700,000 ms, so 2 h and 145 − 120 =
            // 25 min.
            val hoursLeft = (departureTime.time - Date().time) / 3600000
            val minutesLeft = (departureTime.time - Date().time) / 60000 - 60 * hoursLeft
            leftTime.text = "Через $hoursLeft ч. $minutesLeft мин."
        } else {
            leftTime.visibility = View.INVISIBLE
        }
        depTime.text = route.dep
        arrTime.text = route.arr
        // The name is split at the first " - "; if it has none, both ends show the full name.
        stationStart.text = route.name.substringBefore(" - ")
        stationEnd.text = route.name.substringAfter(" - ")
        trainNum.text = "№ ${route.num}"
        // arrival on the next day: add 24 hours
        if (arrivalTime.time - departureTime.time < 0) {
            // Example: 23:10 to 01:40 gives −21.5 h, plus 24 h makes 2.5 h, shown as 2 h 30 min.
            val durationHours = (arrivalTime.time - departureTime.time + 86400000) / 3600000
            val durationMinutes =
                (arrivalTime.time - departureTime.time + 86400000) / 60000 - 60 * durationHours
            duration.text = "$durationHours ч. $durationMinutes мин."
        } else {
            val durationHours = (arrivalTime.time - departureTime.time) / 3600000
            val durationMinutes = (arrivalTime.time - departureTime.time) / 60000 - 60 * durationHours
            duration.text = "$durationHours ч. $durationMinutes мин."
        }

        // Types other than 1, 2 or 3 show the bus icon.
        when (route.type.toInt()) {
            1 -> type.setImageDrawable(suburbIcon)
            2 -> type.setImageDrawable(cityIcon)
            TrainModel.TYPE_COMFORT -> type.setImageDrawable(comfortableIcon)
            else -> type.setImageDrawable(busIcon)

        }

        // The button is hidden unless ppk exists and its canSaleTickets is exactly "1"; GONE also
        // frees its space in the row.
        if (AppPreferences.ppk != null) {
            cartButton.visibility =
                if (AppPreferences.ppk!!.canSaleTickets == "1") View.VISIBLE else View.GONE
        } else {
            cartButton.visibility = View.GONE
        }
        // Listeners are set again on each bind, so a recycled row reports its current route.
        cartButton.clickWithDebounce {
            clickListener.onButtonClicked(route)
        }
        itemView.clickWithDebounce {
            clickListener.onItemClicked(route)
        }
    }

}
