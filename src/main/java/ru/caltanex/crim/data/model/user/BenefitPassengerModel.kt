/*
 * Carries a benefit passenger between Android components as a Parcelable and exposes it through
 * PassengerInfo. The Parcel constructor and writeToParcel must handle the same thirteen fields in
 * the same order, and CREATOR lets Android rebuild instances from a Parcel. Name, type and ticket
 * accessors return stored fields directly, while the document serial and number are produced on
 * each call by passing hash1 and hash2 to decryptDocument.
 */
package ru.caltanex.crim.data.model.user

import android.os.Parcel
import android.os.Parcelable
import ru.caltanex.crim.decryptDocument
import ru.caltanex.crim.presentation.presenter.PassengerInfo

class BenefitPassengerModel(var id: Long,
                            var ppkId: String,
                            var phone: String,
                            var personalId: String,
                            var surname: String,
                            var firstname: String,
                            var middlename: String,
                            var codeLgoty: Int,
                            var nameLgoty: String,
                            var documentLgoty: String,
                            var documentType: Int,
                            var hash1: String,
                            var hash2: String) : Parcelable, PassengerInfo
{

    // Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
    // every later value, so for example phone's string would land in ppkId. Each !! throws if a
    // string slot holds null.
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!
    )

    // with makes dest the receiver for every write. All written strings come from non-null
    // properties, so the matching readString()!! calls in the Parcel constructor succeed.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(ppkId)
        writeString(phone)
        writeString(personalId)
        writeString(surname)
        writeString(firstname)
        writeString(middlename)
        writeInt(codeLgoty)
        writeString(nameLgoty)
        writeString(documentLgoty)
        writeInt(documentType)
        writeString(hash1)
        writeString(hash2)
    }

    // Returns 0 because no field is a file descriptor that needs special marshalling.
    override fun describeContents() = 0

    override fun getLastName(): String {
        return surname
    }

    override fun getFirstName(): String {
        return firstname
    }

    override fun getMiddleName(): String {
        return middlename
    }

    override fun getTicketType(): String {
        return nameLgoty
    }

    override fun getDocType(): Int {
        return documentType
    }

    // Decrypts on every call rather than caching, so a changed hash1 is reflected the next time
    // the serial is read.
    override fun getDocSerial(): String {
        return decryptDocument(hash1, "serial")
    }

    override fun getDocNumber(): String {
        return decryptDocument(hash2, "number")
    }

    // Always true here, marking this PassengerInfo as a benefit passenger.
    override fun isBenefit(): Boolean {
        return true
    }

    override fun getPPKid(): String {
        return ppkId
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BenefitPassengerModel> = object : Parcelable.Creator<BenefitPassengerModel> {
            override fun createFromParcel(source: Parcel): BenefitPassengerModel = BenefitPassengerModel(source)
            override fun newArray(size: Int): Array<BenefitPassengerModel?> = arrayOfNulls(size)
        }
    }
}
