/*
 * Callbacks for a favourite passenger's row tap and button tap.
 */
package ru.caltanex.crim.presentation.view.adapters

interface OnFavPassengersClickListener {
    fun onItemClick(passengerId: Long?)
    fun onButtonClick(passengerId: Long?)
}
