/*
 * Gson shape of one saved route between two stations, carrying both station ids and their display
 * names.
 */
package ru.caltanex.crim.data.repository.api.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only id, the two timestamps and routeId are nullable; the timestamps stay raw strings and are
 * not parsed here.
 */
class FavRouteApiModel(
    @SerializedName("id")
    @Expose
    val id: Long?,
    @SerializedName("st1")
    @Expose
    val st1: Long,
    @SerializedName("st2")
    @Expose
    val st2: Long,
    @SerializedName("st1Name")
    @Expose
    val st1Name: String,
    @SerializedName("st2Name")
    @Expose
    val st2Name: String,
    @SerializedName("created_at")
    @Expose
    val createdAt: String?,
    @SerializedName("updated_at")
    @Expose
    val updatedAt: String?,
    @SerializedName("routeId")
    @Expose
    val routeId: Long?
)
