package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The reply's status string and its list of FAQ entries.
 */
class FaqQuestionListApiModel(
        @Expose @SerializedName("status")           var status: String,
        @Expose @SerializedName("list")             var list: ArrayList<FaqQuestionApiModel>
)
