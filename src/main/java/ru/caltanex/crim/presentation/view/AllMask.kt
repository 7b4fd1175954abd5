package ru.caltanex.crim.presentation.view

/**
 * Input masks for MaskedTextChangedListener; date gives dd.MM.yyyy.
 */
enum class AllMask(val mask: String) {
    /**
     * Each 0 is a required digit. A {.} is a fixed dot that appears in the text as the user types.
     */
    date("[00]{.}[00]{.}[0000]")
}
