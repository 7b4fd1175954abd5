/*
 * Carries a message's showMess flag, id, type, title, text and messageButton; only messageCheckbox
 * may be null.
 */
package ru.caltanex.crim.data.model.region

data class TransitionMessageModel (
    val showMess: Boolean,
    val messageId: String,
    val messageType: Int,
    val messageTitle: String,
    val messageText: String,
    val messageButton: String,
    val messageCheckbox: String?
)
