/*
 * Shows a passenger's surname, first name and middle name. It sends the passengerId to the
 * listener through two separate callbacks: one for the row and one for its delete button.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.caltanex.crim.R
import ru.caltanex.crim.clickWithDebounce
import ru.caltanex.crim.data.model.user.FavPassengerModel

class FavPassengerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(passenger: FavPassengerModel, listener: OnFavPassengersClickListener){

        itemView.findViewById<TextView>(R.id.tvLast).text = passenger.surname
        itemView.findViewById<TextView>(R.id.tvFirst).text = passenger.firstname
        itemView.findViewById<TextView>(R.id.tvMiddle).text = passenger.middlename
        itemView.clickWithDebounce { listener.onItemClick(passenger.passengerId) }
        // The delete button gets its own debounced handler, and it calls onButtonClick rather than
        // onItemClick, so the listener can tell deletion apart from selection.
        itemView.findViewById<ImageButton>(R.id.btnDelete).clickWithDebounce { listener.onButtonClick(passenger.passengerId) }
    }
}
