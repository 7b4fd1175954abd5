/*
 * Fills the header row above the train list with the selected date, the region and, depending on
 * the time type, a local-time label.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.getShortDateToString

class HeaderTrainHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {

    fun bind(selDate: Date){
        // The safe calls make a null ppk or timeType compare as null != 0, which is true. In that
        // case the local-time label is shown instead of throwing.
        if (AppPreferences.ppk?.timeType?.toInt() != 0) {
            itemView.findViewById<TextView>(R.id.textView2).text="Время местное"
        }
        itemView.findViewById<TextView>(R.id.date).text=selDate.getShortDateToString()
        itemView.findViewById<TextView>(R.id.textViewRegion).text=AppPreferences.region

    }
}
