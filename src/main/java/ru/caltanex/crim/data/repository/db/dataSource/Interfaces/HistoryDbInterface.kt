/*
 * Declares the local storage contract for order history: whole orders and single order details,
 * plus the barcodes tied to them. Reads come back as RxJava Single values, and writes return
 * nothing.
 */
package ru.caltanex.crim.data.repository.db.dataSource.Interfaces

import io.reactivex.Single

import java.util.ArrayList

import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel

interface HistoryDbInterface {
    //Orders
    fun getOrdersList(): Single<ArrayList<HistoryOrderModel>>

    fun saveOrdersList(orders: ArrayList<HistoryOrderModel>)

    fun getOrderDetail(reserveId: String): Single<HistoryOrderModel>

    /**
     * withDelete says whether existing data is removed as part of the save.
     */
    fun saveOrder(order: HistoryOrderModel, withDelete: Boolean)



    //Barcodes
    fun getBarcodeList(reserveId: String): Single<ArrayList<BarcodeModel>>

    /**
     * Takes a whole BarcodeModel as the lookup key yet returns a list, so a lookup may match none
     * or several stored barcodes.
     */
    fun getBarcode(barcodeModel: BarcodeModel): Single<ArrayList<BarcodeModel>>

    fun getAllBarcodeList(): Single<ArrayList<BarcodeModel>>

    fun saveBarcode(barcodes: ArrayList<BarcodeModel>)
}
