/*
 * Tab ids, also used as bottom-bar ids and fragment tags.
 */
package ru.caltanex.crim.presentation.view

enum class Navigate(val value: Int) {
    ROUTE_FRAGMENT(0),
    TIME_TABLE_FRAGMENT(1),
    HISTORY_FRAGMENT(2),
    SETTINGS_FRAGMENT(3),
    BARCODE_LIST_FRAGMENT(4)
}
