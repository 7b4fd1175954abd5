/*
 * Converts a station between its API form and its app model. map upper-cases the name, while
 * reverseMap copies it back unchanged.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import java.util.Locale

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.repository.api.model.route.StationApiModel

class StationApiMapper : Mapper<StationApiModel, StationModel>() {

    /**
     * name!! throws NullPointerException when the API name is null. Upper-casing follows the
     * device default locale, so under a Turkish locale "i" becomes "İ" rather than "I".
     */
    override fun map(value: StationApiModel): StationModel =
            StationModel(value.name!!.toUpperCase(Locale.getDefault()),
                    value.id, value.carrier, value.dep, value.arr, value.km, value.passby)

    override fun reverseMap(value: StationModel): StationApiModel =
            StationApiModel(value.name, value.id, value.carrier, value.dep, value.arr, value.km, value.passby)
}
