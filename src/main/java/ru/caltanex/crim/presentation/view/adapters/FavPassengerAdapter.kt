/*
 * Supplies favourite passengers to a RecyclerView. It inflates item_fav_user for each new holder,
 * and FavPassengerHolder fills in the name fields and wires both click actions.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.user.FavPassengerModel

/**
 * items is read directly, so after a deletion the list must be updated and the adapter notified
 * for the row to disappear.
 */
class FavPassengerAdapter (val items : ArrayList<FavPassengerModel>, val context: Context, val itemClickListener: OnFavPassengersClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FavPassengerHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_fav_user,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates FavPassengerHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FavPassengerHolder).bind(items[position], itemClickListener)
    }


}
