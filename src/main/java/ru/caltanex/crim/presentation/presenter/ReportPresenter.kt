/*
 * Sends a user's error report through UserRepository, choosing a text-only request when no
 * attachment bodies are given and a multipart request otherwise. In both cases the request runs on
 * the io scheduler and its result is delivered on the Android main thread. The view's progress
 * indicator is shown before the request and hidden in doFinally, whether the request succeeds or
 * fails. Each subscription is added to the inherited disposables container. The nested view
 * interface extends BaseView with a single success callback.
 */
package ru.caltanex.crim.presentation.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class ReportPresenter(
        override var view: ReportPresenterView
) : BasePresenter<ReportPresenter.ReportPresenterView>() {

    private val userRepository = UserRepository()

    /**
     * Photos and request bodies come in numbered pairs. The ppkId is not a parameter: it is read
     * from AppPreferences each time the request is built.
     */
    fun reportAnError(
            message:String,
            email:String,
            photo1: MultipartBody.Part?,
            request1: RequestBody?,
            photo2: MultipartBody.Part?,
            request2: RequestBody?,
            photo3: MultipartBody.Part?,
            request3: RequestBody?
    ){

        view.showProgress()

        // The branch is chosen only by the three RequestBody values, not by the photo parts. So a
        // call with every request null uses the text-only request and sends no photos, even if
        // photo parts are passed.
        if(request1 == null && request2 == null && request3 == null){
            disposables.add(
                    userRepository.reportAnError(
                            message,
                            email,
                            AppPreferences.ppkId

                    ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally {
                                view.hideProgress()
                            }
                            .subscribe({
                                // Success is judged by a substring test on the raw body text, so
                                // any response containing "success" anywhere counts. Any other
                                // text shows the send-error message.
                                if (it.body()!!.string().contains("success")){
                                    view.onSuccessSendReport()
                                }else{
                                    view.showMessage("Ошибка отправки обращения")
                                }
                            },{
                                // Every error from the stream, not only a lost connection, is
                                // shown with this same no-connection message.
                                view.showMessage("Нет соединения с интернетом")
                                it.printStackTrace()
                            })
            )
        }else{
            // At least one request body is non-null here. All six photo and request values are
            // passed through as given, including any that are null.
            disposables.add(
                    userRepository.reportAnError(
                            message,
                            email,
                            photo1,
                            request1,
                            photo2,
                            request2,
                            photo3,
                            request3,
                            AppPreferences.ppkId

                    ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally {
                                view.hideProgress()
                            }
                            .subscribe({
                                if (it.body()!!.string().contains("success")){
                                    view.onSuccessSendReport()
                                }else{
                                    view.showMessage("Ошибка отправки обращения")
                                }
                            },{
                                view.showMessage("Нет соединения с интернетом")
                                it.printStackTrace()
                            })
            )
        }
    }

    /**
     * The screen implements this. onSuccessSendReport is called only when the response text
     * contains "success".
     */
    interface ReportPresenterView: BaseView {
        fun onSuccessSendReport()
    }

}
