/*
 * Carries one barcode record of a history order between Android components by way of a Parcel, and
 * adds two display helpers. writeToParcel and the Parcel constructor must handle the ten fields in
 * the same order, because the Parcel stores no field names. CREATOR is what the platform calls to
 * rebuild the object.
 */
package ru.caltanex.crim.data.model.history

import android.os.Parcel
import android.os.Parcelable

data class BarcodeModel(
    var reserveId: String,
    var index: String,
    var image: ByteArray? = null,
    var orderId: String? = null,
    var saleDate: String? = null,
    var route: String? = null,

    var passengerIndex: String? = null,
    var category: String? = null,
    var saleType: String? = null,
    var ppkId: String? = null
) : Parcelable {

    // Reads fields in the same order as writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createByteArray(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Returns false both when image is null and when it is an empty array.
     */
    fun hasImage(): Boolean {
        return image?.isNotEmpty() ?: false
    }

    fun getBarcodeTypeString(): String {
        // Built before the when so that every branch can embed it; a null passengerIndex appears
        // as the text null.
        var result: String = "$passengerIndex-й пассажир"

        // Category codes are matched as strings. For example, passengerIndex "2" with category "3"
        // gives the hand-luggage label followed by (2-й пассажир), and an unknown or null category
        // returns only the passenger part.
        return when (category) {
            "0" -> "Полный ($result)"
            "1" -> "Детский 5-7 лет ($result)"
            "2" -> "Детский до 5 лет ($result)"
            "3" -> "Ручная кладь ($result)"
            "4" -> "Живность ($result)"
            "5" -> "Велосипед ($result)"

            else -> result
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reserveId)
        parcel.writeString(index)
        // A null image written here is read back by createByteArray as null, not as an empty
        // array.
        parcel.writeByteArray(image)
        parcel.writeString(orderId)
        parcel.writeString(saleDate)
        parcel.writeString(route)
        parcel.writeString(passengerIndex)
        parcel.writeString(category)
        parcel.writeString(saleType)
        parcel.writeString(ppkId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeModel> {
        override fun createFromParcel(parcel: Parcel): BarcodeModel {
            return BarcodeModel(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeModel?> {
            return arrayOfNulls(size)
        }
    }
}
