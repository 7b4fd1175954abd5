/*
 * Shows tariffs as a list with the selected date as a header at position 0, a column-title row at
 * position 1, and then one TariffHolder per tariff. Because of the two fixed rows, list position p
 * shows items[p - 2]. The view type is chosen from the position alone, and onBindViewHolder casts
 * holders by the same positions, so the two mappings must stay in step.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel

class TariffsAdapter(val items: ArrayList<TariffModel>,
                       val trains: ArrayList<TrainModel>,
                       val context: Context,
                       val itemClickListener: OnTariffClickedListener,
                       val selDate: Date): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The three view-type ids must stay distinct, or onCreateViewHolder would build the wrong
     * holder for a position.
     */
    private var HEADER: Int = 0
    private val COLUMNS: Int = 1
    private val ITEM: Int = 2

    override fun getItemCount(): Int {
        // Header and column rows come before the items
        return items.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> HEADER
            1 -> COLUMNS
            else -> ITEM
        }
    }
    // Inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.train_uni_header, parent, false)
            holder = HeaderTariffHolder(view)
        } else if (viewType == COLUMNS) {
            val view = LayoutInflater.from(context).inflate(R.layout.tariffs_columns, parent, false)
            holder = TariffColumnsHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.list_item_tariff, parent, false)
            holder = TariffHolder(view)
        }
        return holder
    }

    // Binds each item in the ArrayList to a view
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType giving positions 0 and 1 their own types. If only one
        // of the two mappings changes, binding throws ClassCastException.
        when (position) {
            0 -> {
                (holder as HeaderTariffHolder).onBind(selDate)
            }
            1 -> {
                (holder as TariffColumnsHolder).onBind()
            }
            else -> {
                (holder as TariffHolder).onBind(items.get(position - 2), trains, LayoutInflater.from(context), itemClickListener)
            }
        }
    }


}
