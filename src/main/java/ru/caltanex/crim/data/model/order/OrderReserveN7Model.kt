/*
 * Carries seven nullable strings describing a reservation outcome and lets them travel through a
 * Parcel. Even the success flag, price and times stay strings, and this class never parses them.
 * The Parcel constructor and writeToParcel share one field order, and CREATOR builds instances
 * from that constructor.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

data class OrderReserveN7Model(var reserveId : String?,
                               var isSuccess: String?,
                               var reservationCode: String?,
                               var price: String?,
                               var expire: String?,
                               var systemTime: String?,
                               var errorMessage: String?) : Parcelable {
    /**
     * Reads the strings by position with no !!, so a field written as null comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    /**
     * Adding or reordering a field here needs the same change in the constructor above, or later
     * fields read shifted values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reserveId)
        parcel.writeString(isSuccess)
        parcel.writeString(reservationCode)
        parcel.writeString(price)
        parcel.writeString(expire)
        parcel.writeString(systemTime)
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderReserveN7Model> {
        override fun createFromParcel(parcel: Parcel): OrderReserveN7Model {
            return OrderReserveN7Model(parcel)
        }

        override fun newArray(size: Int): Array<OrderReserveN7Model?> {
            return arrayOfNulls(size)
        }
    }
}
