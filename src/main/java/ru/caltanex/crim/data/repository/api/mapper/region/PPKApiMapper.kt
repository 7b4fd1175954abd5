/*
 * Converts a PPK record between its API form and its app model. Every field is copied by name
 * except the transition message, which is handed to a TransitionMessageApiMapper held by the
 * instance. map and reverseMap mirror each other field for field. A field added to one model has
 * to be added to both functions, or it is dropped on that side. Named arguments keep these long
 * parameter lists independent of declaration order.
 */
package ru.caltanex.crim.data.repository.api.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.repository.api.model.region.PPKApiModel

class PPKApiMapper : Mapper<PPKApiModel, PPKModel>() {

    /**
     * Created once per PPKApiMapper and reused for the nested transition message in both map and
     * reverseMap.
     */
    private val transitionMessageMapper = TransitionMessageApiMapper()

    /**
     * Only showTransitionMessage is transformed here. A null message stays null through ?.let.
     * Otherwise TransitionMessageApiMapper.map replaces a missing id with "0", a missing type with
     * 0, and a missing title, text or button with "". All other values pass through as given,
     * including the flags, restriction values, payment settings and blockMessage.
     */
    override fun map(value: PPKApiModel): PPKModel = PPKModel(
            id = value.id,
            title = value.title,
            tehHelpTel = value.tehHelpTel,
            canMakeReturn = value.canMakeReturn,
            balanceServerAPIAddress = value.balanceServerAPIAddress,
            balanceServerAPIsiteId = value.balanceServerAPIsiteId,
            balanceServerAPIpass = value.balanceServerAPIpass,
            boardRS = value.boardRS,
            canSaleTickets = value.canSaleTickets,
            canProfileBenefits = value.canProfileBenefits,
            insurance = value.insurance,
            insuranceLicenseUrl = value.insuranceLicenseUrl,
            timeType = value.timeType,
            timeOffset = value.timeOffset,
            restrictionSale7 = value.restrictionSale7,
            restrictionSale6 = value.restrictionSale6,
            restrictionReservation7 = value.restrictionReservation7,
            restrictionReturn = value.restrictionReturn,
            expiryReservation7 = value.expiryReservation7,
            paymentSystem = value.paymentSystem,
            applePay = value.applePay,
            applePayMerchantId = value.applePayMerchantId,
            samsungPay = value.samsungPay,
            samsungPayServiceId = value.samsungPayServiceId,
            timetoBuy = value.timetoBuy,
            timetoReturn = value.timetoReturn,
            depthOfSales = value.depthOfSales,
            canBonusProgramm = value.canBonusProgramm,
            ppk_eng_name = value.ppk_eng_name,
            toShowChangedAlert = value.toShowChangedAlert,
            showTransitionMessage = value.showTransitionMessage?.let { this.transitionMessageMapper.map(value = it) },
            stationListVersion = value.stationListVersion,
            systemTime = value.systemTime,
            blockApplication = value.blockApplication,
            blockMessage = value.blockMessage,
            returnSuccessMessage = value.returnSuccessMessage,
            cantByTicket = value.cantByTicket,
            cantByBenefit = value.cantByBenefit
    )

    /**
     * This is the inverse of map and uses the same field set. A transition message that went
     * through map keeps the defaults it gained there. For example, an API message with a null
     * messageId comes back after API → model → API with messageId "0", not null.
     */
    override fun reverseMap(value: PPKModel): PPKApiModel = PPKApiModel(
            id = value.id,
            title = value.title,
            tehHelpTel = value.tehHelpTel,
            canMakeReturn = value.canMakeReturn,
            balanceServerAPIAddress = value.balanceServerAPIAddress,
            balanceServerAPIsiteId = value.balanceServerAPIsiteId,
            balanceServerAPIpass = value.balanceServerAPIpass,
            boardRS = value.boardRS,
            canSaleTickets = value.canSaleTickets,
            canProfileBenefits = value.canProfileBenefits,
            insurance = value.insurance,
            insuranceLicenseUrl = value.insuranceLicenseUrl,
            timeType = value.timeType,
            timeOffset = value.timeOffset,
            restrictionSale7 = value.restrictionSale7,
            restrictionSale6 = value.restrictionSale6,
            restrictionReservation7 = value.restrictionReservation7,
            restrictionReturn = value.restrictionReturn,
            expiryReservation7 = value.expiryReservation7,
            paymentSystem = value.paymentSystem,
            applePay = value.applePay,
            applePayMerchantId = value.applePayMerchantId,
            samsungPay = value.samsungPay,
            samsungPayServiceId = value.samsungPayServiceId,
            timetoBuy = value.timetoBuy,
            timetoReturn = value.timetoReturn,
            depthOfSales = value.depthOfSales,
            canBonusProgramm = value.canBonusProgramm,
            ppk_eng_name = value.ppk_eng_name,
            toShowChangedAlert = value.toShowChangedAlert,
            showTransitionMessage = value.showTransitionMessage?.let { this.transitionMessageMapper.reverseMap(value = it) },
            stationListVersion = value.stationListVersion,
            systemTime = value.systemTime,
            blockApplication = value.blockApplication,
            blockMessage = value.blockMessage,
            returnSuccessMessage = value.returnSuccessMessage,
            cantByTicket = value.cantByTicket,
            cantByBenefit = value.cantByBenefit
    )
}
