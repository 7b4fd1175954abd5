package ru.caltanex.crim.data.model.region

/**
 * A trip benefit of the region; the code is kept as a raw string.
 */
data class BenefitModel(
    val name: String,
    val code: String
)
