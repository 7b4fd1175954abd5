/*
 * Binds one favourite route row for the favourite routes list. Availability picks the row
 * background and what a tap does. The delete button reports the route id to the listener in both
 * cases.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_fav_route.view.*
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.user.FavRouteModel

class FavRouteHolder(val context:Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(route: FavRouteModel, available: Boolean, listener: OnFavRoutesClickListener){

        // Available rows forward a tap to onItemClick with the route id. Unavailable rows get the
        // selected-style background, and a tap only shows a toast asking to change region, so the
        // listener is not called.
        if (available){
            itemView.background = context.getDrawable(R.drawable.itm_back_list)
            itemView.clickWithDebounce {
                listener.onItemClick(route.routeId)
            }
        } else {
            itemView.background = context.getDrawable(R.drawable.itm_back_list_selected)
            itemView.clickWithDebounce {
                Toast.makeText(context,"Необходимо сменить регион", Toast.LENGTH_SHORT).show()
            }
        }


        itemView.tvLast.text = route.st1Name
        itemView.tvFirst.text = route.st2Name
        itemView.btnDelete.clickWithDebounce {
            listener.onButtonClick(route.routeId)
        }
    }
}
