/*
 * Converts a favourite route between API and model forms by copying eight fields by name in each
 * direction: id, st1, st2, their names, createdAt, updatedAt and routeId.
 */
package ru.caltanex.crim.data.repository.api.mapper.user

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.repository.api.model.user.FavRouteApiModel

class FavRouteApiMapper : Mapper<FavRouteApiModel, FavRouteModel>() {
    override fun map(value: FavRouteApiModel): FavRouteModel {
        // The timestamps are copied without parsing or formatting, so they keep the form the API
        // sent them in.
        return FavRouteModel(
            id = value.id,
            st1 = value.st1,
            st2 = value.st2,
            st1Name = value.st1Name,
            st2Name = value.st2Name,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt,
            routeId = value.routeId
        )
    }

    override fun reverseMap(value: FavRouteModel): FavRouteApiModel {
        // No field here is forced non-null, so unlike the passenger and bonus mappers this
        // direction adds no throw of its own.
        return FavRouteApiModel(
            id = value.id,
            st1 = value.st1,
            st2 = value.st2,
            st1Name = value.st1Name,
            st2Name = value.st2Name,
            createdAt = value.createdAt,
            updatedAt = value.updatedAt,
            routeId = value.routeId
        )
    }
}
