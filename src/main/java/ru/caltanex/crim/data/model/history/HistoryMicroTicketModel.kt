package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One barcode-bearing part of a reserve; isFull marks an adult part. The category is set after
 * construction from the ticket info and is not stored in the database.
 */
class HistoryMicroTicketModel(
    var orderId: String,
    var reserveId: String,
    var isFull: Boolean,
    var index: String,
    var saleType: String,
    var route: String
) : Parcelable {

    /**
     * This is set from the ticket info after construction. It is still parcelled, last, so a micro
     * ticket sent in an Intent keeps its category.
     */
    var category: String? = null

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() == 1,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        // This is read after the constructor fields because writeToParcel writes it last. It may
        // be null.
        category = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(reserveId)
        // The Boolean travels as an int, with 1 for true. The reader treats any other value as
        // false.
        parcel.writeInt(if (isFull) 1 else 0)
        parcel.writeString(index)
        parcel.writeString(saleType)
        parcel.writeString(route)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryMicroTicketModel> {
        override fun createFromParcel(parcel: Parcel): HistoryMicroTicketModel {
            return HistoryMicroTicketModel(parcel)
        }

        override fun newArray(size: Int): Array<HistoryMicroTicketModel?> {
            return arrayOfNulls(size)
        }
    }
}
