/*
 * Carries the outcome of paying one reserve as a Parcelable. All eight values are strings written
 * with writeString in declaration order, and the Parcel constructor reads them back in the same
 * order. Only oldReserveId may be null; the constructor reads every other field with !!, so a null
 * there would throw.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

/**
 * Result of paying one reserve; every value except oldReserveId arrives as a string.
 */
class PayOrderResultModel(
    val oldReserveId: String?,
    val isSucceeded: String,
    val orderId: String,
    val errorMessage: String,
    val price: String,
    val discountName: String,
    val discountCost: String,
    val systemTime: String
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * oldReserveId comes first and is nullable. writeString records a null, and the constructor
     * reads it without !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(oldReserveId)
        parcel.writeString(isSucceeded)
        parcel.writeString(orderId)
        parcel.writeString(errorMessage)
        parcel.writeString(price)
        parcel.writeString(discountName)
        parcel.writeString(discountCost)
        parcel.writeString(systemTime)
    }

    /**
     * Returns 0 because there are no file descriptors to describe.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework requires this CREATOR to rebuild a payment result from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PayOrderResultModel> {
        override fun createFromParcel(parcel: Parcel): PayOrderResultModel {
            return PayOrderResultModel(parcel)
        }

        override fun newArray(size: Int): Array<PayOrderResultModel?> {
            return arrayOfNulls(size)
        }
    }
}
