/*
 * Stores and reads region reference data (benefits, sale categories, the PPK settings with their
 * optional transition message, and log alerts) in the default Realm, converting between domain
 * models and Realm entities through the mappers. Each save of a list or of the PPK first deletes
 * every row of that entity through deleteObj and then creates new rows, so stored data is replaced
 * rather than merged. Reads run their query and mapping as soon as the method is called and wrap
 * the finished result in Single.just, so the database is read at call time, not at subscription.
 * All methods share the one Realm instance opened at construction, and Realm instances may only be
 * used on the thread that opened them.
 */
package ru.caltanex.crim.data.repository.db.dataSource

import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.data.model.region.BenefitModel
import ru.caltanex.crim.data.model.region.LogAlertModel
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.model.region.SaleCategoryModel
import ru.caltanex.crim.data.repository.db.dataSource.Interfaces.RegionDbInterface
import ru.caltanex.crim.data.repository.db.mapper.region.BenefitDbMapper
import ru.caltanex.crim.data.repository.db.mapper.region.LogAlertDbMapper
import ru.caltanex.crim.data.repository.db.mapper.region.PPkDbMapper
import ru.caltanex.crim.data.repository.db.mapper.region.SaleCategoryDbMapper
import ru.caltanex.crim.data.repository.db.model.region.BenefitDbModel
import ru.caltanex.crim.data.repository.db.model.region.LogAlertDbModel
import ru.caltanex.crim.data.repository.db.model.region.PPKDBModel
import ru.caltanex.crim.data.repository.db.model.region.SaleCategoryDbModel
import ru.caltanex.crim.data.repository.db.model.region.TransationMessageDbModel

class RegionDbDataSource : RegionDbInterface {
    /**
     * Shared by every method below, so this object must stay on the thread that created it.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private val benefitDbMapper = BenefitDbMapper()
    private val ppkDbMapper = PPkDbMapper()
    private val saleCategoryDbMapper = SaleCategoryDbMapper()
    private val logAlertDbMapper = LogAlertDbMapper()

    override fun getBenefitsFromDB(): Single<ArrayList<BenefitModel>>{
        // Sorting keeps the order stable, e.g. stored codes 3, 1, 2 come back as 1, 2, 3.
        val benefits = realm.where(BenefitDbModel::class.java).sort("code", Sort.ASCENDING).findAll()
        // Entities are mapped before Single.just, so the Single carries domain models and no live
        // Realm results.
        return Single.just(benefits.map { benefitDbMapper.map(it) }.toArrayList())
    }

    override fun saveBenefits(benefits: ArrayList<BenefitModel>){
        // Only the class of this new, unmanaged instance is used, to pick which table to clear.
        deleteObj(BenefitDbModel())
        for(it in benefits){
            BenefitDbModel.create(realm,it.name,it.code)
        }
    }

    override fun getSaleCategoriesFromDB(): Single<ArrayList<SaleCategoryModel>> {
        val categories = realm.where(SaleCategoryDbModel::class.java).sort("id", Sort.ASCENDING).findAll()
        return Single.just(categories.map { saleCategoryDbMapper.map(it) }.toArrayList())
    }

    override fun saveSaleCategories(categories: ArrayList<SaleCategoryModel>) {
        deleteObj(SaleCategoryDbModel())
        for(it in categories){
            SaleCategoryDbModel.create(realm,it.id,it.name,it.saleWithPlace,it.saleWithoutPlace,it.saleType)
        }
    }

    override fun getPPKFromDB(): Single<PPKModel> {
        // Only the row with the lowest id is returned; with no PPK row stored, first() throws
        // NoSuchElementException inside this call, before any Single exists.
        val ppkQuery = realm.where(PPKDBModel::class.java).sort("id", Sort.ASCENDING)
        return Single.just(ppkQuery
                .findAll()
                .map { it.showTransitionMessage = getTransationMessageFromRealm();it }
                .map { ppkDbMapper.map(it) }.first())
    }

    /**
     * Null when no message is stored.
     */
    private fun getTransationMessageFromRealm(): TransationMessageDbModel? = realm.where(TransationMessageDbModel::class.java).findAll().firstOrNull()

