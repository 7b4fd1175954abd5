/*
 * Fetches the region and PPK lists for the view, and prepares work for the chosen region through a
 * chain of requests: blockApplication, getStations, getSaleCategoryList and getTripBenefits each
 * run on an io thread, handle their result on the main thread and on success call checkRes with
 * the next RegionLoader step, ending in saveChanges, which stores everything in AppPreferences,
 * the repositories and the LGOTS and DOPS lists. Each failed step calls checkRes with its own step
 * and the error flag set, so it repeats until the shared tryCount runs out. All subscriptions go
 * into the base presenter's disposables.
 */
package ru.caltanex.crim.presentation.presenter

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.DOPS
import ru.caltanex.crim.LGOTS
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.RegionModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.repository.RegionRepository
import ru.caltanex.crim.data.repository.RouteRepository
import ru.caltanex.crim.presentation.base.BasePresenter
import ru.caltanex.crim.presentation.base.BaseView

class RegionPresenter(context: Context, view: RegionPresenterView): BasePresenter<RegionPresenter.RegionPresenterView>() {

    private val routeRepository: RouteRepository = RouteRepository()
    private val regionRepository: RegionRepository = RegionRepository()
    override var view: RegionPresenterView = view
    var regionList = ArrayList<RegionModel>()
    var ppkList = ArrayList<PPKModel>()
    private var saleCategories = ArrayList<SaleCategoryModel>()
    private var benefits = ArrayList<BenefitModel>()
    private var stations = ArrayList<StationModel>()
    private var ppkModel: PPKModel? = null
    /**
     * Retry budget shared by every step of the chain, not kept per step: each failure or empty
     * result decrements it before calling checkRes, so five failures in total, say two on stations
     * and three on categories, end the run. It is set back to 5 only when it runs out.
     */
    private var tryCount = 5
    /**
     * Must be set before checkRes starts the chain; every step and saveChanges dereference it with
     * !!.
     */
    var region: RegionModel? = null
    private var appPreferences: AppPreferences? = AppPreferences.getInstance(context)


    interface RegionPresenterView: BaseView {
        fun onFailPrepareWork()
        fun onSuccessGetRegionList()
        fun onSuccessGetPPKList()
        fun onSuccessPrepareWork()
    }

    fun getPPKList() {
         val disposable = regionRepository.getPPKList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
             .subscribe(
                 { list ->
                     ppkList.clear()
                     ppkList.addAll(list)
                     view.onSuccessGetPPKList()
                 }, { e ->
                     e.printStackTrace()
                     view.showMessage("Ошибка")
                 }
             )
        disposables.add(disposable)
    }

    /**
     * First step of the chain: the returned PPK is kept in ppkModel for saveChanges and stations
     * load next; an error repeats this same step.
     */
    private fun blockApplication() {
        val disposable = regionRepository.blockApplication(false, region!!.ppk.idPPK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            { ppk ->
                ppkModel = ppk
                checkRes(RegionLoader.LOADER_STATION)
            }, {
                it.printStackTrace()
                tryCount--
                checkRes(RegionLoader.LOADER_PPK, true)}
            )
        disposables.add(disposable)
    }

    private fun getStations() {
        val disposable = routeRepository.getStation(false, region!!.ppk.idPPK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    if (list.isEmpty()) {
                        tryCount--
                        checkRes(RegionLoader.LOADER_STATION, true)
                    } else {
                        stations.clear()
                        stations.addAll(list)
                        checkRes(RegionLoader.LOAD_SALE_CATEGORY)
                    }
                },
                { e ->
                    e.printStackTrace()
                    tryCount--
                    checkRes(RegionLoader.LOADER_STATION, true)
                }
            )
        disposables.add(disposable)
    }

    private fun getSaleCategoryList() {
        val disposable = regionRepository.getSaleCategoryList(false, region!!.ppk.idPPK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { category ->
                    if (category.isNotEmpty()) {
                        saleCategories.clear()
                        saleCategories.addAll(category)
                        checkRes(RegionLoader.LOAD_BENEFITS)
                    } else {
                        tryCount--
                        checkRes(RegionLoader.LOAD_SALE_CATEGORY, true)
                    }
                }, { e ->
                    e.printStackTrace()
                    tryCount--
                    checkRes(RegionLoader.LOAD_SALE_CATEGORY, true)
                }
            )
        disposables.add(disposable)
    }

    private fun getTripBenefits() {
        val disposable = regionRepository.getBenefitsList(false, region!!.ppk.idPPK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    benefits.clear()
                    benefits.addAll(list)
                    checkRes(RegionLoader.FINISH)
                }, { e ->
                    e.printStackTrace()
                    tryCount--
                    checkRes(RegionLoader.LOAD_BENEFITS, true)
                }
            )
        disposables.add(disposable)
    }
    /**
     * Dispatches to the step named by nextLoader; on an error call with the budget at zero it
     * reports onFailPrepareWork instead and restores tryCount to 5. Trace: with tryCount at 1, a
     * failure decrements it to 0, the check matches and no further request is made.
     */
    fun checkRes(nextLoader: RegionLoader, error: Boolean = false) {
        if (error && tryCount == 0) {
            tryCount = 5
            view.onFailPrepareWork()
            return
        }

        when(nextLoader) {
            RegionLoader.LOADER_PPK -> blockApplication()
            RegionLoader.LOADER_STATION -> getStations()
            RegionLoader.LOAD_SALE_CATEGORY -> getSaleCategoryList()
            RegionLoader.LOAD_BENEFITS -> getTripBenefits()
            RegionLoader.FINISH -> saveChanges()
        }

    }

    fun getRegionList() {
        val disposable = regionRepository.getRegionList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    regionList.clear()
                    regionList.addAll(list)
                    view.onSuccessGetRegionList()
                }, { e ->
                    e.printStackTrace()
                    view.showMessage("Ошибка")
                }
            )
        disposables.add(disposable)
    }

    private fun saveChanges() {
        // Publishes the chosen region through the AppPreferences statics and then persists the
        // same three values under the ppk_id, region and regionId keys.
        AppPreferences.ppkId = region!!.ppk.idPPK
        AppPreferences.region = region!!.title
        AppPreferences.regionId = region!!.id

        appPreferences!!.saveData("ppk_id", region!!.ppk.idPPK)
        appPreferences!!.saveData("region", region!!.title)
        appPreferences!!.saveData("regionId", region!!.id)

        AppPreferences.ppk = ppkModel
        AppPreferences.categories.clear()
        AppPreferences.categories.addAll(saleCategories)

        LGOTS.clear()
        DOPS.clear()
        // Categories with saleType 0 go to LGOTS, all others to DOPS; both lists are cleared first
        // so repeated runs do not accumulate names.
        for (model in saleCategories) {
            if (model.saleType.toInt() == 0) {
                LGOTS.add(model.name)
            } else {
                DOPS.add(model.name)
            }
        }

        AppPreferences.benefits.clear()
        AppPreferences.benefits.addAll(benefits)

        // Benefit names are appended to LGOTS after the category names with saleType 0.
        if (benefits.isNotEmpty()) {
            for (model in benefits) {
                LGOTS.add(model.name)
            }
        }

        // ppkModel is non-null here because FINISH is only reached after blockApplication
        // succeeded.
        routeRepository.saveStations(stations)
        regionRepository.savePPK(ppkModel!!)
        regionRepository.saveCategoryList(saleCategories)
        regionRepository.saveBenefits(benefits)

        view.onSuccessPrepareWork()
    }
}
