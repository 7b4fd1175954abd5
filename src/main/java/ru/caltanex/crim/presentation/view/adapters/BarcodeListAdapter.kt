/*
 * Supplies BarcodeModel items to a RecyclerView. It inflates item_list_barcode for each new holder
 * and passes the item, the withImage flag and the click listener to BarcodeHolder.bind.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.history.BarcodeModel

/**
 * items is read on every count and bind, so replacing or changing it needs a notify call before
 * the list shows the change.
 */
class BarcodeListAdapter (var items : ArrayList<BarcodeModel>, val context: Context, private val withImage:Boolean,
                          val itemClickListener: OnBarcodeClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BarcodeHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_list_barcode,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates BarcodeHolder instances, as there is
     * a single view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BarcodeHolder).bind(items[position], withImage, itemClickListener)
    }


}
