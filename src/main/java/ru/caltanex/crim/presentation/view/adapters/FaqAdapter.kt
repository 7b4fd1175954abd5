/*
 * Supplies FAQ questions to a RecyclerView. It inflates list_item for each new holder and lets
 * FaqHolder bind the question text and forward its id on click.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.region.FaqQuestionModel

/**
 * The list is read directly on every count and bind, so changes to it show only after the adapter
 * is notified.
 */
class FaqAdapter (val items : ArrayList<FaqQuestionModel>, val context: Context, val itemClickListener: OnFaqQuestionClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FaqHolder(
            LayoutInflater.from(context).inflate(
                R.layout.list_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns FaqHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FaqHolder).bind(items[position], itemClickListener)
    }


}
