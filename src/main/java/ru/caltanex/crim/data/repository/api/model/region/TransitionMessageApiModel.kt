/*
 * Describes a message the API may ask the app to show, read by Gson from camel-case keys that
 * match the property names.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only showMess is declared non-null; every other field is nullable, so readers must handle null
 * when a key is absent.
 */
data class TransitionMessageApiModel (
    @SerializedName("showMess")
    @Expose
    val showMess: Boolean,
    @SerializedName("messageId")
    @Expose
    val messageId: String?,
    @SerializedName("messageType")
    @Expose
    val messageType: Int?,
    @SerializedName("messageTitle")
    @Expose
    val messageTitle: String?,
    @SerializedName("messageText")
    @Expose
    val messageText: String?,
    @SerializedName("messageButton")
    @Expose
    val messageButton: String?,
    @SerializedName("messageCheckbox")
    @Expose
    val messageCheckbox: String?
)
