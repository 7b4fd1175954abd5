/*
 * Holds one passenger ticket of a history order and parcels it together with its micro tickets.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, so the
 * two must change together. Nullable seat data goes through writeValue/readValue so that null
 * survives, and the costs travel as doubles. The micro-ticket list is written last and rebuilt
 * through HistoryMicroTicketModel's CREATOR. HistoryOrderModel embeds a list of these tickets, so
 * its parcel contains each ticket's fields in this order.
 */
package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One passenger ticket of a history order with the micro tickets (barcodes) issued for it.
 */
class HistoryTicketModel(
    var id: String,
    var mobile_users_order_id: String,
    var isReturn: Int,
    var isBackTicket: Int,
    var carriageNumber: Int?,
    var placeNumber: Int?,
    var placeType: Int?,
    var clas: Int?,
    var firstName: String,
    var middleName: String,
    var lastName: String,
    var documentType: Int,
    var document: String,
    var ticketType: Int,
    var ticketLgota: Int,
    var ticketTypeTxt: String,
    var baggage: Int,
    var animal: Int,
    var bike: Int,
    var insurance: Int,
    var insuranceGoodId: Int,
    var insuranceCost: Int,
    var isInsuranceReturn: Int,
    var reserveID: String,
    var cost: Double,
    var packageCost: Double,
    var animalCost: Double,
    var bikeCost: Double,
    var isDiscount: Int,
    var discountName: String,
    var discountCost: Double,
    var saleDate: String,
    var created_at: String,
    var updated_at: String,
    var microTickets: ArrayList<HistoryMicroTicketModel>?
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(HistoryMicroTicketModel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(mobile_users_order_id)
        parcel.writeInt(isReturn)
        parcel.writeInt(isBackTicket)
        // Carriage, place, place type and class are nullable Ints. They are written as tagged
        // values so the constructor's readValue as? Int restores a null.
        parcel.writeValue(carriageNumber)
        parcel.writeValue(placeNumber)
        parcel.writeValue(placeType)
        parcel.writeValue(clas)
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(lastName)
        parcel.writeInt(documentType)
        parcel.writeString(document)
        parcel.writeInt(ticketType)
        parcel.writeInt(ticketLgota)
        parcel.writeString(ticketTypeTxt)
        parcel.writeInt(baggage)
        parcel.writeInt(animal)
        parcel.writeInt(bike)
        parcel.writeInt(insurance)
        parcel.writeInt(insuranceGoodId)
        parcel.writeInt(insuranceCost)
        parcel.writeInt(isInsuranceReturn)
        parcel.writeString(reserveID)
        // The four costs here and discountCost below are written as doubles. They match the five
        // readDouble calls at the same positions in the constructor.
        parcel.writeDouble(cost)
        parcel.writeDouble(packageCost)
        parcel.writeDouble(animalCost)
        parcel.writeDouble(bikeCost)
        parcel.writeInt(isDiscount)
        parcel.writeString(discountName)
        parcel.writeDouble(discountCost)
        parcel.writeString(saleDate)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // Written last to match the constructor's final createTypedArrayList, and a null list
        // comes back as null. Each micro ticket writes its own fields, including category.
        parcel.writeTypedList(microTickets)
    }

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework requires this CREATOR. HistoryOrderModel's constructor also passes it to
     * createTypedArrayList to rebuild its tickets.
     */
    companion object CREATOR : Parcelable.Creator<HistoryTicketModel> {
        override fun createFromParcel(parcel: Parcel): HistoryTicketModel {
            return HistoryTicketModel(parcel)
        }

        /**
         * Allocates null-filled arrays when the framework needs an array of tickets.
         */
        override fun newArray(size: Int): Array<HistoryTicketModel?> {
            return arrayOfNulls(size)
        }
    }
}
