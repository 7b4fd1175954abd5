/*
 * Carries the user profile fields Gson reads from the API and turns them into the app's UserModel
 * in a single call. createUserModel copies the shared fields directly and wraps sex, birthdate and
 * bonusUserId into a BonusUserModel. It also derives a passenger list from the account holder's
 * own name.
 */
package ru.caltanex.crim.data.repository.api.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.BonusUserModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.UserModel

data class UserDataApiModel(
    @Expose
    @SerializedName("id")
    var id: Long?,

    @Expose
    @SerializedName("email")
    var email: String?,

    @Expose
    @SerializedName("hash")
    var hash: String?,

    @Expose
    @SerializedName("surname")
    var surname: String?,

    @Expose
    @SerializedName("firstname")
    var firstname: String?,

    @Expose
    @SerializedName("middlename")
    var middlename: String?,

    @Expose
    @SerializedName("phone")
    var phone: String?,

    @Expose
    @SerializedName("reg_date")
    var regDate: String?,

    @Expose
    @SerializedName("ppk_id")
    var ppkId: String?,

    @Expose
    @SerializedName("birthdate")
    var birthdate: String?,

    @Expose
    @SerializedName("sex")
    var sex: Int?,

    @Expose
    @SerializedName("bonusUserId")
    var bonusUserId: String?,

    @Expose
    @SerializedName("status")
    var status: String?,

    @Expose
    @SerializedName("errCode")
    var errCode: Int?,
) {

    /**
     * The passenger list gets one entry only when surname, firstname and middlename are all
     * non-null; otherwise it is empty, which is what keeps the !! assertions inside from throwing.
     * BonusUserModel receives 0L and an empty string as its last two arguments, the passenger
     * entry receives zeros, empty strings and null, and list_benefits always starts empty.
     */
    fun createUserModel(): UserModel =
        UserModel(
            errCode = this.errCode,
            status = this.status,
            hash = this.hash,
            email = this.email,
            bonusUser = BonusUserModel(
                this.sex,
                this.birthdate,
                this.bonusUserId,
                0L,
                ""
            ),
            middlename = this.middlename,
            firstname = this.firstname,
            surname = this.surname,
            phone = this.phone,
            list = if (this.surname == null || this.middlename == null || this.firstname == null) arrayListOf() else arrayListOf(
                FavPassengerModel(
                    this.id,
                    this.surname!!,
                    this.firstname!!,
                    this.middlename!!,
                    0,
                    0,
                    "",
                    "",
                    null
                )
            ),
            list_benefits = arrayListOf<BenefitPassengerModel>()
        )
}
