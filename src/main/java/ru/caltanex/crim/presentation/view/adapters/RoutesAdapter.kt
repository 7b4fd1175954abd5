/*
 * Lists trains for a chosen date under one header row, so the adapter always has one more position
 * than there are trains. Position 0 is built and bound as a HeaderTrainHolder with selDate. Each
 * later position p is bound as a TrainHolder to items[p - 1], together with the click listener and
 * the same date.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Date
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.route.TrainModel

class RoutesAdapter(
    val items: ArrayList<TrainModel>,
    val context: Context,
    val itemClickListener: OnTrainClickedListener,
    val selDate: Date) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var HEADER = 0
    private val ITEM = 1

    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        if(position == 0) return  HEADER
        else return ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == HEADER) {
            return HeaderTrainHolder(
                LayoutInflater.from(context).inflate(R.layout.train_uni_header, parent, false)
            )
        }
        else return TrainHolder(LayoutInflater.from(context).inflate(R.layout.list_item_train, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(position == 0) {
            (holder as HeaderTrainHolder).bind(selDate)
        }
        else (holder as TrainHolder).bind(items[position - 1], itemClickListener, selDate)
    }
}
