/*
 * Shows ReferenceInfoModel entries in a RecyclerView, inflating list_item into a ReferenceHolder
 * for each row and handing every holder the same click listener.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.region.ReferenceInfoModel

class ReferenceAdapter (
    val items: ArrayList<ReferenceInfoModel>,
    val context: Context,
    val itemClickListener: OnReferenceClickListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReferenceHolder(LayoutInflater.from(context).inflate(R.layout.list_item,parent,false))
    }

    override fun getItemCount(): Int =items.size

    /**
     * The cast holds because onCreateViewHolder only ever creates ReferenceHolder, and items is
     * read directly at bind time, so whatever the list holds at that position is shown.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReferenceHolder).bind(items[position], itemClickListener)
    }

}
