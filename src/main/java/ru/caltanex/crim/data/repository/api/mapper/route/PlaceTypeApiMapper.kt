/*
 * Converts a place type between its API form and its app model, copying id, name, num, x, y, dir,
 * type and isFree by position.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.PlaceTypeModel
import ru.caltanex.crim.data.repository.api.model.route.PlaceTypeApiModel

class PlaceTypeApiMapper : Mapper<PlaceTypeApiModel, PlaceTypeModel>() {
    /**
     * The model's ninth argument is always null here, and reverseMap drops it. Anything stored
     * there is lost on a round trip.
     */
    override fun map(value: PlaceTypeApiModel): PlaceTypeModel =
            PlaceTypeModel(value.id, value.name, value.num, value.x, value.y,
                    value.dir, value.type, value.isFree, null)

    override fun reverseMap(value: PlaceTypeModel): PlaceTypeApiModel =
            PlaceTypeApiModel(value.id, value.name, value.num, value.x, value.y,
                    value.dir, value.type, value.isFree)
}
