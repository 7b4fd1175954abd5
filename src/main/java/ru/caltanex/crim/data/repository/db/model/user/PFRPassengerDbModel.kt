/*
 * Stores a passenger entitled to a PFR benefit as a Realm record and exposes it through
 * PassengerInfo and Parcelable. The companion's create inserts records with the next integer id
 * inside its own write transaction. The benefit list is kept as JSON text and parsed on demand,
 * and getHash digests the SNILS and birthday into an uppercase hex string.
 */
package ru.caltanex.crim.data.repository.db.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.security.MessageDigest
import java.security.Security
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.format
import ru.caltanex.crim.parseDate
import ru.caltanex.crim.toHex
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.presentation.presenter.PassengerInfo
import ru.caltanex.crim.presentation.view.extensions.stribog.StribogProvider

/**
 * Realm needs the class to be open and to have a no-argument constructor, which the default value
 * on every parameter provides; benefitInfo holds JSON text rather than a relation.
 */
open class PFRPassengerDbModel(
        @PrimaryKey var id : Int = 0,
        var lastname: String = "",
        var firstname: String = "",
        var middlename: String = "",
        var documentType: Int = 0,
        var documentSerial: String = "",
        var documentNum: String = "",
        var snils: String = "",
        var birthday: String = "",
        var benefitInfo: String = "") : RealmObject(), PassengerInfo, Parcelable {



    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PFRPassengerDbModel> = object : Parcelable.Creator<PFRPassengerDbModel> {
            override fun createFromParcel(source: Parcel): PFRPassengerDbModel = PFRPassengerDbModel(source)
            override fun newArray(size: Int): Array<PFRPassengerDbModel?> = arrayOfNulls(size)
        }

        /**
         * Returns one more than the largest stored id, or 1 when the table is empty, so stored ids
         * 3 and 7 give 8.
         */
        private fun getNewId(realm: Realm): Int {
            val lastId =
                    realm.where(PFRPassengerDbModel::class.java)?.max("id")
            return if(lastId != null)
                lastId.toInt() + 1
            else 1
        }

        /**
         * Must be called outside a write transaction on this Realm, since it opens and commits its
         * own; the id is chosen inside that transaction, and the returned object is managed by the
         * Realm.
         */
        fun create(realm: Realm,
                   lastName : String,
                   firstName: String,
                   middleName: String,
                   documentType: Int,
                   documentSerial: String,
                   documentNum: String,
                   snils: String,
                   birthday: String,
                   benefitInfo: String) : PFRPassengerDbModel {
            realm.beginTransaction()
            val passenger : PFRPassengerDbModel
                    = realm.createObject(PFRPassengerDbModel::class.java, getNewId(realm))
            passenger.lastname = lastName
            passenger.firstname = firstName
            passenger.middlename = middleName
            passenger.documentType = documentType
            passenger.documentSerial = documentSerial
            passenger.documentNum = documentNum
            passenger.snils = snils
            passenger.birthday = birthday
            passenger.benefitInfo = benefitInfo
            realm.commitTransaction()
            return passenger
        }
    }

    fun getBenefitItems() : ArrayList<PfrVerificationItemApiModel> {
        val gson = Gson()
        // benefitInfo must hold a JSON array of items; a parse that yields null fails the cast to
        // a non-null list.
        return gson.fromJson(benefitInfo, object : TypeToken<ArrayList<PfrVerificationItemApiModel?>?>() {}.type) as ArrayList<PfrVerificationItemApiModel>
    }

    fun getHash() : String {
        // Birthday must be in dd.MM.yyyy form and is rewritten as yyyyMMdd before it is appended,
        // so 05.03.1990 adds 19900305 after the SNILS.
        return stribog(snils + format(parseDate(birthday, "dd.MM.yyyy"), "yyyyMMdd"))
    }

    private fun stribog(str: String): String {
        // Both the input bytes and the digest are reversed, so dropping either reversal changes
        // every hash this returns.
        val bytes = str.toByteArray()
        bytes.reverse()
        // Registers the provider only when none is installed under the name Stribog, so repeated
        // calls add it once per process.
        if(Security.getProvider("Stribog") == null) {
            Security.addProvider(StribogProvider())
        }

        val md = MessageDigest.getInstance("Stribog512")
        val result = md.digest(bytes)
        result.reverse()
        return result.toHex().uppercase()
    }

    // parcelling implements

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; every string must be
     * non-null, because that constructor asserts each one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(lastname)
        dest.writeString(firstname)
        dest.writeString(middlename)
        dest.writeInt(documentType)
        dest.writeString(documentSerial)
        dest.writeString(documentNum)
        dest.writeString(snils)
        dest.writeString(birthday)
        dest.writeString(benefitInfo)
    }

    override fun getLastName(): String {
        return lastname
    }

    override fun getFirstName(): String {
        return firstname
    }

    override fun getMiddleName(): String {
        return middlename
    }

    override fun getDocType(): Int {
        return documentType
    }

    override fun getDocSerial(): String {
        return documentSerial
    }

    override fun getDocNumber(): String {
        return documentNum
    }

    /**
     * Comes from app preferences rather than from the stored record, so it reflects the current
     * setting for every passenger.
     */
    override fun getPPKid(): String {
        return AppPreferences.ppkId
    }

    /**
     * Every instance reports itself as a benefit passenger, and as a PFR one below, whatever
     * benefitInfo holds.
     */
    override fun isBenefit(): Boolean {
        return true
    }

    override fun isPFRBenefit(): Boolean {
        return true
    }

    override fun getTicketType(): String {
        return "Льготный (ПФР)"
    }

}
