/*
 * Callbacks for a train's row tap and its separate button tap.
 */
package ru.caltanex.crim.presentation.view.adapters

import ru.caltanex.crim.data.model.route.TrainModel

interface OnTrainClickedListener {
    fun onItemClicked(route: TrainModel)
    fun onButtonClicked(route: TrainModel)
}
