/*
 * Bundles an order id with an optional success string, an optional reservation result and an
 * optional list of payment results, and carries them across a Parcel. The nested reservation is
 * written as a Parcelable and rebuilt with its own class loader. The payment list is rebuilt
 * through PayOrderResultModel.CREATOR.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

data class OrderResultModel(val id : String,
                            val isSucceeded: String?,
                            val reserveResult : OrderReserveN7Model?,
                            val payOrderResult : ArrayList<PayOrderResultModel>?) : Parcelable {
    /**
     * id is read with !!, so a Parcel whose first string is null makes this throw
     * NullPointerException; the other three fields accept null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readParcelable(OrderReserveN7Model::class.java.classLoader),
            parcel.createTypedArrayList(PayOrderResultModel.CREATOR)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(isSucceeded)
        parcel.writeParcelable(reserveResult, flags)
        // writeTypedList records a null list as null, and createTypedArrayList in the constructor
        // then returns null.
        parcel.writeTypedList(payOrderResult)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderResultModel> {
        override fun createFromParcel(parcel: Parcel): OrderResultModel {
            return OrderResultModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderResultModel?> {
            return arrayOfNulls(size)
        }
    }

}
