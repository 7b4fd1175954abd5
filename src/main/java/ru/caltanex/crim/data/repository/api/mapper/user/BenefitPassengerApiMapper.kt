/*
 * Converts a benefit passenger record between its API form and its model form, in both directions,
 * by copying the same thirteen fields by name with no conversion or checks. UserApiMapper holds an
 * instance of this class and calls it for a user's list_benefits value.
 */
package ru.caltanex.crim.data.repository.api.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.BenefitPassengerApiModel
import ru.caltanex.crim.data.model.user.BenefitPassengerModel

class BenefitPassengerApiMapper : Mapper<BenefitPassengerApiModel, BenefitPassengerModel>() {
    override fun map(value: BenefitPassengerApiModel): BenefitPassengerModel {
        // Every API field, including the two hashes and the document fields, lands in the model
        // exactly as received, with no trimming, parsing or validation.
        return BenefitPassengerModel(
            id = value.id,
            ppkId = value.ppkId,
            phone = value.phone,
            personalId = value.personalId,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            codeLgoty = value.codeLgoty,
            nameLgoty = value.nameLgoty,
            documentLgoty = value.documentLgoty,
            documentType = value.documentType,
            hash1 = value.hash1,
            hash2 = value.hash2
        )
    }

    override fun reverseMap(value: BenefitPassengerModel): BenefitPassengerApiModel {
        // Mirror of map, so calling reverseMap on the result of map gives back the same thirteen
        // values.
        return BenefitPassengerApiModel(
            id = value.id,
            ppkId = value.ppkId,
            phone = value.phone,
            personalId = value.personalId,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            codeLgoty = value.codeLgoty,
            nameLgoty = value.nameLgoty,
            documentLgoty = value.documentLgoty,
            documentType = value.documentType,
            hash1 = value.hash1,
            hash2 = value.hash2
        )
    }
}
