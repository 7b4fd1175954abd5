/*
 * Packs the index, reserveId and route that identify one barcode into a Parcel, so they can be
 * passed between Android components.
 */
package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

class BarcodeParam(
    var index: String,
    var reserveId: String,
    var route: String
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * The order here is index, reserveId, route, which differs from BarcodeModel; the Parcel
     * constructor reads in this same order and uses !!, so all three must be non-null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(index)
        parcel.writeString(reserveId)
        parcel.writeString(route)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeParam> {
        override fun createFromParcel(parcel: Parcel): BarcodeParam {
            return BarcodeParam(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeParam?> {
            return arrayOfNulls(size)
        }
    }
}
