/*
 * Gives callers one entry point for order history, barcodes and ticket printouts, choosing per
 * call between a local database source and a remote API source. Methods that take fromLocal read
 * the database when it is true and the API otherwise, while the save methods only write to the
 * database, so moving API results into local storage is up to the caller. Both sources are created
 * once per repository instance and shared by all its methods. Printouts come back from
 * getTicketPrint as a raw HTTP response, and savePdfBlank writes given bytes into a folder on
 * external storage.
 */
package ru.caltanex.crim.data.repository

import android.os.Environment
import android.util.Log

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.TicketInfoResultModel
import ru.caltanex.crim.data.repository.api.dataSource.HistoryApiDataSource
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.data.repository.api.provider.DownloadServiceProvider
import ru.caltanex.crim.data.repository.db.dataSource.HistoryDbDataSource
import ru.caltanex.crim.data.repository.db.model.history.HistoryMicroTicketDbModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryOrderDbModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryTicketDbModel
import ru.caltanex.crim.data.repository.db.model.user.BenefitPassengerDbModel
import ru.caltanex.crim.data.repository.db.model.user.FavPassengerDbModel
import ru.caltanex.crim.data.repository.db.model.user.FavRouteDbModel

class HistoryRepository {

    private val historyApiDataSource = HistoryApiDataSource(ApiServiceProvider.create(),
        DownloadServiceProvider.create())
    private val historyDbDataSource = HistoryDbDataSource()

    fun getOrdersList(fromLocal: Boolean): Single<ArrayList<HistoryOrderModel>> {
        return if (fromLocal) {
            historyDbDataSource.getOrdersList()
        } else {
            // The API answers with a wrapper object; only its orders list is passed on, so both
            // branches yield the same list type.
            historyApiDataSource.getOrdersList().map { it.orders }
        }
    }

    fun saveOrdersList(orders: ArrayList<HistoryOrderModel>) {
        historyDbDataSource.saveOrdersList(orders)
    }

    fun deleteAllHistoryFromDB() {
        // The six calls each hand deleteObj a new, empty instance of a different model type,
        // covering passenger and route models as well as the history ones.
        historyDbDataSource.deleteObj(HistoryOrderDbModel())  // история заказов
        historyDbDataSource.deleteObj(HistoryTicketDbModel()) // история билетов
        historyDbDataSource.deleteObj(HistoryMicroTicketDbModel()) // история микро билетов
        historyDbDataSource.deleteObj(FavPassengerDbModel()) // пассажиры ЛК
        historyDbDataSource.deleteObj(BenefitPassengerDbModel()) // пассажиры-льготники ЛК
        historyDbDataSource.deleteObj(FavRouteDbModel()) // маршруты ЛК
    }

    fun getOrderDetail(reserveId: String, fromLocal: Boolean): Single<HistoryOrderModel> {
        return if (fromLocal) {
            historyDbDataSource.getOrderDetail(reserveId)
        } else {
            historyApiDataSource.getOrderDetail(reserveId)
        }
    }

    fun saveOrder(order: HistoryOrderModel) {
        // Always passes withDelete = true to the database source, unlike saveOrdersList, which
        // takes no such flag.
        historyDbDataSource.saveOrder(order, withDelete = true)
    }

    fun getBarcodeListFromLocal(reserveId: String): Single<ArrayList<BarcodeModel>> {
        return historyDbDataSource.getBarcodeList(reserveId)
    }

    fun getBarcodeFromLocal(barcode: BarcodeModel): Single<ArrayList<BarcodeModel>> {
        return historyDbDataSource.getBarcode(barcode)
    }

    fun getBarcodeFromApi(barcode: BarcodeModel): Single<BarcodeModel> {
        return historyApiDataSource.getBarcode(barcode)
    }

    fun getAllBarcodeList(fromLocal: Boolean): Single<ArrayList<BarcodeModel>> {
        return if (fromLocal) {
            historyDbDataSource.getAllBarcodeList()
        } else {
            // There is no remote source for the full barcode list here: the non-local branch emits
            // an empty list at once without touching the network, so callers get success with zero
            // items rather than an error.
            Single.just(ArrayList())
        }
    }

    fun saveBarcode(barcode: ArrayList<BarcodeModel>) {
        historyDbDataSource.saveBarcode(barcode)
    }

    fun getTicketPrint(reserveId: String, selDate: String, ppkId: String): Single<Response<ResponseBody>> {
        return historyApiDataSource.getTicketPrint(reserveId, selDate, ppkId)
    }

    /**
     * The file name is the reserve id, so saving the same reserve twice overwrites the earlier
     * file.
     */
    fun savePdfBlank(reserveId: String, pdf: ByteArray) {
        storeExternalPdf(reserveId, pdf)
    }

    // Служебные методы

    private fun storeExternalPdf(id: String, pdf: ByteArray): Boolean {
        // This flag is true only when the write succeeded, and false on
        // IOException.
        var pdfSaved = false
        val filepath = Environment.getExternalStorageDirectory().path + "/mypdf/"
        val file = File(filepath)
        if (!file.exists()) file.mkdirs()
        val outputStream: FileOutputStream
        // For id "A1" the target becomes the external storage root followed by /mypdf/A1.pdf; the
        // folder is created above with mkdirs, which also creates any missing parent folders.
        val pdffile = filepath + id + ".pdf"
        val finalfile = File(pdffile)
        try {
            outputStream = FileOutputStream(finalfile)
            // use closes the stream after writing even if write throws; an IOException from the
            // constructor or the write skips the success flag and log, so the result stays false,
            // while exceptions of other types are not caught here.
            outputStream.use { it.write(pdf) }
            pdfSaved = true
            Log.w("!TicketsLoadService", "Pdf saving success. path: $pdffile")
        } catch (e: IOException) {
            Log.w("!TicketsLoadService", "Pdf saving error. path: $pdffile")
            e.printStackTrace()
        }
        return pdfSaved
    }

    /**
     * Returns an Observable rather than a Single, passed straight from the API source with no
     * local branch.
     */
    fun getTicketInfo(reserveId: String,
                      saleDate: String,
                      ppkId: String): Observable<TicketInfoResultModel> {
        return historyApiDataSource.getTicketInfo(reserveId, saleDate, ppkId)
    }

}
