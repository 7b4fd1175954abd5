package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable
import ru.caltanex.crim.data.model.history.TicketInfoModel

/**
 * A return calculation for a reserve, flattened from the response id and its return rule. Every
 * value is kept as a string.
 */
class ReturnInfoModel(
    val id: String,
    val isSucceeded: String,
    val errorMessage: String,
    val descriptorRule: String,
    val commissionSumm: String,
    val calculationTime: String,
    val systemTime: String,
    val tickets: ArrayList<TicketInfoModel>
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(TicketInfoModel)!!
    )

    /**
     * The order must match the Parcel constructor. All seven strings are non-null and are read
     * back with !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(isSucceeded)
        parcel.writeString(errorMessage)
        parcel.writeString(descriptorRule)
        parcel.writeString(commissionSumm)
        parcel.writeString(calculationTime)
        parcel.writeString(systemTime)
        // tickets is non-null, so the constructor asserts the list it reads back with !!. An empty
        // list is read back as an empty list, not as null.
        parcel.writeTypedList(tickets)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnInfoModel> {
        override fun createFromParcel(parcel: Parcel): ReturnInfoModel {
            return ReturnInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<ReturnInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
