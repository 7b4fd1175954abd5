/*
 * Holds a bonus user as Gson reads it from JSON, with keys matching the property names; isActive
 * arrives as a string and bonusUserBalance as a Long.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BonusUserApiModel(
    @Expose
    @SerializedName("sex")
    var sex: Int,
    @Expose
    @SerializedName("birthdate")
    var birthdate: String,
    @Expose
    @SerializedName("bonusUserId")
    var bonusUserId: String,
    @Expose
    @SerializedName("bonusUserBalance")
    var bonusUserBalance: Long,
    @Expose
    @SerializedName("isActive")
    var isActive: String
)
