/*
 * Holds a row view for a RecyclerView; onBind sets nothing.
 */
package ru.caltanex.crim.presentation.view.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TariffColumnsHolder(viewPrice: View) : RecyclerView.ViewHolder(viewPrice) {
    fun onBind() {
    }
}
