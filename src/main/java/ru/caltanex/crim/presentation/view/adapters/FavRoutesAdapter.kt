/*
 * Adapter for the favourite routes list that creates FavRouteHolder rows. Each bound route is
 * marked available or unavailable by looking it up in availableRoutes. Both lists are read live,
 * so the caller has to notify the adapter after changing either one.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.data.model.user.FavRouteModel

class FavRoutesAdapter(val items: ArrayList<FavRouteModel>,
                       val availableRoutes: ArrayList<FavRouteModel>,
                        val context: Context,
                       val itemClickListener: OnFavRoutesClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_fav_route, parent, false)
        return FavRouteHolder(context, view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder ignores viewType and always returns a
     * FavRouteHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as FavRouteHolder
        // The lookup uses FavRouteModel's equals. For example, with items [A, B] and
        // availableRoutes [B], A binds as unavailable and B as available.
        if (availableRoutes.contains(items[position]))
         mHolder.bind(items[position], true, itemClickListener)
        else
            mHolder.bind(items[position], false, itemClickListener)
    }
}
