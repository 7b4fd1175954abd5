/*
 * Fills one region row with the title, the PPK's title and help phone, and a debounced click that
 * reports the region to the listener. The region whose id equals AppPreferences.regionId gets a
 * different background and a suffix on its title.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.RegionModel

class RegionDetailHolder(itemView : View): RecyclerView.ViewHolder(itemView) {

    fun bind(
        region: RegionModel,
        ppk: PPKModel?,
        listener : OnRegionClickListener
    ) {
        // Both branches set the background and the title text, so a recycled view never keeps the
        // highlight of the region it showed before.
        if (AppPreferences.regionId == region.id) {
            itemView.setBackgroundColor(Color.parseColor("#f0f0f0"))
            itemView.findViewById<TextView>(R.id.labelRegion).text = region.title + " (текущий)"
        }
        else {
            itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            itemView.findViewById<TextView>(R.id.labelRegion).text = region.title
        }
        if(ppk != null) {
            itemView.findViewById<TextView>(R.id.labelPpk).text = ppk.title
            itemView.findViewById<TextView>(R.id.labelPhone).text = ppk.tehHelpTel
        }
        else {
            itemView.findViewById<TextView>(R.id.labelPpk).text = ""
            itemView.findViewById<TextView>(R.id.labelPhone).text = ""
        }

        itemView.clickWithDebounce {
            listener.onRegionSelect(region)
        }

    }
}
