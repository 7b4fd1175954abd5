/*
 * Converts a favourite passenger between API and model forms by copying nine fields by name, and
 * UserApiMapper applies it to a user's list value.
 */
package ru.caltanex.crim.data.repository.api.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.FavPassengerApiModel
import ru.caltanex.crim.data.model.user.FavPassengerModel

class FavPassengerApiMapper : Mapper<FavPassengerApiModel, FavPassengerModel>() {
    override fun map(value: FavPassengerApiModel): FavPassengerModel {
        // map adds no checks, so the model built here carries the API id unchanged, which is what
        // reverseMap later depends on when it converts back.
        return FavPassengerModel(
            id = value.id,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            ticketType = value.ticketType,
            documentType = value.documentType,
            hash1 = value.hash1,
            hash2 = value.hash2,
            passengerId = value.passengerId
        )
    }

    /**
     * id must be set before reverse mapping, or the !! throws.
     */
    override fun reverseMap(value: FavPassengerModel): FavPassengerApiModel {
        // The other eight fields go back exactly as the model holds them, with no checks of their
        // own.
        return FavPassengerApiModel(
            id = value.id!!,
            surname = value.surname,
            firstname = value.firstname,
            middlename = value.middlename,
            ticketType = value.ticketType,
            documentType = value.documentType,
            hash1 = value.hash1,
            hash2 = value.hash2,
            passengerId = value.passengerId
        )
    }
}
