/*
 * Holds a passenger record as Gson reads it from JSON, with each property bound to its key by
 * @SerializedName and kept under @Expose filtering.
 */
package ru.caltanex.crim.data.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * passengerId is the only nullable property, so it may be absent or null in the payload;
 * ticketType and documentType are integer codes.
 */
class FavPassengerApiModel(

        @Expose
        @SerializedName("id")
        var id: Long,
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
        @SerializedName("ticketType")
        var ticketType: Int,
        @Expose
        @SerializedName("documentType")
        var documentType: Int,
        @Expose
        @SerializedName("hash1")
        var hash1: String,
        @Expose
        @SerializedName("hash2")
        var hash2: String,
        @Expose
        @SerializedName("passengerId")
        var passengerId: Long?
)
