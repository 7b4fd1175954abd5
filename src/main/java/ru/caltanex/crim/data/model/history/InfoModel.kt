/*
 * Holds one name/value pair of ticket info and parcels the two strings in a fixed order.
 */
package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One named line of ticket info, e.g. name "ОТ" with the departure station as value.
 */
class InfoModel(var name: String, var value: String) : Parcelable {

    /**
     * Reads name first and then value, the order in which writeToParcel writes them. Both must be
     * non-null, or !! throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * TicketInfoModel passes this CREATOR to createTypedArrayList to rebuild its info list.
     */
    companion object CREATOR : Parcelable.Creator<InfoModel> {
        override fun createFromParcel(parcel: Parcel): InfoModel {
            return InfoModel(parcel)
        }

        override fun newArray(size: Int): Array<InfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
