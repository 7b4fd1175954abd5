/*
 * A plain class rather than a data class, so instances compare by identity; both timestamps may be
 * null.
 */
package ru.caltanex.crim.data.model.region

class ReferenceInfoModel (
    val id: Long,
    val title: String,
    val createdAt: String?,
    val updatedAt: String?
)
