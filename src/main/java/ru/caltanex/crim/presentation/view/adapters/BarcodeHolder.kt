/*
 * Binds one barcode history row. It shows the upper-cased route, the type text and the sale date,
 * and shows one of two layouts depending on whether the model has an image. A click on the row
 * passes the model to the listener.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getFullNameStringFromDate
import ru.caltanex.crim.clickWithDebounce
import java.util.Date

class BarcodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(barcodeModel: BarcodeModel,withImage:Boolean, listener: OnBarcodeClickListener){
        itemView.findViewById<TextView>(R.id.labelRoute).text = barcodeModel.route?.uppercase()
        itemView.findViewById<TextView>(R.id.labelType).text = barcodeModel.getBarcodeTypeString()
        // A null or unparseable saleDate falls back to the current time, so the row shows a date
        // instead of being blank.
        itemView.findViewById<TextView>(R.id.labelBuyDate).text = getFullNameStringFromDate(getFullDateFromString(barcodeModel.saleDate ?: "") ?: Date())
        // Both layouts are set on every bind because holders are recycled; setting only one would
        // leave the previous row's visibility in place.
        if(barcodeModel.hasImage()){
            itemView.findViewById<LinearLayout>(R.id.layLoaded).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.layNotLoaded).visibility = View.GONE
        }
        else{
            itemView.findViewById<LinearLayout>(R.id.layNotLoaded).visibility = View.VISIBLE

            itemView.findViewById<LinearLayout>(R.id.layLoaded).visibility = View.GONE
        }
        // The click handler is set again on every bind, so a recycled row reports its current
        // model.
        itemView.clickWithDebounce { listener.onItemClick(barcodeModel) }
    }
}
