package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One ticket within a reserve, identified by its index as text. Info and the return sum may be
 * absent.
 */
class TicketInfoModel(
    var indexTicketInReserve: String,
    var saleType: String,
    var tripCategory: String,
    var info: ArrayList<InfoModel>?,
    var returnTicketSumm: String?
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(InfoModel),
        parcel.readString()
    )

    /**
     * The order must match the Parcel constructor. The three leading strings are read back with
     * !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(indexTicketInReserve)
        parcel.writeString(saleType)
        parcel.writeString(tripCategory)
        // info may be null. createTypedArrayList turns the null marker back into null, not into an
        // empty list.
        parcel.writeTypedList(info)
        // This is written last and read without !!, so a missing return sum stays null.
        parcel.writeString(returnTicketSumm)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TicketInfoModel> {
        override fun createFromParcel(parcel: Parcel): TicketInfoModel {
            return TicketInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<TicketInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
