/*
 * Holds one region record as Gson reads it from JSON. Each constructor property carries
 * @SerializedName, which binds it to a JSON key, and @Expose, which keeps it in play when the Gson
 * instance is built to skip fields without that mark. Most keys map to a property of the same
 * name. A few differ only in case, such as "TimetoBuy" to timetoBuy and "StationListVersion" to
 * stationListVersion, so renaming a property leaves parsing unchanged, while editing a key string
 * changes which JSON field it reads. Flags, times, offsets and limits all arrive as strings, and
 * any code that uses them must parse them itself.
 */
package ru.caltanex.crim.data.repository.api.model.region

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection and does not check Kotlin nullability, so a non-null
 * String such as title or timeOffset can still hold null when its key is absent from the JSON.
 * Code that reads this model should treat a missing key that way rather than expect a default. The
 * nullable properties, from the balanceServer fields to cantByBenefit, stay null when their keys
 * are missing. showTransitionMessage is read as a nested JSON object into its own model. As a data
 * class, equality, hashCode and copy cover every property, so two records equal each other only
 * when all the listed fields match, including the nested message.
 */
data class PPKApiModel(@Expose
                       @SerializedName("id")
                       val id: String,
                       @Expose
                       @SerializedName("title")
                       val title: String,
                       @Expose
                       @SerializedName("tehHelpTel")
                       val tehHelpTel: String,
                       @Expose
                       @SerializedName("canMakeReturn")
                       val canMakeReturn: String,
                       @Expose
                       @SerializedName("balanceServerAPIAddress")
                       val balanceServerAPIAddress: String?,
                       @Expose
                       @SerializedName("balanceServerAPIsiteId")
                       val balanceServerAPIsiteId: String?,
                       @Expose
                       @SerializedName("balanceServerAPIpass")
                       val balanceServerAPIpass: String?,
                       @Expose
                       @SerializedName("boardRS")
                       val boardRS: String,
                       @Expose
                       @SerializedName("canSaleTickets")
                       val canSaleTickets: String,
                       @Expose
                       @SerializedName("canProfileBenefits")
                       val canProfileBenefits: String,
                       @Expose
                       @SerializedName("insurance")
                       val insurance: String,
                       @Expose
                       @SerializedName("insuranceLicenseUrl")
                       val insuranceLicenseUrl: String,
                       @Expose
                       @SerializedName("timeType")
                       val timeType: String,
                       @Expose
                       @SerializedName("timeOffset")
                       val timeOffset: String,
                       @Expose
                       @SerializedName("restrictionSale7")
                       val restrictionSale7: String,
                       @Expose
                       @SerializedName("restrictionSale6")
                       val restrictionSale6: String,
                       @Expose
                       @SerializedName("restrictionReservation7")
                       val restrictionReservation7: String,
                       @Expose
                       @SerializedName("restrictionReturn")
                       val restrictionReturn: String,
                       @Expose
                       @SerializedName("expiryReservation7")
                       val expiryReservation7: String,
                       @Expose
                       @SerializedName("paymentSystem")
                       val paymentSystem: String,
                       @Expose
                       @SerializedName("applePay")
                       val applePay: String,
                       @Expose
                       @SerializedName("applePayMerchantId")
                       val applePayMerchantId: String,
                       @Expose
                       @SerializedName("samsungPay")
                       val samsungPay: String,
                       @Expose
                       @SerializedName("samsungPayServiceId")
                       val samsungPayServiceId: String,
                       @Expose
                       @SerializedName("TimetoBuy")
                       val timetoBuy: String,
                       @Expose
                       @SerializedName("TimetoReturn")
                       val timetoReturn: String,
                       @Expose
                       @SerializedName("depthOfSales")
                       val depthOfSales: String,
                       @Expose
                       @SerializedName("canBonusProgramm")
                       val canBonusProgramm: String,
                       @Expose
                       @SerializedName("ppk_eng_name")
                       val ppk_eng_name: String,
                       @Expose
                       @SerializedName("toShowChangedAlert")
                       val toShowChangedAlert: String,
                       @Expose
                       @SerializedName("showTransitionMessage")
                       val showTransitionMessage: TransitionMessageApiModel?,
                       @Expose
                       @SerializedName("StationListVersion")
                       val stationListVersion: String?,
                       @Expose
                       @SerializedName("SystemTime")
                       val systemTime: String?,
                       @Expose
                       @SerializedName("blockApplication")
                       val blockApplication: String?,
                       @Expose
                       @SerializedName("blockMessage")
                       val blockMessage: String?,
                       @Expose
                       @SerializedName("returnSuccessMessage")
                       val returnSuccessMessage: String?,
                       @Expose
                       @SerializedName("cantByTicket")
                       val cantByTicket: String?,
                       @Expose
                       @SerializedName("cantByBenefit")
                       val cantByBenefit: String?)
