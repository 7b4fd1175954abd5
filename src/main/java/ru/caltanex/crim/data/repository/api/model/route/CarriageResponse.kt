/*
 * Wraps the carriage found under the JSON key CarriageInfo in a response.
 */
package ru.caltanex.crim.data.repository.api.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CarriageResponse (
    @SerializedName("CarriageInfo")
    @Expose
    val carriage: CarriageApiModel
)
