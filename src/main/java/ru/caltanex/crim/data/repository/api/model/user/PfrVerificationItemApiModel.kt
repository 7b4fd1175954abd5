/*
 * Holds one benefit-verification record that Gson reads from the API and that is passed between
 * Android components as a Parcelable. It also derives a hex digest from the snils and birthday
 * fields. The hash property builds a string and passes it to stribog, which reverses the bytes
 * both before and after a Stribog512 digest. isActive tests a date against the dd.MM.yyyy bounds,
 * and the companion builds a fixed escort record whose last three fields stay null.
 */
package ru.caltanex.crim.data.repository.api.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.security.MessageDigest
import java.security.Security
import java.util.Date
import java.util.Locale
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.format
import ru.caltanex.crim.isBetween
import ru.caltanex.crim.parseDate
import ru.caltanex.crim.presentation.view.extensions.stribog.StribogProvider
import ru.caltanex.crim.toHex

data class PfrVerificationItemApiModel(
    @Expose
    @SerializedName("DateFrom")
    val dateFrom: String,
    @Expose
    @SerializedName("DateTo")
    val dateTo: String,
    @Expose
    @SerializedName("PfrLgotaCode")
    val pfrLgotaCode: String,
    @Expose
    @SerializedName("PfrLgotaName")
    val pfrLgotaName: String,
    @Expose
    @SerializedName("EscortAvailable")
    val escortAvailable: String,
    @Expose
    @SerializedName("NsiVer")
    var nsiVer: String?,
    @Expose
    @SerializedName("Snils")
    var snils: String?,
    @Expose
    @SerializedName("Birthday")
    var birthday: String?
) : ApiServiceProvider.AttributedModel(), Parcelable {

    /**
     * Requires birthday to be non-null, or the !! throws. The birthday is parsed as dd.MM.yyyy,
     * reformatted as yyyyMMdd, and appended directly after snils before hashing.
     */
    val hash: String
        get() {
            return stribog("$snils${format(parseDate(birthday!!, "dd.MM.yyyy"), "yyyyMMdd")}")
        }

    /**
     * Uses the bytes of str in the platform default charset. Both reversals are part of the
     * result, so removing either one changes every hash value.
     */
    private fun stribog(str: String): String {
        var inputData = str.toByteArray()

        // Перед охешированием надо развернуть исходную строку
        inputData.reverse()

        var provider = Security.getProvider("Stribog")
        // The provider is registered on first use so that MessageDigest.getInstance below can
        // resolve Stribog512; once a provider named Stribog is found, the add is skipped.
        if (provider == null) {
            Security.addProvider(StribogProvider())
        }

        val messageDigest = MessageDigest.getInstance("Stribog512");
        var hash: ByteArray = messageDigest.digest(inputData)
        // Перед конвертацией хеша в hex юзаю реверс
        hash.reverse()
        // Locale.ROOT keeps the uppercase conversion independent of the device language.
        return hash.toHex().uppercase(Locale.ROOT)
    }

    /**
     * Defaults to the current moment. Both bounds are reparsed with dd.MM.yyyy on every call, and
     * whether the end dates count as inside depends on isBetween.
     */
    fun isActive(date: Date = Date()): Boolean {
        return date.isBetween(parseDate(dateFrom, "dd.MM.yyyy"), parseDate(dateTo, "dd.MM.yyyy"))
    }

    //region Parcelable
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly, because Parcel
     * values are read back by position, not by name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(dateFrom)
            writeString(dateTo)
            writeString(pfrLgotaCode)
            writeString(pfrLgotaName)
            writeString(escortAvailable)
            writeString(nsiVer)
            writeString(snils)
            writeString(birthday)
        }
    }

    /**
     * The first five reads are asserted non-null to match the non-null properties, while the last
     * three may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PfrVerificationItemApiModel> =
            object : Parcelable.Creator<PfrVerificationItemApiModel> {
                override fun createFromParcel(source: Parcel): PfrVerificationItemApiModel {
                    return PfrVerificationItemApiModel(source)
                }

                override fun newArray(size: Int): Array<PfrVerificationItemApiModel?> {
                    return arrayOfNulls(size)
                }
            }

        // Builds an escort entry that starts today and has no snils or birthday, so its hash
        // getter must not be called.
        fun createEscortItem(): PfrVerificationItemApiModel {
            return PfrVerificationItemApiModel(
                dateFrom = format(Date(), "dd.MM.yyyy"),
                dateTo = "01.01.2030",
                pfrLgotaCode = "2424",
                pfrLgotaName = "Льготный: Сопровождающий",
                escortAvailable = "0",
                nsiVer = null,
                snils = null,
                birthday = null
            )
        }
    }
    //endregion
}
