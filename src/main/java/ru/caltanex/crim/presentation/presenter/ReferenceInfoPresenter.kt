/*
 * Loads reference entries for the PPK id currently held in AppPreferences, fetching on an io
 * thread and handling the result on the main thread; on success it replaces refList and tells the
 * view, on failure it prints the error and shows a generic message.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.region.ReferenceInfoModel
import ru.caltanex.crim.data.repository.RegionRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ReferenceInfoPresenter(view: ReferenceInfoPresenterView): BasePresenter<ReferenceInfoPresenter.ReferenceInfoPresenterView>() {

    private val regionRepository: RegionRepository = RegionRepository()
    /**
     * Read by the view after onSuccessReferenceList; cleared and refilled whole on each success,
     * so it never mixes two responses.
     */
    var refList = ArrayList<ReferenceInfoModel>()
    override var view: ReferenceInfoPresenterView = view

    interface ReferenceInfoPresenterView: BaseView {
        fun onSuccessReferenceList()
    }

    fun getReferenceInfo() {

        val disposable = regionRepository.getReferenceInfo(AppPreferences.ppkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    refList.clear()
                    refList.addAll(list)
                    view.onSuccessReferenceList()
                }, { e ->
                    e.printStackTrace()
                    view.showMessage("Ошибка")
                }
            )
        disposables.add(disposable)
    }

}
