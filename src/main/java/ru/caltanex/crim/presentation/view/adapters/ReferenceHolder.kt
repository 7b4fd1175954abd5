/*
 * Binds one reference row by putting the title into text1 and setting a debounced row click that
 * reports the reference id, replacing any listener left from a previous item.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.region.ReferenceInfoModel

class ReferenceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        reference: ReferenceInfoModel,
        listener: OnReferenceClickListener
    ) {

        itemView.findViewById<TextView>(R.id.text1).text = reference.title
        itemView.clickWithDebounce {
            listener.onItemClick(reference.id)
        }
    }
}
