/*
 * Defines a Realm-persisted record that holds one region's configuration values, nearly all kept
 * as strings, plus a factory that writes one such record into a given Realm. Constructor
 * properties without @Ignore become stored columns. The eight marked @Ignore live only in memory
 * on the object and are never written. The companion's create opens a write transaction, asks
 * Realm for a managed object, copies each stored field onto it, commits, and returns that managed
 * object.
 */
package ru.caltanex.crim.data.repository.db.model.region

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor
 * Realm needs to build instances. The class and its properties are open so Realm can subclass them
 * with its managed proxy.
 */
open class PPKDBModel(
    open var id:String="",
    open var title:String="",
    open var tehHelpTel:String="",
    open var canMakeReturn:String="",
    open var balanceServerAPIAddress:String? = "",
    open var balanceServerAPIsiteId:String? = "",
    open var balanceServerAPIpass:String? = "",
    open var boardRS:String="",
    open var canSaleTickets:String="",
    open var canProfileBenefits:String="",
    open var insurance:String="",
    open var insuranceLicenseUrl:String="",
    open var timeType:String="",
    open var timeOffset:String="",
    open var restrictionSale7:String="",
    open var restrictionSale6:String="",
    open var restrictionReservation7:String="",
    open var restrictionReturn:String="",
    open var expiryReservation7:String="",


    open var paymentSystem:String="",

    open var applePay:String="",
    open var applePayMerchantId:String="",

    open var samsungPay:String="",
    open var samsungPayServiceId:String="",

    open var TimetoBuy:String="",
    open var TimetoReturn:String="",
    open var depthOfSales:String="",

    open var canBonusProgramm:String="",
    open var ppk_eng_name : String="",
    open var toShowChangedAlert: String="",


    @Ignore
    open var showTransitionMessage: TransationMessageDbModel? = null,
    @Ignore
    open var stationListVersion: String? = "",
    @Ignore
    open var systemTime: String? = "",
    @Ignore
    open var blockApplication: String? = "",
    @Ignore
    open var blockMessage: String? = "",
    @Ignore
    open var returnSuccessMessage: String? = "",
    @Ignore
    open var cantByTicket: String? = "",
    @Ignore
    open var cantByBenefit: String? = ""
    ):RealmObject() {
    companion object {
        fun create(
            realm: Realm,
            id: String,
            title: String,
            tehHelpTel: String,
            canMakeReturn: String,
            balanceServerAPIAddress: String?,
            balanceServerAPIsiteId: String?,
            balanceServerAPIpass: String?,
            boardRS: String,
            canSaleTickets: String,
            canProfileBenefits: String,
            insurance: String,
            insuranceLicenseUrl: String,
            timeType: String,
            timeOffset: String,
            restrictionSale7: String,
            restrictionSale6: String,
            restrictionReservation7: String,
            restrictionReturn: String,
            expiryReservation7: String,
            paymentSystem: String,
            applePay: String,
            applePayMerchantId: String,
            samsungPay: String,
            samsungPayServiceId: String,
            TimetoBuy: String,
            TimetoReturn: String,
            depthOfSales: String,
            canBonusProgramm: String,
            ppk_eng_name: String,
            toShowChangedAlert: String
        ): PPKDBModel {
            realm.beginTransaction()
            // createObject inserts a new row on each call with no id lookup, so calling create
            // twice with the same id leaves two records. Writes to the returned object's
            // properties go straight into the store and are only legal inside the transaction.
            val ppkModel = realm.createObject(PPKDBModel::class.java)
            ppkModel.id = id
            ppkModel.title = title
            ppkModel.tehHelpTel = tehHelpTel
            ppkModel.canMakeReturn = canMakeReturn
            ppkModel.balanceServerAPIAddress = balanceServerAPIAddress
            ppkModel.balanceServerAPIsiteId = balanceServerAPIsiteId
            ppkModel.balanceServerAPIpass = balanceServerAPIpass
            ppkModel.boardRS = boardRS
            ppkModel.canSaleTickets = canSaleTickets
            ppkModel.canProfileBenefits = canProfileBenefits
            ppkModel.insurance = insurance
            ppkModel.insuranceLicenseUrl = insuranceLicenseUrl
            ppkModel.timeType = timeType
            ppkModel.timeOffset = timeOffset
            ppkModel.restrictionSale7 = restrictionSale7
            ppkModel.restrictionSale6 = restrictionSale6
            ppkModel.restrictionReservation7 = restrictionReservation7
            ppkModel.restrictionReturn = restrictionReturn
            ppkModel.expiryReservation7 = expiryReservation7
            ppkModel.paymentSystem = paymentSystem
            ppkModel.applePay = applePay
            ppkModel.applePayMerchantId = applePayMerchantId
            ppkModel.samsungPay = samsungPay
            ppkModel.samsungPayServiceId = samsungPayServiceId
            ppkModel.TimetoBuy = TimetoBuy
            ppkModel.TimetoReturn = TimetoReturn
            ppkModel.depthOfSales = depthOfSales
            ppkModel.canBonusProgramm = canBonusProgramm
            ppkModel.ppk_eng_name = ppk_eng_name
            ppkModel.toShowChangedAlert = toShowChangedAlert
            realm.commitTransaction()
            // The result is the managed object, not a detached copy, so reading it is tied to this
            // Realm instance and its thread and stops working once the Realm is closed.
            return ppkModel
        }
    }
}
