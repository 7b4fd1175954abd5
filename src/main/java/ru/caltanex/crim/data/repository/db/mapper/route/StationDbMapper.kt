/*
 * Converts stations between their database and domain forms. map copies all seven fields, but
 * reverseMap writes only name, id and carrier. A station written and then read back therefore
 * carries default values in dep, arr, km and passby rather than its own.
 */
package ru.caltanex.crim.data.repository.db.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.repository.db.model.route.StationDbModel

class StationDbMapper : Mapper<StationDbModel, StationModel>() {

    override fun map(value: StationDbModel): StationModel {
        return with(value) {
            StationModel(
                name = name,
                id = id,
                carrier = carrier,
                dep = dep,
                arr = arr,
                km = km,
                passby = passby
            )
        }
    }

    // dep, arr, km and passby are left at their defaults
    override fun reverseMap(value: StationModel): StationDbModel {
        return with(value) {
            StationDbModel(
                name = name,
                id = id,
                carrier = carrier
            )
        }
    }
}
