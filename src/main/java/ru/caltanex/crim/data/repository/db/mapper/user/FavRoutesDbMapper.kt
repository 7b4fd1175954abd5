/*
 * Converts favourite routes between their database and domain forms. id, st1 and st2 with their
 * names, createdAt, updatedAt and routeId pass through unchanged in both directions, so a saved
 * route keeps its identity and timestamps across a round trip.
 */
package ru.caltanex.crim.data.repository.db.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.repository.db.model.user.FavRouteDbModel

class FavRoutesDbMapper : Mapper<FavRouteDbModel, FavRouteModel>() {

    override fun map(value: FavRouteDbModel): FavRouteModel {
        return with(value) {
            FavRouteModel(
                id = id,
                st1 = st1,
                st2 = st2,
                st1Name = st1Name,
                st2Name = st2Name,
		        createdAt = createdAt,
	            updatedAt = updatedAt,
                routeId = routeId
            )
        }
    }

    /**
     * Unlike FavPassengerDbMapper, id is passed through here with no non-null assertion.
     */
    override fun reverseMap(value: FavRouteModel): FavRouteDbModel {
        return with(value) {
            FavRouteDbModel(
                id = id,
                st1 = st1,
                st2 = st2,
                st1Name = st1Name,
                st2Name = st2Name,
                createdAt = createdAt,
                updatedAt = updatedAt,
                routeId = routeId
            )
        }
    }
}
