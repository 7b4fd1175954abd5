/*
 * Callback for choosing a tariff, passing the train it belongs to.
 */
package ru.caltanex.crim.presentation.view.adapters

import ru.caltanex.crim.data.model.route.TrainModel

interface OnTariffClickedListener {
    fun onClickTariff(route: TrainModel)
}
