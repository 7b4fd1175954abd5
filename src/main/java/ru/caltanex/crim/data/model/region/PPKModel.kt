package ru.caltanex.crim.data.model.region

/**
 * Every field, even flags, counts, times and offsets, is kept as a String exactly as received, so
 * callers must parse and validate values themselves. The balanceServerAPI*, stationListVersion,
 * systemTime, blockApplication and message fields and showTransitionMessage are nullable and may
 * be absent.
 */
data class PPKModel
(
        val id: String,
        val title: String,
        val tehHelpTel: String,
        val canMakeReturn: String,
        val balanceServerAPIAddress: String?,
        val balanceServerAPIsiteId: String?,
        val balanceServerAPIpass: String?,
        val boardRS : String,
        val canSaleTickets : String,
        val canProfileBenefits : String,
        val insurance: String,
        val insuranceLicenseUrl : String,
        val timeType : String,
        val timeOffset : String,
        val restrictionSale7 : String,
        val restrictionSale6 : String,
        val restrictionReservation7 : String,
        val restrictionReturn : String,
        val expiryReservation7 : String,
        val paymentSystem : String,
        val applePay : String,
        val applePayMerchantId : String,
        val samsungPay : String,
        val samsungPayServiceId : String,
        val timetoBuy : String,
        val timetoReturn : String,
        val depthOfSales : String,
        val canBonusProgramm : String,
        val ppk_eng_name : String,
        val toShowChangedAlert: String,
        val showTransitionMessage: TransitionMessageModel?,
        val stationListVersion : String?,
        val systemTime : String?,
        val blockApplication: String?,
        val blockMessage : String?,
        val returnSuccessMessage : String?,
        val cantByTicket : String?,
        val cantByBenefit : String?
)
