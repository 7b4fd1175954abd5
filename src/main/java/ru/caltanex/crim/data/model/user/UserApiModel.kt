/*
 * Maps a user JSON response that Gson fills field by field. It covers status and error code,
 * contact and name data, bonus details, and lists of favourite and benefit passengers. Every field
 * is nullable, so any key missing from the JSON leaves that property null.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserApiModel(
    @SerializedName("errCode") @Expose
    var errCode: Int?,

    @SerializedName("status") @Expose
    var status: String?,

    @SerializedName("hash") @Expose
    var hash: String?,

    @SerializedName("email") @Expose
    var email: String?,

    @SerializedName("bonusUser") @Expose
    var bonusUser: BonusUserApiModel?,

    @SerializedName("surname") @Expose
    var surname: String?,

    @SerializedName("firstname") @Expose
    var firstname: String?,

    @SerializedName("middlename") @Expose
    var middlename: String?,

    @SerializedName("phone") @Expose
    var phone: String?,

    @SerializedName("list") @Expose
    var list: ArrayList<FavPassengerApiModel>?,

    @SerializedName("list_benefits") @Expose
    var list_benefits: ArrayList<BenefitPassengerApiModel>?
)
