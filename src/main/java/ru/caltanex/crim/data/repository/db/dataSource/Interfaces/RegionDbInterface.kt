package ru.caltanex.crim.data.repository.db.dataSource.Interfaces

import io.reactivex.Single

import java.util.ArrayList

import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel

/**
 * Local storage for region reference data: log alerts, sale categories, benefits and the PPK
 * record.
 */
interface RegionDbInterface {
    // LogAlert
    fun getLogAlertList(): Single<ArrayList<LogAlertModel>>

    /**
     * replaceAll says whether the alerts already stored are replaced or kept when this one is
     * saved.
     */
    fun saveLogAlert(replaceAll: Boolean, alert: LogAlertModel)

    fun clearLogAlerts()

    // SaleCategory
    fun getSaleCategoriesFromDB(): Single<ArrayList<SaleCategoryModel>>

    fun saveSaleCategories(entity: ArrayList<SaleCategoryModel>)

    // Benefit
    fun getBenefitsFromDB(): Single<ArrayList<BenefitModel>>

    fun saveBenefits(entity: ArrayList<BenefitModel>)

    // PPK
    fun getPPKFromDB(): Single<PPKModel>

    fun savePPK(entity: PPKModel)
}
