/*
 * Callbacks for a favourite route's row tap and delete button.
 */
package ru.caltanex.crim.presentation.view.adapters

interface OnFavRoutesClickListener {
    fun onItemClick(routeId: Long?)
    fun onButtonClick(routeId: Long?)
}
