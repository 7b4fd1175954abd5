/*
 * Outer level of the benefits reply, whose TripBenefites key holds a BenefitsObject.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BenefitResponse(
        @Expose @SerializedName("TripBenefites")      val benefitsObject : BenefitsObject
)
