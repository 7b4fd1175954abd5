/*
 * Holds a message id and type with a mutable lastShow Date, which data-class equals and hashCode
 * include.
 */
package ru.caltanex.crim.data.model.region

import java.util.Date

data class LogAlertModel(
    val messageId: String,
    val messageType: Int,
    var lastShow: Date
)
