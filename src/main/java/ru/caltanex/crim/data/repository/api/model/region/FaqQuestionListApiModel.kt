package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON key status is bound to the property named id, so renaming either side breaks mapping.
 */
class FaqQuestionListApiModel(
        @Expose @SerializedName("status")           var id: String,
        @Expose @SerializedName("list")             var list: ArrayList<FaqQuestionApiModel>
)
