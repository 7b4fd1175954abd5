/*
 * Describes one entry of a carriage's PlaceType or Place list; every field is a nullable string,
 * so entries of either kind decode even when keys are missing.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Fields x, y, dir and isFree stay text, not numbers or a boolean.
 */
data class PlaceTypeApiModel (
    @SerializedName("Id")
    @Expose
    val id: String?,

    @SerializedName("Name")
    @Expose
    val name: String?,

    @SerializedName("Num")
    @Expose
    val num: String?,

    @SerializedName("X")
    @Expose
    val x: String?,

    @SerializedName("Y")
    @Expose
    val y: String?,

    @SerializedName("Dir")
    @Expose
    val dir: String?,

    @SerializedName("Type")
    @Expose
    val type: String?,

    @SerializedName("IsFree")
    @Expose
    val isFree: String?
) : ApiServiceProvider.AttributedModel()
