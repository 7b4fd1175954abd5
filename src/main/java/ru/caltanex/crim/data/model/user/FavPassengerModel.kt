/*
 * Holds a saved passenger's name, ticket and document fields and exposes them through
 * PassengerInfo, and lets Android pass the object between components as a Parcel. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, and the CREATOR companion
 * rebuilds instances from that stream. The document serial and number are stored as hash1 and
 * hash2 and are turned back into text by decryptDocument on every getter call.
 */
package ru.caltanex.crim.data.model.user

import android.os.Parcel
import android.os.Parcelable
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.decryptDocument
import ru.caltanex.crim.presentation.presenter.PassengerInfo

class FavPassengerModel(
    var id: Long?,
    var surname: String,
    var firstname: String,
    var middlename: String,
    var ticketType: Int,
    var documentType: Int,
    var hash1: String,
    var hash2: String,
    var passengerId: Long?
) : PassengerInfo, Parcelable {

    /**
     * Each read must match writeToParcel in order and type. The !! asserts throw if a string was
     * written as null, and id or passengerId come back null when null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun isBenefit(): Boolean {
        return false
    }

    /**
     * writeValue keeps the nullable Longs nullable. Any change to the order or types here needs
     * the same change in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(surname)
        parcel.writeString(firstname)
        parcel.writeString(middlename)
        parcel.writeInt(ticketType)
        parcel.writeInt(documentType)
        parcel.writeString(hash1)
        parcel.writeString(hash2)
        parcel.writeValue(passengerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getLastName(): String {
        return surname
    }

    override fun getFirstName(): String {
        return firstname
    }

    override fun getMiddleName(): String {
        return middlename
    }

    /**
     * Returns the stored number as text, so 3 becomes "3".
     */
    override fun getTicketType(): String {
        return ticketType.toString()
    }

    override fun getDocType(): Int {
        return documentType
    }

    /**
     * Decrypts anew on each call and passes a label naming which document field is being read.
     */
    override fun getDocSerial(): String {
        return decryptDocument(hash1, "serial")
    }

    override fun getDocNumber(): String {
        return decryptDocument(hash2, "number")
    }

    /**
     * Comes from app-wide preferences rather than from this object, so every passenger returns the
     * same value, and it may be null.
     */
    override fun getPPKid(): String? {
        return AppPreferences.ppkId
    }

    companion object CREATOR : Parcelable.Creator<FavPassengerModel> {
        override fun createFromParcel(parcel: Parcel): FavPassengerModel {
            return FavPassengerModel(parcel)
        }

        override fun newArray(size: Int): Array<FavPassengerModel?> {
            return arrayOfNulls(size)
        }
    }
}
