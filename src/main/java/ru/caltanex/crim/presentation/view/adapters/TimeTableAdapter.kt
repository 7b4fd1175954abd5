/*
 * Lists trains under a single date header. Position 0 is a HeaderTrainHolder bound to selDate, and
 * each later position p is a TimeTableHolder bound to items[p - 1]. The same selDate is passed to
 * every row, which uses it to decide whether that departure is still ahead.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.route.TrainModel

class TimeTableAdapter(
    val items: ArrayList<TrainModel>,
    val context: Context,
    val itemClickListener: OnTrainClickedListener,
    val selDate: Date
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var HEADER: Int = 0
    private val ITEM: Int = 1

    override fun getItemCount(): Int {
        // Header row comes before the items
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header, so an empty train list still shows one row.
        return if (position == 0) HEADER else ITEM
    }
    // Inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.train_uni_header, parent, false)
            holder = HeaderTrainHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_time_table_route, parent, false)
            holder = TimeTableHolder(view)
        }
        return holder
    }

    // Binds each item in the ArrayList to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast follows the same position rule as getItemViewType. For example, position 3
        // binds items[2].
        if (position == 0) {
            (holder as HeaderTrainHolder).bind(selDate)
        } else {
            (holder as TimeTableHolder).bind(items.get(position - 1), itemClickListener, selDate)
        }
    }
}
