/*
 * Outer wrapper whose "PfrVerificationResult" key holds the result, typed nullable so an absent or
 * null key is allowed.
 */
package ru.caltanex.crim.data.repository.api.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PFRVerificationResultApiModelHolder(
        @SerializedName("PfrVerificationResult")
        @Expose
        val result: PFRVerificationResultApiModel?
)
