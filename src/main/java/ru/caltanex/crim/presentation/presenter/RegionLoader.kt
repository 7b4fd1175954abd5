/*
 * Steps of the region preparation chain, in the order RegionPresenter.checkRes runs them.
 */
package ru.caltanex.crim.presentation.presenter

enum class RegionLoader (loader: Int) {

    LOADER_PPK(0),
    LOADER_STATION(1),
    LOAD_SALE_CATEGORY(2),
    LOAD_BENEFITS(3),
    FINISH(-1)

}
