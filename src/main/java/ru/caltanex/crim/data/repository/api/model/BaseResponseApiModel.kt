/*
 * Holds the common status reply fields that Gson reads. All four are nullable, so keys missing
 * from the JSON leave null. @Expose matters only if Gson is built to exclude unannotated fields.
 */
package ru.caltanex.crim.data.repository.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BaseResponseApiModel(
    @SerializedName("status")
    @Expose
    var status: String?,

    @SerializedName("statusEmail")
    @Expose
    var statusEmail: String?,

    @SerializedName("errCode")
    @Expose
    var errCode: Int?,

    @SerializedName("hash")
    @Expose
    var hash: String?
)
