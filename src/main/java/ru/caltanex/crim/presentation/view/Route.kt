/*
 * Lists route positions, each built with an integer code.
 */
package ru.caltanex.crim.presentation.view

enum class Route(station: Int) {
    ROUTE_SKIP(-1),
    ROUTE_START(0),
    ROUTE_WAY(1),
    ROUTE_FINISH(3)
}
