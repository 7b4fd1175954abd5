/*
 * Pairs the idPPK and mainPPK strings that RegionModel holds as its ppk field.
 */
package ru.caltanex.crim.data.model.region

data class RegionPPKModel(val idPPK: String, val mainPPK: String)
