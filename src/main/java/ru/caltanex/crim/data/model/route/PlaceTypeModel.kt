/*
 * Describes one place or place type as nullable strings, passed through a Parcel in a fixed field
 * order. The accessor functions parse x, y, type and isFree into numbers on demand.
 */
package ru.caltanex.crim.data.model.route

import android.os.Parcel
import android.os.Parcelable

data class PlaceTypeModel(
    var id: String?,
    var name: String?,
    var num: String?,
    var x: String?,
    var y: String?,
    var dir: String?,
    var type: String?,
    var isFree: String?,
    var realNumber: String?
) : Parcelable {
    /**
     * All nine fields are read back as nullable strings, in writeToParcel's order, so nulls
     * round-trip without error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(num)
        parcel.writeString(x)
        parcel.writeString(y)
        parcel.writeString(dir)
        parcel.writeString(type)
        parcel.writeString(isFree)
        parcel.writeString(realNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Throws NullPointerException if x is null and NumberFormatException if it is not an integer
     * string. getY and getType behave the same way.
     */
    fun getX() = x!!.toInt()

    fun getY() = y!!.toInt()

    fun getType() = type!!.toInt()

    /**
     * True only when the string parses to 1, so "1" or "01" gives true and "0" gives false.
     */
    fun isFree() = isFree!!.toInt() == 1

    companion object CREATOR : Parcelable.Creator<PlaceTypeModel> {
        override fun createFromParcel(parcel: Parcel): PlaceTypeModel {
            return PlaceTypeModel(parcel)
        }

        override fun newArray(size: Int): Array<PlaceTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
