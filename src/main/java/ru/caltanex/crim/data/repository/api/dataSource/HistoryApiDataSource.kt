/*
 * Fetches order history, order details, ticket barcodes, printable tickets and ticket info from
 * the remote API through two providers: one for regular API calls and one for downloads. Each
 * method sends an action name first, then the identifiers it needs plus the client key and push
 * token from AppPreferences. Those preferences are read when the method is called, not when the
 * result is subscribed to. Responses are turned into models by the mapper fields, except in
 * getTicketPrint, which hands the raw response back.
 */
package ru.caltanex.crim.data.repository.api.dataSource

import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import okhttp3.ResponseBody
import retrofit2.Response
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.getFullDateFromString
import ru.caltanex.crim.getTargetDateToString
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoriesOrderModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.model.history.TicketInfoResultModel
import ru.caltanex.crim.data.repository.api.mapper.history.HistoriesOrderApiMapper
import ru.caltanex.crim.data.repository.api.mapper.history.HistoryOrderApiMapper
import ru.caltanex.crim.data.repository.api.mapper.history.TicketInfoResultApiMapper
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.data.repository.api.provider.DownloadServiceProvider

class HistoryApiDataSource(
    val provider: ApiServiceProvider,
    val downloadProvider: DownloadServiceProvider
) {

    init {
        // The created service is not kept
        ApiServiceProvider.create()
    }

    private val historiesOrderApiMapper = HistoriesOrderApiMapper()
    /**
     * Public, unlike historiesOrderApiMapper; each mapper is built once with the data source and
     * reused for every response.
     */
    val historyOrderApiMapper =
        HistoryOrderApiMapper()
    val ticketInfoResultApiMapper =
        TicketInfoResultApiMapper()

    fun getOrdersList(): Single<HistoriesOrderModel> {
        // Besides key and token, this call sends the stored hash and needs no other identifier.
        return provider.getOrdersList(
            "ordersList",
            AppPreferences.hash,
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(historiesOrderApiMapper::map)
    }

    fun getOrderDetail(reserveId: String): Single<HistoryOrderModel> {
        return provider.getOrderDetail(
            "ordersOrder",
            reserveId,
            AppPreferences.hash,
            AppPreferences.keyClient,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map(historyOrderApiMapper::map)
    }

    fun getBarcode(barcodeModel: BarcodeModel): Single<BarcodeModel> {
        // The sale date is parsed from its full string form and reformatted for the request. If
        // saleDate is null or parsing yields null, the current date is sent instead. A null ppkId
        // becomes an empty string.
        return downloadProvider.downloadBarcode(
            "barcode_for_ticket",
            barcodeModel.index,
            AppPreferences.keyClient,
            barcodeModel.reserveId,
            getTargetDateToString(
                getFullDateFromString(barcodeModel.saleDate ?: "") ?: Date()
            ),
            barcodeModel.ppkId ?: "",
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map {
                // The caller's model is changed in place and that same instance is emitted, so
                // anyone holding it sees the new image. The whole body is read into memory, and a
                // response without a body leaves image null.
                barcodeModel.apply {
                    image = it.body()?.bytes()
                }
            }
    }

    fun getTicketPrint(reserveId: String, saleDate: String, ppkId: String): Single<Response<ResponseBody>> {
        // No mapping is done here, so the caller receives the HTTP response and must read and
        // close its body itself.
        return downloadProvider.downloadTicket(
            "ticket_print",
            AppPreferences.keyClient,
            reserveId,
            saleDate,
            ppkId,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
    }

    fun getTicketInfo(reserveId: String, saleDate: String, ppkId: String): Observable<TicketInfoResultModel> {
        // Unlike the other reads, this returns an Observable. Only the inner ticketInfoResult part
        // of the response reaches the mapper.
        return provider.getTicketInfo(
            "ticket_info",
            AppPreferences.keyClient,
            reserveId,
            saleDate,
            ppkId,
            AppPreferences.pushToken
        )
            .onErrorReturn { null }
            .map { it.ticketInfoResult }
            .map(ticketInfoResultApiMapper::map)
    }
}
