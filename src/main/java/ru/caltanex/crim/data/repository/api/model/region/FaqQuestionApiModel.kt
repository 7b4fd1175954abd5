/*
 * Maps one FAQ entry from snake_case JSON keys onto mutable properties.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only id and question are non-null; answer and both timestamps may be missing, and the timestamps
 * stay raw strings.
 */
data class FaqQuestionApiModel(
        @Expose @SerializedName("id")        var id: Long,
        @Expose @SerializedName("question")  var question: String,
        @Expose @SerializedName("answer")    var answer: String?,
        @Expose @SerializedName("created_at") var createdAt: String?,
        @Expose @SerializedName("updated_at") var updatedAt: String?
)
