/*
 * Callbacks that presenters call on their views for messages and progress.
 */
package ru.caltanex.crim.presentation.base

interface BaseView {
    fun showMessage(mess: String)
    fun showProgress()
    fun hideProgress()
}
