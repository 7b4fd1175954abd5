/*
 * Holds the single "hashCode" string that Gson reads from a verification response.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PFRVerificationApiModel(
    @SerializedName("hashCode") @Expose
    var hashCode: String
)
