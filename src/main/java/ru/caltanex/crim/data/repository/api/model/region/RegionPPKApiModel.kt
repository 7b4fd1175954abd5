/*
 * Maps the ppk object of a region reply, keeping id_ppk and main_ppk as strings.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegionPPKApiModel(
        @Expose @SerializedName("id_ppk") val idPPK: String,
        @Expose @SerializedName("main_ppk") val mainPPK: String
)
