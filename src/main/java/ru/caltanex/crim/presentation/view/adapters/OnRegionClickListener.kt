/*
 * Callback delivering the region model the user selected from a list.
 */
package ru.caltanex.crim.presentation.view.adapters

import ru.caltanex.crim.data.model.region.RegionModel

interface OnRegionClickListener {
    fun onRegionSelect(region: RegionModel)
}
