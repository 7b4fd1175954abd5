/*
 * One FAQ entry by id; the answer and both timestamps may be null.
 */
package ru.caltanex.crim.data.model.region

data class FaqQuestionModel(
    val id: Long,
    val question: String,
    val answer: String?,
    val createdAt: String?,
    val updatedAt: String?
)
