/*
 * Holds one train's route data (identifiers, times, endpoints, an error message, and lists of
 * stations and carriages) and passes it between Android components as a Parcel. writeToParcel
 * flattens the fields in a fixed order. The Parcel constructor reads them back in that same order,
 * and CREATOR is what the platform calls to rebuild an instance.
 */
package ru.caltanex.crim.data.model.route

import android.os.Parcel
import android.os.Parcelable

data class TrainModel(
    val o: String?,
    val id: String,
    val num: String,
    val name: String,
    val type: String,
    val subType: String,
    val dep: String?,
    val arr: String?,
    val isTimeDef: String?,
    val sc: String,
    val ex: String,

    val stationFrom: String?,
    val stationTo: String?,
    val systemTime: String?,

    val errorMessage: String?,

    var stations: ArrayList<StationModel>?,
    var carriages: ArrayList<CarriageModel>?

) : Parcelable {

    /**
     * Reads must match writeToParcel's order exactly; each !! throws if that slot holds a null
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(StationModel.CREATOR),
        parcel.createTypedArrayList(CarriageModel.CREATOR)
    ) {
    }

    /**
     * Adding or reordering a write here without the same change in the Parcel constructor shifts
     * every later value into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(o)
        parcel.writeString(id)
        parcel.writeString(num)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(subType)
        parcel.writeString(dep)
        parcel.writeString(arr)
        parcel.writeString(isTimeDef)
        parcel.writeString(sc)
        parcel.writeString(ex)
        parcel.writeString(stationFrom)
        parcel.writeString(stationTo)
        parcel.writeString(systemTime)
        parcel.writeString(errorMessage)
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(stations)
        parcel.writeTypedList(carriages)
    }

    override fun describeContents(): Int {
        // Zero declares that the contents hold no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrainModel> {

        /**
         * The comfort train type; type is a String, so callers compare its Int value.
         */
        const val TYPE_COMFORT: Int = 3

        override fun createFromParcel(parcel: Parcel): TrainModel {
            return TrainModel(parcel)
        }

        override fun newArray(size: Int): Array<TrainModel?> {
            return arrayOfNulls(size)
        }
    }
}
