/*
 * Groups a region's id, title, tehHelpTel, nested RegionPPKModel and systemTime, all non-null.
 */
package ru.caltanex.crim.data.model.region

data class RegionModel(
    val id: String,
    val title: String,
    val tehHelpTel: String,
    val ppk: RegionPPKModel,
    val systemTime: String
)
