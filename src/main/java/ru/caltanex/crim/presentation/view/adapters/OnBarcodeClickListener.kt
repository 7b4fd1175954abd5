/*
 * Callback for taps on a barcode entry, passing the whole model.
 */
package ru.caltanex.crim.presentation.view.adapters

import ru.caltanex.crim.data.model.history.BarcodeModel

interface OnBarcodeClickListener {
    fun onItemClick(barcodeModel: BarcodeModel)
}
