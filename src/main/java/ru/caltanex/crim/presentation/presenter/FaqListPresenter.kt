/*
 * Loads the FAQ question list for the stored ppkId on the io scheduler and fills faqList on the
 * main thread. The view is then told to redraw from faqList, which it shares with this presenter.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.region.FaqQuestionModel
import ru.caltanex.crim.data.repository.RegionRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class FaqListPresenter(
    override var view: FaqListPresenterView
)
    : BasePresenter<FaqListPresenter.FaqListPresenterView>() {

    private val regionRepository = RegionRepository()

    /**
     * The same instance is kept for the presenter's whole life, so an adapter holding it sees each
     * reload.
     */
    var faqList = ArrayList<FaqQuestionModel>()

    fun loadFaqList() {
        val disposable = regionRepository.getFaqList(AppPreferences.ppkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Clearing first makes the list match the latest response exactly; on error the
                // old items stay.
                faqList.clear()
                faqList.addAll(it)
                view.onSuccessGetFaqList()
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка")
            })
        disposables.add(disposable)
    }

    interface FaqListPresenterView : BaseView {
        fun onSuccessGetFaqList()
    }
}
