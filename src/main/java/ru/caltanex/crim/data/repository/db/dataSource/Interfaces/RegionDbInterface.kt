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
     * firstSave says whether this alert is stored as a new row or updates the lastShow of the
     * one already stored.
     */
    fun saveLogAlert(firstSave: Boolean, logAlertModel: LogAlertModel)

    fun clearLogAlerts()

    // SaleCategory
    fun getSaleCategoriesFromDB(): Single<ArrayList<SaleCategoryModel>>

    fun saveSaleCategories(categories: ArrayList<SaleCategoryModel>)

    // Benefit
    fun getBenefitsFromDB(): Single<ArrayList<BenefitModel>>

    fun saveBenefits(benefits: ArrayList<BenefitModel>)

    // PPK
    fun getPPKFromDB(): Single<PPKModel>

    fun savePPK(ppk: PPKModel)
}
