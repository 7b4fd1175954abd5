/*
 * Holds one carriage's details, with its lists of place types and places, and passes them between
 * Android components as a Parcelable. The secondary constructor reads the fields back in exactly
 * the order writeToParcel writes them, so a field added, removed or reordered must change both
 * methods together.
 */
package ru.caltanex.crim.data.model.route

import android.os.Parcel
import android.os.Parcelable

data class CarriageModel (
    val id: String,
    val num: String,
    val name: String,
    val clas: String,
    val placeCount: String,
    val systemTime: String?,
    val errorMessage: String?,
    val placeTypes: ArrayList<PlaceTypeModel>?,
    val places: ArrayList<PlaceTypeModel>?
) : Parcelable {
    /**
     * The first five strings are asserted non-null, so a parcel carrying a null id, num, name,
     * clas or placeCount throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PlaceTypeModel.CREATOR),
        parcel.createTypedArrayList(PlaceTypeModel.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(num)
        parcel.writeString(name)
        parcel.writeString(clas)
        parcel.writeString(placeCount)
        parcel.writeString(systemTime)
        parcel.writeString(errorMessage)
        // A null list is written as a length of -1, which createTypedArrayList reads back as null,
        // so both lists return as null.
        parcel.writeTypedList(placeTypes)
        parcel.writeTypedList(places)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarriageModel> {
        override fun createFromParcel(parcel: Parcel): CarriageModel {
            return CarriageModel(parcel)
        }

        override fun newArray(size: Int): Array<CarriageModel?> {
            return arrayOfNulls(size)
        }
    }
}
