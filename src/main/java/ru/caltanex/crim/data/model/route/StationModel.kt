/*
 * Lets a station pass through a Parcel: writeToParcel writes the seven string fields in
 * declaration order, and CREATOR rebuilds the object through the Parcel constructor, which reads
 * them back in that same order.
 */
package ru.caltanex.crim.data.model.route

import android.os.Parcel
import android.os.Parcelable

data class StationModel(
        val name: String,
        val id: String,
        val carrier: String? = null,
        val dep: String? = null,
        val arr: String? = null,
        val km: String? = null,
        val passby: String? = null
) : Parcelable {
    /**
     * Reads must match the write order exactly; a null name or id read here throws
     * NullPointerException through the !! assertions.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The nullable fields are written as they are, so any change to this order needs the same
     * change in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(carrier)
        parcel.writeString(dep)
        parcel.writeString(arr)
        parcel.writeString(km)
        parcel.writeString(passby)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StationModel> {
        override fun createFromParcel(parcel: Parcel): StationModel {
            return StationModel(parcel)
        }

        override fun newArray(size: Int): Array<StationModel?> {
            return arrayOfNulls(size)
        }
    }
}
