/*
 * Callback for taps on a reference entry, passing its nullable id.
 */
package ru.caltanex.crim.presentation.view.adapters

interface OnReferenceClickListener {
    fun onItemClick(refId: Long?)
}
