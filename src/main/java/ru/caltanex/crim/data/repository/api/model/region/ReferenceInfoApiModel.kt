/*
 * Maps one reference entry of id and title, with optional camelCase timestamps kept as strings.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so two instances with equal fields still compare unequal.
 */
class ReferenceInfoApiModel(
        @Expose @SerializedName("id")           val id: Long,
        @Expose @SerializedName("title")        val title: String,
        @Expose @SerializedName("createdAt")    val createdAt: String?,
        @Expose @SerializedName("updatedAt")    val updatedAt: String?
)
