/*
 * Presenter for the success screen; it only binds a view interface that adds nothing to BaseView.
 */
package ru.caltanex.crim.presentation.presenter

import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class SuccessPresenter(
    override var view: SuccessPresenterView,
) : BasePresenter<SuccessPresenter.SuccessPresenterView>() {


    interface SuccessPresenterView : BaseView
}
