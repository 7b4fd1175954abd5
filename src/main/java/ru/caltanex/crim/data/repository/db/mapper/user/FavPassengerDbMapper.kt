/*
 * Converts saved favourite passengers between their database and domain forms. Names, ticket type,
 * document type, both hash values and passengerId pass through unchanged. Reading accepts whatever
 * id the row holds, and writing asserts it. UserDbMapper uses this mapper for its list field in
 * both directions.
 */
package ru.caltanex.crim.data.repository.db.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.repository.db.model.user.FavPassengerDbModel

class FavPassengerDbMapper : Mapper<FavPassengerDbModel, FavPassengerModel>() {

    /**
     * Copies id as it is, so a passenger read from the database keeps the row's id for a later
     * reverseMap.
     */
    override fun map(value: FavPassengerDbModel): FavPassengerModel {
        return with(value) {
            FavPassengerModel(
                id = id,
                surname = surname,
                firstname = firstname,
                middlename = middlename,
                ticketType = ticketType,
                documentType = documentType,
                hash1 = hash1,
                hash2 = hash2,
                passengerId = passengerId
            )
        }
    }

    /**
     * Writing needs a non-null id and throws without one.
     */
    override fun reverseMap(value: FavPassengerModel): FavPassengerDbModel {
        return with(value) {
            FavPassengerDbModel(
                id = id!!,
                surname = surname,
                firstname = firstname,
                middlename = middlename,
                ticketType = ticketType,
                documentType = documentType,
                hash1 = hash1,
                hash2 = hash2,
                passengerId = passengerId
            )
        }
    }
}
