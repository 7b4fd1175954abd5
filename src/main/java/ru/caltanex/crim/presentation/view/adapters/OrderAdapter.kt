/*
 * Adapter for the order history list. It inflates item_history rows into OrderHolder and passes
 * each HistoryOrderModel, together with the shared OnOrderClickListener, to the holder's bind. The
 * item count follows the items list directly, so the caller has to notify the adapter after
 * changing the list.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.history.HistoryOrderModel

class OrderAdapter(val items: ArrayList<HistoryOrderModel>,
                    val context: Context,
                   val itemClickListener: OnOrderClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_history, parent, false)
        return OrderHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder returns only OrderHolder instances, whatever the
     * viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHolder).bind(items[position], itemClickListener)
    }

}
