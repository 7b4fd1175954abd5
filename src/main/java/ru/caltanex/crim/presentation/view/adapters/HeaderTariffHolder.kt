/*
 * Fills the header row above the tariff list with the selected date, the region and a time label.
 * Each value is read from AppPreferences on every bind.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.getShortDateToString

class HeaderTariffHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBind(selDate: Date) {
        // Hides view1 inside the rel container.
        itemView.findViewById<RelativeLayout>(R.id.rel).findViewById<View>(R.id.view1).visibility = View.GONE
        // Any non-zero timeType switches the label to local time. The `!!` throws if ppk is null.
        if (AppPreferences.ppk!!.timeType.toInt() != 0) {
            itemView.findViewById<TextView>(R.id.textView2).text="Время местное"
        }
        itemView.findViewById<TextView>(R.id.date).text=selDate.getShortDateToString()
        itemView.findViewById<TextView>(R.id.textViewRegion).text=AppPreferences.region
    }
}