    override fun savePPK(ppk: PPKModel){
            // Both tables are cleared together so a message left from an earlier PPK is never read
            // back with the new one.
            deleteObj(PPKDBModel())
            deleteObj(TransationMessageDbModel())
            PPKDBModel.create(realm,
                    ppk.id,
                    ppk.title,
                    ppk.tehHelpTel,
                    ppk.canMakeReturn,
                    ppk.balanceServerAPIAddress,
                    ppk.balanceServerAPIsiteId,
                    ppk.balanceServerAPIpass,
                    ppk.boardRS,
                    ppk.canSaleTickets,
                    ppk.canProfileBenefits,
                    ppk.insurance,
                    ppk.insuranceLicenseUrl,
                    ppk.timeType,
                    ppk.timeOffset,
                    ppk.restrictionSale7,
                    ppk.restrictionSale6,
                    ppk.restrictionReservation7,
                    ppk.restrictionReturn,
                    ppk.expiryReservation7,
                    ppk.paymentSystem,
                    ppk.applePay,
                    ppk.applePayMerchantId,
                    ppk.samsungPay,
                    ppk.samsungPayServiceId,
                    ppk.timetoBuy,
                    ppk.timetoReturn,
                    ppk.depthOfSales,
                    ppk.canBonusProgramm,
                    ppk.ppk_eng_name,
                    ppk.toShowChangedAlert)
        // With no message, none is stored, and a later getPPKFromDB reads the message as null.
        if (ppk.showTransitionMessage != null) {
            TransationMessageDbModel.create(realm,
                    ppk.showTransitionMessage.showMess,
                    ppk.showTransitionMessage.messageId,
                    ppk.showTransitionMessage.messageType,
                    ppk.showTransitionMessage.messageTitle,
                    ppk.showTransitionMessage.messageText,
                    ppk.showTransitionMessage.messageButton,
                    ppk.showTransitionMessage.messageCheckbox)
        }
    }

    override fun getLogAlertList(): Single<ArrayList<LogAlertModel>> {
        // The whole entity list is handed to the mapper as one value and converted in a single
        // call.
        val storedAlerts = realm.where(LogAlertDbModel::class.java).findAll().toArrayList().let { Single.just(it) }
        // The query has already run; only the mapping waits for subscription.
        return storedAlerts.map { logAlertDbMapper.map(it) }
    }

    override fun saveLogAlert(firstSave: Boolean,logAlertModel: LogAlertModel) {

        // Inserts without looking for an existing row, so a second call with true for the same
        // messageId and messageType adds another row.
        if(firstSave) {
            LogAlertDbModel.create(realm,
                    logAlertModel.messageId,
                    logAlertModel.messageType,
                    logAlertModel.lastShow)
        }else{
            // Matches on both messageId and messageType; when nothing matches, storedAlert is null
            // and the transaction commits with no change.
            val storedAlert = realm.where(LogAlertDbModel::class.java)
                    .equalTo("messageId",logAlertModel.messageId)
                    .equalTo("messageType",logAlertModel.messageType).findFirst()
            // Changing a field of a managed Realm object needs an open write transaction.
            realm.beginTransaction()
            storedAlert?.lastShow = logAlertModel.lastShow
            realm.commitTransaction()
        }
    }

    override fun clearLogAlerts() {
        realm.beginTransaction()
        realm.where(LogAlertDbModel::class.java).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }

    /**
     * Deletes all rows of the argument's class in one transaction; the argument's own field values
     * play no part.
     */
    private fun deleteObj(type: RealmObject){
        realm.beginTransaction()
        realm.where(type.javaClass).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }
}
