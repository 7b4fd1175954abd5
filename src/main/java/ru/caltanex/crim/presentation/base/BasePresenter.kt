/*
 * Base presenter holding its view and the Rx subscriptions it clears on stop.
 */
package ru.caltanex.crim.presentation.base

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<out T> {

    abstract val view: T

    var disposables = CompositeDisposable()
    fun onStop(){
        disposables.clear()
    }
}
