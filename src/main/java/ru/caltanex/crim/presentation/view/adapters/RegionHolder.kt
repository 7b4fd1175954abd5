/*
 * Binds a region's title into a plain list row and passes that region to the OnRegionClickListener
 * on a click, through clickWithDebounce.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.RegionModel

class RegionHolder(itemView : View): RecyclerView.ViewHolder(itemView) {
    fun bind(region: RegionModel, listener : OnRegionClickListener) {
        itemView.findViewById<TextView>(R.id.text1).text = region.title
        itemView.clickWithDebounce { listener.onRegionSelect(region) }
    }
}
