/*
 * Maps a region reply whose ppk key holds a nested RegionPPKApiModel beside plain string fields.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null; tehHelpTel and SystemTime are read as strings with no parsing.
 */
data class RegionApiModel(
        @Expose @SerializedName("id")           val id: String,
        @Expose @SerializedName("title")        val title: String,
        @Expose @SerializedName("tehHelpTel")        val tehHelpTel: String,
        @Expose @SerializedName("ppk")          val ppk: RegionPPKApiModel,
        @Expose @SerializedName("SystemTime")   val systemTime: String
)
