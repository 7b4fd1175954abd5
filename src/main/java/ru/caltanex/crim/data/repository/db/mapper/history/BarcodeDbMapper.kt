/*
 * Converts barcode records between the stored form and the app model, copying each field by name
 * in both directions.
 */
package ru.caltanex.crim.data.repository.db.mapper.history

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.repository.db.model.history.BarcodeDbModel

class BarcodeDbMapper : Mapper<BarcodeDbModel, BarcodeModel>() {

    override fun map(value: BarcodeDbModel): BarcodeModel {
        return BarcodeModel(value.id, value.index).apply {
            image = value.image
            orderId = value.orderId
            saleDate = value.saleDate
            route = value.route
            passengerIndex = value.passengerIndex
            category = value.category
            saleType = value.saleType
            ppkId = value.ppkId
        }
    }

    /**
     * Every nullable model field is stored with an empty fallback, so a null saved here comes back
     * through map as an empty value rather than null. The first constructor argument here is
     * reserveId, while map passes id into that slot.
     */
    override fun reverseMap(value: BarcodeModel): BarcodeDbModel {
        return BarcodeDbModel(value.reserveId, value.index).apply {
            image = value.image ?: byteArrayOf()
            orderId = value.orderId ?: ""
            saleDate = value.saleDate ?: ""
            route = value.route ?: ""
            passengerIndex = value.passengerIndex ?: ""
            category = value.category ?: ""
            saleType = value.saleType ?: ""
            ppkId = value.ppkId ?: ""
        }
    }
}
