/*
 * Looks up one barcode only from the local source, on the main thread, and either hands it to the
 * view or shows an error message.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

/**
 * Presenter
 */
class BarcodePresenter(override var view: BarcodePresenter.BarcodePresenterView) :
    BasePresenter<BarcodePresenter.BarcodePresenterView>() {
    val historyRepository = HistoryRepository()

    /**
     * Получить bar код
     */
    fun getBarcode(barcodeModel: BarcodeModel) {
        val disposable = historyRepository.getBarcodeFromLocal(barcodeModel)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val barcode = it.firstOrNull()

                // Only a null image counts as failure here. An empty image is still passed to
                // onSuccessGetBarcode, and no API fallback is tried.
                if (barcode?.image != null) {
                    view.onSuccessGetBarcode(barcode)
                } else {
                    view.showMessage("Ошибка, загрузки кода")
                }
            }, {
                // A failing local query shows a general retry message, while a missing image shows
                // a loading-error message.
                view.showMessage("Ошибка, попробуйте позже")
            })
        disposables.add(disposable)
    }

    /**
     * View
     */
    interface BarcodePresenterView : BaseView {
        fun onSuccessGetBarcode(barcodeModel: BarcodeModel)
    }
}
