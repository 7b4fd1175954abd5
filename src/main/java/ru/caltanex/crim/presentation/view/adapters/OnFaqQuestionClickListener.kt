/*
 * Callback for taps on a FAQ question, passing its nullable id.
 */
package ru.caltanex.crim.presentation.view.adapters

interface OnFaqQuestionClickListener {
    fun onItemClick(faqId: Long?)
}
