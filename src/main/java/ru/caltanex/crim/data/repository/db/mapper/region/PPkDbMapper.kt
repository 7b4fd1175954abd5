/*
 * Converts a PPK settings record between its database form and its domain form. Both directions
 * copy every scalar field as it is and hand the one nested field, the transition message, to a
 * single TransationMessageDbMapper. The same fields are listed in map and reverseMap, so a field
 * added to both models must be added to both constructor calls here or it will be dropped on a
 * round trip.
 */
package ru.caltanex.crim.data.repository.db.mapper.region

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.region.PPKModel
import ru.caltanex.crim.data.repository.db.model.region.PPKDBModel

class PPkDbMapper: Mapper<PPKDBModel, PPKModel>() {

	/**
	 * Used by both map and reverseMap for the nested transition message.
	 */
	private val transationMessageDbMapper = TransationMessageDbMapper()

	/**
	 * A null transition message stays null; any other one is converted by the nested mapper, so
	 * the domain model never holds a database-typed message.
	 */
	override fun map(value: PPKDBModel):PPKModel {
		return with(value) {
			// The database model spells the purchase and return time fields TimetoBuy and
			// TimetoReturn with a capital T; here they land in timetoBuy and timetoReturn, and
			// reverseMap pairs them back the other way.
			PPKModel(
				id = id,
				title = title,
				tehHelpTel = tehHelpTel,
				canMakeReturn = canMakeReturn,
				balanceServerAPIAddress = balanceServerAPIAddress,
				balanceServerAPIsiteId = balanceServerAPIsiteId,
				balanceServerAPIpass = balanceServerAPIpass,
				boardRS = boardRS,
				canSaleTickets = canSaleTickets,
				canProfileBenefits = canProfileBenefits,
				insurance = insurance,
				insuranceLicenseUrl = insuranceLicenseUrl,
				timeType = timeType,
				timeOffset = timeOffset,
				restrictionSale7 = restrictionSale7,
				restrictionSale6 = restrictionSale6,
				restrictionReservation7 = restrictionReservation7,
				restrictionReturn = restrictionReturn,
				expiryReservation7 = expiryReservation7,
				paymentSystem = paymentSystem,
				applePay = applePay,
				applePayMerchantId = applePayMerchantId,
				samsungPay = samsungPay,
				samsungPayServiceId = samsungPayServiceId,
				timetoBuy = TimetoBuy,
				timetoReturn = TimetoReturn,
				depthOfSales = depthOfSales,
				canBonusProgramm = canBonusProgramm,
				ppk_eng_name = ppk_eng_name,
				toShowChangedAlert = toShowChangedAlert,
				showTransitionMessage = if (showTransitionMessage != null) transationMessageDbMapper.map(showTransitionMessage!!) else null,
				stationListVersion = stationListVersion,
				systemTime = systemTime,
				blockApplication = blockApplication,
				blockMessage = blockMessage,
				returnSuccessMessage = returnSuccessMessage,
				cantByTicket = cantByTicket,
				cantByBenefit = cantByBenefit
			)
		}
	}

	/**
	 * Mirrors map: a null transition message is written as null, any other is turned back into its
	 * database form, and timetoBuy and timetoReturn go back into the capital-T fields.
	 */
	override fun reverseMap(value: PPKModel): PPKDBModel {
		return with(value) {
			PPKDBModel(
				id = id,
				title = title,
				tehHelpTel = tehHelpTel,
				canMakeReturn = canMakeReturn,
				balanceServerAPIAddress = balanceServerAPIAddress,
				balanceServerAPIsiteId = balanceServerAPIsiteId,
				balanceServerAPIpass = balanceServerAPIpass,
				boardRS = boardRS,
				canSaleTickets = canSaleTickets,
				canProfileBenefits = canProfileBenefits,
				insurance = insurance,
				insuranceLicenseUrl = insuranceLicenseUrl,
				timeType = timeType,
				timeOffset = timeOffset,
				restrictionSale7 = restrictionSale7,
				restrictionSale6 = restrictionSale6,
				restrictionReservation7 = restrictionReservation7,
				restrictionReturn = restrictionReturn,
				expiryReservation7 = expiryReservation7,
				paymentSystem = paymentSystem,
				applePay = applePay,
				applePayMerchantId = applePayMerchantId,
				samsungPay = samsungPay,
				samsungPayServiceId = samsungPayServiceId,
				TimetoBuy = timetoBuy,
				TimetoReturn = timetoReturn,
				depthOfSales = depthOfSales,
				canBonusProgramm = canBonusProgramm,
				ppk_eng_name = ppk_eng_name,
				toShowChangedAlert = toShowChangedAlert,
				showTransitionMessage = if (showTransitionMessage != null) transationMessageDbMapper.reverseMap(showTransitionMessage) else null,
				stationListVersion = stationListVersion,
				systemTime = systemTime,
				blockApplication = blockApplication,
				blockMessage = blockMessage,
				returnSuccessMessage = returnSuccessMessage,
				cantByTicket = cantByTicket,
				cantByBenefit = cantByBenefit
			)
		}
	}

}
