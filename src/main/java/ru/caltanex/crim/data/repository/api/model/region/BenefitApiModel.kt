package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * One trip benefit of the region; the code arrives as a string.
 */
data class BenefitApiModel(
    @SerializedName("Name")
    @Expose
    val name: String,
    @SerializedName("Code")
    @Expose
    val code: String
) : ApiServiceProvider.AttributedModel()
