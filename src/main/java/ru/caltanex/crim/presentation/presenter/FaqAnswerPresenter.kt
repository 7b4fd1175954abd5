/*
 * Loads one FAQ answer for the given id and the stored ppkId on the io scheduler, then handles the
 * result on the main thread. The answer goes into faqModel and the view only gets a signal, so it
 * must read faqModel after onSuccessGetFaqAnswer.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.region.FaqQuestionModel
import ru.caltanex.crim.data.repository.RegionRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class FaqAnswerPresenter(
    override var view: FaqAnswerPresenterView
)
    : BasePresenter<FaqAnswerPresenter.FaqAnswerPresenterView>() {

    private val regionRepository = RegionRepository()

    /**
     * Stays null until the first successful load; each later success replaces it, and a failure
     * leaves it as it was.
     */
    var faqModel: FaqQuestionModel? = null

    fun getFaqAnswer(faqId: Long) {
        val disposable = regionRepository.getFaqAnswer(faqId, AppPreferences.ppkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                faqModel = it
                view.onSuccessGetFaqAnswer()
            }, {
                it.printStackTrace()
                view.showMessage("Ошибка")
            })
        disposables.add(disposable)
    }


    interface FaqAnswerPresenterView : BaseView {
        fun onSuccessGetFaqAnswer()
    }
}
