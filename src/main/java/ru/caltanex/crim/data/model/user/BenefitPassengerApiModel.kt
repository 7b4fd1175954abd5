/*
 * Holds one benefit passenger record as Gson reads it from JSON. Each property is bound to its
 * snake_case key by @SerializedName and marked with @Expose, so Gson builders that skip unexposed
 * fields still include it.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null Kotlin type. codeLgoty and documentType are integer codes, and
 * hash1 and hash2 are kept as the raw strings from the payload.
 */
class BenefitPassengerApiModel(
        @Expose
        @SerializedName("id")
        var id: Long,
        @Expose
        @SerializedName("ppk_id")
        var ppkId: String,
        @Expose
        @SerializedName("phone")
        var phone: String,
        @Expose
        @SerializedName("personal_id")
        var personalId: String,
        @Expose
        @SerializedName("surname")
        var surname: String,
        @Expose
        @SerializedName("firstname")
        var firstname: String,
        @Expose
        @SerializedName("middlename")
        var middlename: String,
        @Expose
        @SerializedName("code_lgoty")
        var codeLgoty: Int,
        @Expose
        @SerializedName("name_lgoty")
        var nameLgoty: String,
        @Expose
        @SerializedName("document_lgoty")
        var documentLgoty: String,
        @Expose
        @SerializedName("document_type")
        var documentType: Int,
        @Expose
        @SerializedName("hash1")
        var hash1: String,
        @Expose
        @SerializedName("hash2")
        var hash2: String
)
