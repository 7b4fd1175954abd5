/*
 * Holds one carriage decoded from JSON: identifiers, class, seat count, optional system time and
 * error text, and two optional lists that both use the PlaceTypeApiModel shape.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Gson fills these by the SerializedName keys; placeCount stays a string, so callers must parse
 * it.
 */
data class CarriageApiModel (
    @SerializedName("Id")
    @Expose
    val id: String,

    @SerializedName("Num")
    @Expose
    val num: String,

    @SerializedName("Name")
    @Expose
    val name: String,

    @SerializedName("Class")
    @Expose
    val clas: String,

    @SerializedName("PlaceCount")
    @Expose
    val placeCount: String,

    @SerializedName("SystemTime")
    @Expose
    val systemTime: String?,

    @SerializedName("ErrorMessage")
    @Expose
    val errorMessage: String?,

    @SerializedName("PlaceType")
    @Expose
    val placeType: ArrayList<PlaceTypeApiModel>?,

    @SerializedName("Place")
    @Expose
    val place: ArrayList<PlaceTypeApiModel>?
) : ApiServiceProvider.AttributedModel()
