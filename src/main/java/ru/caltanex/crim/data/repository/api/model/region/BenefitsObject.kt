/*
 * Inner level of the benefits reply, mapping the TripBenefit key to a BenefitApiModel list.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BenefitsObject(
        @Expose @SerializedName("TripBenefit")      val benefits : ArrayList<BenefitApiModel>
)
