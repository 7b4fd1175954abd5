/*
 * Prepares the app for work: it fetches a client key, then loads the selected region's PPK, sale
 * categories and benefits in a chain, saves them and decides whether a transition message must be
 * shown. The chain runs through checkRes: each loader's success callback passes the next
 * RegionLoader stage, so the order is PPK from local storage, PPK from the server, sale
 * categories, benefits, then FINISH. ppkModel, saleCategories and benefits carry results between
 * stages until saveChanges writes them to AppPreferences and the repository. Every subscription is
 * added to disposables, and the view hears each outcome through StartPresenterView.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlin.random.Random
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.DOPS
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.model.region.TransitionMessageModel
import ru.caltanex.crim.data.repository.RegionRepository
import ru.caltanex.crim.data.repository.UserRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class StartPresenter(
    val context: Context,
    override var view: StartPresenterView,
) : BasePresenter<StartPresenter.StartPresenterView>() {

    private var ppkModel: PPKModel? = null
    /**
     * Throws at construction if getInstance returns null.
     */
    private var appPreferences: AppPreferences = AppPreferences.getInstance(context)!!
    /**
     * Random value from 0 up to 999999, drawn once per presenter and sent as the device id when
     * requesting a client key.
     */
    private val deviceId = Random.nextInt(1000000)

    private val userRepository = UserRepository()
    private val regionRepository = RegionRepository()
    /**
     * Filled by getSaleCategoryList and read by saveChanges; it is cleared before each fill, so a
     * rerun replaces the list rather than appending to it.
     */
    private val saleCategories: ArrayList<SaleCategoryModel> = arrayListOf()
    private val benefits: ArrayList<BenefitModel> = arrayListOf()
    /**
     * Budget for failed local PPK reads; checkRes reports failure when it reaches 0 on an error
     * and then resets it.
     */
    var tryCount = 5

    /**
     * Requests a mobile client key and stores it
     */
    fun getKeyClient() {
        val disposable = userRepository
            .getMobileClient(deviceId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                val s = (response.string().filter { it != '"' })
                AppPreferences.keyClient = s
                // Kept both in the static field and persisted under "key_client".
                appPreferences.saveData("key_client", AppPreferences.keyClient)

                view.needLicense()
            }, {
                it.printStackTrace()
                view.onFailPrepareWork()
            })

        disposables.add(disposable)
    }

    /**
     * Loads the PPK of the selected region.
     * @param fromLocal - true reads the stored PPK and, if it matches the selected one,
     * reloads it with fromLocal = false; failures count down tryCount and retry
     */
    private fun blockApplication(fromLocal: Boolean) {
        if (fromLocal) {
            // The try only catches exceptions thrown while building the subscription; errors
            // emitted by the stream go to the error callback below.
            try {
                val disposable =
                    regionRepository.blockApplication(fromLocal, AppPreferences.ppkId)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ ppkResp ->
                            if (ppkResp.id == AppPreferences.ppkId) {
                                ppkModel = ppkResp
                                blockApplication(false)
                            } else {
                                // A mismatch and an error both spend one try and rerun this local
                                // read through checkRes until tryCount reaches 0.
                                tryCount--
                                checkRes(RegionLoader.LOADER_PPK, true)
                            }
                        }, {
                            it.printStackTrace()
                            tryCount--
                            checkRes(RegionLoader.LOADER_PPK, true)
                        })
                disposables.add(disposable)
            } catch (e: Exception) {
                view.needChoiceRegion()
                e.printStackTrace()
            }

        } else {
            val disposable = regionRepository.blockApplication(fromLocal, AppPreferences.ppkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The server result replaces the PPK read from local storage.
                    ppkModel = it
                    checkRes(RegionLoader.LOAD_SALE_CATEGORY)

                }, {
                    it.printStackTrace()
                    // On server failure the chain still continues, keeping the PPK read from local
                    // storage.
                    checkRes(RegionLoader.LOAD_SALE_CATEGORY)
                })
            disposables.add(disposable)
        }
    }

    /**
     * Get sale category list by selected PPK
     */
    private fun getSaleCategoryList() {
        val disposable = regionRepository.getSaleCategoryList(true, AppPreferences.ppkId)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                saleCategories.clear()
                saleCategories.addAll(it)
                checkRes(RegionLoader.LOAD_BENEFITS)
            }, {
                it.printStackTrace()
                // Unlike the PPK step, a failure here ends preparation at once, with no retry.
                view.onFailPrepareWork()
            })
        disposables.add(disposable)
    }

    /**
     * Get trip benefits list by selected PPK
     */
    private fun getTripBenefits() {
        val disposable = regionRepository.getBenefitsList(true, AppPreferences.ppkId)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                benefits.clear()
                benefits.addAll(it)
                checkRes(RegionLoader.FINISH)
            }, {
                it.printStackTrace()
                view.onFailPrepareWork()
            })
        disposables.add(disposable)
    }

    /**
     * Dispatches the next load stage. Example: starting from 5, failed local reads leave 4, 3, 2,
     * 1 and retry each time; the fifth failure reaches 0, reports onFailPrepareWork and resets the
     * count to 5, so five local reads are tried in all.
     */
    fun checkRes(nextLoader: RegionLoader, error: Boolean = false) {
        if (error && tryCount == 0) {
            view.onFailPrepareWork()
            tryCount = 5
        } else {
            when (nextLoader) {
                RegionLoader.LOADER_PPK -> {
                    blockApplication(true)
                }
                // The LOADER_STATION stage starts no load, so the chain stops here.
                RegionLoader.LOADER_STATION -> {}
                RegionLoader.LOAD_SALE_CATEGORY -> {
                    getSaleCategoryList()
                }
                RegionLoader.LOAD_BENEFITS -> {
                    getTripBenefits()
                }
                RegionLoader.FINISH -> {
                    saveChanges()
                }
            }
        }
    }

    private fun saveChanges() {
        AppPreferences.ppk = ppkModel
        // Needs ppkModel to be set; blockApplication sets it before the chain can reach FINISH.
        regionRepository.savePPK(ppkModel!!)

        // Cleared first so that repeated preparation does not duplicate entries.
        AppPreferences.categories.clear()
        AppPreferences.categories.addAll(saleCategories)
        LGOTS.clear()
        DOPS.clear()
        for (category in saleCategories) {
            // A saleType of 0 puts the category name into LGOTS; any other value puts it into
            // DOPS.
            if (category.saleType.toInt() == 0)
                LGOTS.add(category.name)
            else
                DOPS.add(category.name)
        }

        AppPreferences.benefits.clear()
        AppPreferences.benefits.addAll(benefits)
        if (benefits.isNotEmpty()) {
            // Benefit names are appended after the type-0 category names, so LGOTS lists both.
            for (benefit in benefits) {
                LGOTS.add(benefit.name)
            }
        }

        regionRepository.saveCategoryList(saleCategories)
        regionRepository.saveBenefits(benefits)

        // Runs only after AppPreferences.ppk is set above, which saveLogAlert later reads.
        checkAlerts()
    }

    /**
     * With no transition message the work is done at once.
     */
    private fun checkAlerts() {
        ppkModel?.let { ppk ->
            if (ppk.showTransitionMessage != null) {

                val disposable = regionRepository.getLogAlertList()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // an already logged alert means the message was shown before
                        it.find { alert -> alert.messageId == ppkModel!!.showTransitionMessage!!.messageId }
                            ?.let {
                                view.onSuccessPrepareWork()
                            } ?: run {
                            view.showTransitionMessage(ppkModel!!.showTransitionMessage!!)
                        }

                    }, {
                        // A failed read of the log does not block startup; it counts as success.
                        view.onSuccessPrepareWork()
                    })
                disposables.add(disposable)

            } else view.onSuccessPrepareWork()
        }
    }

    /**
     * Logs the current transition message id and type with the current time, so the next
     * checkAlerts finds it and skips the message. Requires AppPreferences.ppk and its
     * showTransitionMessage to be non-null, as they are after saveChanges for a PPK that has a
     * message.
     */
    fun saveLogAlert() {
        val logAlert = LogAlertModel(
            AppPreferences.ppk!!.showTransitionMessage!!.messageId,
            AppPreferences.ppk!!.showTransitionMessage!!.messageType,
            Date()
        )
        regionRepository.saveLogAlert(true, logAlert)
    }

    /**
     * Callbacks through which the presenter reports the key, preparation and region outcomes to
     * its screen.
     */
    interface StartPresenterView : BaseView {
        fun onSuccessGetClientKey()
        fun onSuccessPrepareWork()
        fun onFailPrepareWork()
        fun needLicense()
        fun needChoiceRegion()
        fun showTransitionMessage(transitionMessage: TransitionMessageModel)
    }
}
