/*
 * Holds one purchase-history order and flattens it into a Parcel, including its tickets.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in exactly that order. Any field that is added, removed or retyped must therefore change in both
 * places, or every later field is read misaligned. Nullable Ints go through writeValue/readValue,
 * while non-null Ints use writeInt. The ticket list is written last and rebuilt through
 * HistoryTicketModel's CREATOR, which in turn rebuilds each ticket's micro tickets.
 */
package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One order from the purchase history. Parcelable so it can travel in an Intent together with its
 * tickets and their micro tickets.
 */
class HistoryOrderModel(
    var id: String,
    var isCompleted: Int,
    var createTime: String,
    var order_id: String,
    var method: Int?,
    var isBack: Int,
    var isAnnulled: Int,
    var isReturn: Int,
    var email: String,
    var ppkId: String,
    var canMakeReturn: Int?,
    var restrictionReturn: Int,
    var timeToReturn: Int,
    var timeType: Int,
    var timeOffset: Int,
    var buyDate: String,
    var stationFromCode: String,
    var stationFromName: String,
    var stationToCode: String,
    var stationToName: String,
    var trainID: String,
    var trainNumber: String,
    var trainName: String,
    var trainType: Int,
    var trainSubType: Int,
    var trainDep: String,
    var trainArr: String,
    var backTrainID: String?,
    var backTrainNumber: String?,
    var backTrainName: String?,
    var backTrainType: Int?,
    var backTrainSubType: Int?,
    var backTrainDep: String?,
    var backTrainArr: String?,
    var restrictionReOrder: Int,
    var bonus_earned: Int,
    var created_at: String,
    var updated_at: String,
    var tickets: ArrayList<HistoryTicketModel>?
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(HistoryTicketModel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(isCompleted)
        parcel.writeString(createTime)
        parcel.writeString(order_id)
        // method may be null, so it is written with writeValue, which stores a type marker before
        // the value. The constructor's readValue cast with as? Int turns a written null back into
        // null.
        parcel.writeValue(method)
        parcel.writeInt(isBack)
        parcel.writeInt(isAnnulled)
        parcel.writeInt(isReturn)
        parcel.writeString(email)
        parcel.writeString(ppkId)
        // canMakeReturn is nullable like method, so it is written as a tagged value and can come
        // back as null.
        parcel.writeValue(canMakeReturn)
        parcel.writeInt(restrictionReturn)
        parcel.writeInt(timeToReturn)
        parcel.writeInt(timeType)
        parcel.writeInt(timeOffset)
        parcel.writeString(buyDate)
        parcel.writeString(stationFromCode)
        parcel.writeString(stationFromName)
        parcel.writeString(stationToCode)
        parcel.writeString(stationToName)
        parcel.writeString(trainID)
        parcel.writeString(trainNumber)
        parcel.writeString(trainName)
        parcel.writeInt(trainType)
        parcel.writeInt(trainSubType)
        parcel.writeString(trainDep)
        parcel.writeString(trainArr)
        // The back-train strings are nullable. writeString records a null, and the constructor
        // reads these without !!, so a null stays null instead of throwing.
        parcel.writeString(backTrainID)
        parcel.writeString(backTrainNumber)
        parcel.writeString(backTrainName)
        // Back-train type and subtype are nullable Ints, so they use writeValue to match the
        // readValue calls at the same positions in the constructor.
        parcel.writeValue(backTrainType)
        parcel.writeValue(backTrainSubType)
        parcel.writeString(backTrainDep)
        parcel.writeString(backTrainArr)
        parcel.writeInt(restrictionReOrder)
        parcel.writeInt(bonus_earned)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // Written last because the constructor's final argument is createTypedArrayList. A null
        // list comes back as null and an empty list as empty, and each ticket is written by its
        // own writeToParcel.
        parcel.writeTypedList(tickets)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, as the Android framework requires, so orders can be rebuilt from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<HistoryOrderModel> {
        override fun createFromParcel(parcel: Parcel): HistoryOrderModel {
            return HistoryOrderModel(parcel)
        }

        /**
         * The framework uses this to allocate arrays of orders, and the slots start as null.
         */
        override fun newArray(size: Int): Array<HistoryOrderModel?> {
            return arrayOfNulls(size)
        }
    }
}
