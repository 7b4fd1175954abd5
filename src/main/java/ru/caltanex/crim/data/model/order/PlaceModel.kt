package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

/**
 * The seat reserved for a passenger: reservation code, seat and carriage numbers, seat type and
 * carriage class.
 */
class PlaceModel(
    var reserveId: String?,
    var placeNum: String?,
    var placeType: String?,
    var carriageNum: String?,
    var classType: String?
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * All five values are nullable strings, written in the order the constructor reads them.
     * Swapping two would not fail; it would silently swap their contents.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reserveId)
        parcel.writeString(placeNum)
        parcel.writeString(placeType)
        parcel.writeString(carriageNum)
        parcel.writeString(classType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaceModel> {
        override fun createFromParcel(parcel: Parcel): PlaceModel {
            return PlaceModel(parcel)
        }

        override fun newArray(size: Int): Array<PlaceModel?> {
            return arrayOfNulls(size)
        }
    }
}
