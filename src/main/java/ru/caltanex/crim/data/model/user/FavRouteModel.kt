/*
 * Carries a saved route between two stations, given by id and name, along with optional
 * timestamps, and lets Android move it between components as a Parcel. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, and CREATOR
 * rebuilds instances from that stream.
 */
package ru.caltanex.crim.data.model.user

import android.os.Parcel
import android.os.Parcelable

class FavRouteModel(
    var id: Long?,
    var st1: Long,
    var st2: Long,
    var st1Name: String,
    var st2Name: String,
    var createdAt: String?,
    var updatedAt: String?,
    var routeId: Long?
) : Parcelable {

    /**
     * Station ids are read as plain longs. The names must not be null or the !! throws, while the
     * timestamps may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeLong(st1)
        parcel.writeLong(st2)
        parcel.writeString(st1Name)
        parcel.writeString(st2Name)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeValue(routeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavRouteModel> {
        override fun createFromParcel(parcel: Parcel): FavRouteModel {
            return FavRouteModel(parcel)
        }

        override fun newArray(size: Int): Array<FavRouteModel?> {
            return arrayOfNulls(size)
        }
    }
}
