/*
 * Callbacks for opening an order and for repeating it on a day.
 */
package ru.caltanex.crim.presentation.view.adapters

interface OnOrderClickListener {
    fun onItemClick(reserveId: String)
    fun onDateRepeat(reserveId: String, day: Int)
}
