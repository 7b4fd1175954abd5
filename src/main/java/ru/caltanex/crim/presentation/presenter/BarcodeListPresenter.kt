/*
 * Loads barcodes through HistoryRepository with RxJava and passes the results to the view. For a
 * list, it sorts the barcodes into listBarcodeImage and then calls updateBarcodeList. For a single
 * barcode, getBarcode checks the local source first and falls back to the API, which also saves
 * what it fetches. Each subscription is added to the inherited disposables, and callbacks reach
 * the view on the main thread.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.repository.HistoryRepository
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView
import ru.caltanex.crim.toArrayList

/**
 * Presenter
 */
class BarcodeListPresenter(override var view: BarcodeListPresenter.BarcodeListPresenterView) :
    BasePresenter<BarcodeListPresenter.BarcodeListPresenterView>() {
    var historyRepository = HistoryRepository()

    /**
     * Holds the sorted list that the view reads after updateBarcodeList. A successful load
     * replaces it with a new list rather than filling it in place.
     */
    var listBarcodeImage: ArrayList<BarcodeModel> = arrayListOf()

    /**
     * Получить все bar коды
     */
    fun getAllBarcodeList() {
        // The query runs on the IO scheduler and its results arrive on the main thread, where the
        // view and the list are touched.
        val disposable = historyRepository.getAllBarcodeList(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Newest sale first; within one sale, barcodes are ordered by passenger and then
                // by barcode index. A null saleDate throws here and the error handler shows a
                // message.
                listBarcodeImage = it.sortedWith(
                    compareByDescending<BarcodeModel> { item -> getFullDateFromString(item.saleDate!!) }
                        .thenBy { item -> item.passengerIndex }
                        .thenBy { item -> item.index }
                ).toArrayList()

                view.updateBarcodeList()
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка, попробуйте позже")
            })

        // The subscription is kept in the inherited disposables so the base presenter can manage
        // it.
        disposables.add(disposable)
    }

    /**
     * Обновление bar кодов
     */
    fun updateBarcodes(reserveId: String) {
        // The list is emptied before the local query runs. If the query fails, it stays empty and
        // only the message is shown.
        listBarcodeImage.clear()

        // Both subscribeOn and observeOn use the main thread, so this local read and the sort run
        // there. The ordering matches getAllBarcodeList.
        val disposable = historyRepository.getBarcodeListFromLocal(reserveId)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listBarcodeImage = it.sortedWith(
                    compareByDescending<BarcodeModel> { item -> getFullDateFromString(item.saleDate!!) }
                        .thenBy { item -> item.passengerIndex }
                        .thenBy { item -> item.index }
                ).toArrayList()

                view.updateBarcodeList()
            }, {
                view.showMessage("Ошибка, попробуйте позже")
            })

        disposables.add(disposable)
    }

    /**
     * Получить bar код
     */
    fun getBarcode(fromLocal: Boolean, barcodeModel: BarcodeModel) {
        if (fromLocal) {
            val disposable = historyRepository.getBarcodeFromLocal(barcodeModel)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ barcodeList ->
                    val barcode = barcodeList.firstOrNull()

                    // Only the first local row is used. A missing row, a null image or an empty
                    // image all count as a miss and fall through to the API.
                    if (barcode?.image != null && (barcode.image?.isNotEmpty() == true)) {
                        view.onSuccessGetBarcode(barcode)
                    } else {
                        getBarcode(false, barcodeModel)
                    }
                }, {
                    it.printStackTrace()
                    // A failing local query is treated like a miss and retried against the API
                    // instead of showing an error.
                    getBarcode(false, barcodeModel)
                })

            disposables.add(disposable)
        } else {
            // On the API path, a result whose image is null or empty triggers neither a view call
            // nor a message.
            val disposable = historyRepository.getBarcodeFromApi(barcodeModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ barcode ->
                    if (barcode?.image != null && (barcode.image?.isNotEmpty() == true)) {
                        // The fetched barcode is stored with saveBarcode before the view receives
                        // it.
                        historyRepository.saveBarcode(arrayListOf(barcode))

                        view.onSuccessGetBarcode(barcode)
                    }
                }, {
                    view.showMessage("Ошибка загрузки штрих кода")
                })

            disposables.add(disposable)
        }
    }

    /**
     * View
     */
    interface BarcodeListPresenterView : BaseView {
        fun onSuccessGetBarcode(barcodeModel: BarcodeModel)

        fun updateBarcodeList()
    }
}
