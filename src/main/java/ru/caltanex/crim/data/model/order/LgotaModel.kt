/*
 * Builds a benefit description from one of three sources: a ticket type matched against the
 * categories and benefits stored in AppPreferences, a saved benefit passenger, or a pfr
 * verification item. The init block fills the mutable fields from whichever source is given. The
 * Parcel path saves and restores only those fields, so a restored instance has all three
 * constructor values null.
 */
package ru.caltanex.crim.data.model.order

import android.os.Parcel
import android.os.Parcelable

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel

/**
 * Because this is a data class, equals, hashCode and copy use only the three constructor values,
 * not the derived fields below.
 */
data class LgotaModel(val ticketType: Int? = null, val benefitPassenger: BenefitPassengerModel? = null, val pfrItem: PfrVerificationItemApiModel? = null) : Parcelable {
    var name = ""
    var orderType = 0
    var lgotaCode = 0
    var isPfr = false
    var pfrNsiVer = ""
    var snils = ""
    var birthday = ""
    var benefitPersonalId = ""
    var benefitPhone = ""

    val isBenefit: Boolean
        get() = benefitPersonalId.isNotEmpty()

    init {
        // The first non-null source wins, checked in the order ticketType, benefitPassenger,
        // pfrItem. When all three are null, every field keeps its default.
        when {
            ticketType != null -> {
                name = LGOTS[ticketType]
                val categories = AppPreferences.categories
                // Without a matching sale category the order is a benefit order (type 3)
                orderType =
                    when (categories.any { name.contains(it.name) }) {
                        true -> {
                            categories.first { name.contains(it.name) }.id.toInt()
                        }
                        false -> 3
                    }
                lgotaCode =
                    when (orderType == 3) {
                        // The code comes from the first benefit whose name occurs in the lgota
                        // name. first throws NoSuchElementException if no benefit matches.
                        true -> AppPreferences.benefits
                            .first { name.contains(it.name) }.code.toInt()
                        false -> 0
                    }
            }
            benefitPassenger != null -> {
                name = benefitPassenger.nameLgoty
                orderType = 3
                lgotaCode = benefitPassenger.codeLgoty
                benefitPersonalId = benefitPassenger.personalId
                benefitPhone = benefitPassenger.phone
            }
            pfrItem != null -> {
                name = pfrItem.pfrLgotaName
                orderType = 3
                lgotaCode = pfrItem.pfrLgotaCode.toInt()
                isPfr = true
                pfrNsiVer = pfrItem.nsiVer ?: ""
                snils = pfrItem.snils ?: ""
                birthday = pfrItem.birthday ?: ""
            }
        }
    }

    constructor(parcel: Parcel) : this() {
        // this() ran init with all sources null, so only these reads set the fields. They follow
        // writeToParcel's order.
        name = parcel.readString()!!
        orderType = parcel.readInt()
        lgotaCode = parcel.readInt()
        benefitPersonalId = parcel.readString()!!
        benefitPhone = parcel.readString()!!
        isPfr = parcel.readInt() == 1
        pfrNsiVer = parcel.readString()!!
        snils = parcel.readString()!!
        birthday = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(orderType)
        parcel.writeInt(lgotaCode)
        parcel.writeString(benefitPersonalId)
        parcel.writeString(benefitPhone)
        parcel.writeInt(if (isPfr) 1 else 0)
        parcel.writeString(pfrNsiVer)
        parcel.writeString(snils)
        parcel.writeString(birthday)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LgotaModel> {
        override fun createFromParcel(parcel: Parcel): LgotaModel {
            return LgotaModel(parcel)
        }

        override fun newArray(size: Int): Array<LgotaModel?> {
            return arrayOfNulls(size)
        }
    }
}
