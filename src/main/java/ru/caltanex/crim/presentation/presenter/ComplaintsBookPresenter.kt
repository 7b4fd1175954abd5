/*
 * Submits a complaint text, with up to three optional photos, through UserRepository, running the
 * request on the IO scheduler and handling the result on the main thread. The view's progress
 * indicator is shown before the request and hidden on every outcome, since both the result and
 * error handlers of each branch call hideProgress. The repository overload is chosen only by
 * whether any RequestBody argument is present. A status containing "ok" counts as success; a null
 * or other status and any thrown error each show a message instead.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ComplaintsBookPresenter(override var view: ComplaintsBookPresenterView ) :
    BasePresenter<ComplaintsBookPresenter.ComplaintsBookPresenterView>(){

    private var userRepository = UserRepository()

    fun addComplaint(comment: String, photo1: MultipartBody.Part?, request1: RequestBody?,
                     photo2: MultipartBody.Part?, request2: RequestBody?,
                     photo3: MultipartBody.Part?, request3: RequestBody?){
        view.showProgress()

        // Only the request bodies are tested, not the photo parts. For example, photo1 set with
        // all three requests null takes the text-only call and sends no photo, while request2
        // alone non-null takes the multipart call.
        if(request1 == null && request2 == null && request3 == null){
            val disposable = userRepository.complaintsAdd(comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({receivedModel ->

                    if(receivedModel.status != null){
                        // This is a substring test, so any status that includes "ok", such as
                        // "ok_sent", is treated as success.
                        if(receivedModel.status!!.contains("ok")){
                            view.onSuccessAddComplaint()
                        } else {
                            view.showMessage("Ошибка отправки обращения")
                        }
                    } else {
                        view.showMessage("Ошибка отправки обращения")
                    }
                    // Runs after either outcome of the status check, balancing the showProgress
                    // call made before the request.
                    view.hideProgress()
                }, {throwable ->
                    view.showMessage("Нет соединения с интернетом")
                    // Every throwable is reported as a missing connection, whatever its cause.
                    view.hideProgress()
                    throwable.printStackTrace()
                })
            disposables.add(disposable)
        } else {
            // All six values are passed in order, each photo part followed by its request body,
            // nulls included.
            val disposable = userRepository.complaintsAdd(comment, photo1, request1,
                photo2, request2, photo3, request3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({receivedModel ->

                    if(receivedModel.status != null){
                        if(receivedModel.status!!.contains("ok")){
                            view.onSuccessAddComplaint()
                        } else {
                            view.showMessage("Ошибка отправки обращения")
                        }
                    } else {
                        view.showMessage("Ошибка отправки обращения")
                    }
                    view.hideProgress()
                }, {throwable ->
                    view.showMessage("Нет соединения с интернетом")
                    view.hideProgress()
                    throwable.printStackTrace()
                })
            // Stored in the inherited disposables, just as in the text-only branch.
            disposables.add(disposable)
        }


    }

    /**
     * The view contract is BaseView plus the callback run when a complaint is accepted.
     */
    interface ComplaintsBookPresenterView: BaseView {
        fun onSuccessAddComplaint()
    }
}
