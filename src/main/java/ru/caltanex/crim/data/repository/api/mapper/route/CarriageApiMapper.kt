/*
 * Converts a carriage between its API form and its app model. Its scalar fields are copied by
 * position. The placeType and place values both go through one PlaceTypeApiMapper. The names
 * differ between the two sides: the API's placeType and place are the model's placeTypes and
 * places.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.CarriageModel
import ru.caltanex.crim.data.repository.api.model.route.CarriageApiModel

class CarriageApiMapper : Mapper<CarriageApiModel, CarriageModel>() {

    private val placeTypeApiMapper = PlaceTypeApiMapper()

    /**
     * Both nested values use the same mapper, so places come out as PlaceTypeModel data as well. A
     * null on either side stays null through ?.let rather than becoming empty.
     */
    override fun map(value: CarriageApiModel): CarriageModel = CarriageModel(
            value.id,
            value.num, value.name, value.clas, value.placeCount,
            value.systemTime, value.errorMessage,
            placeTypes = value.placeType?.let { this.placeTypeApiMapper.map(it) },
            places = value.place?.let { this.placeTypeApiMapper.map(it) }
    )

    /**
     * A mapped place loses the extra value that PlaceTypeApiMapper.map sets to null, so that value
     * never reaches the API form.
     */
    override fun reverseMap(value: CarriageModel): CarriageApiModel = CarriageApiModel(
            value.id, value.num, value.name, value.clas, value.placeCount,
            value.systemTime, value.errorMessage,
            placeType = value.placeTypes?.let { this.placeTypeApiMapper.reverseMap(it) },
            place = value.places?.let { this.placeTypeApiMapper.reverseMap(it) }
    )
}
