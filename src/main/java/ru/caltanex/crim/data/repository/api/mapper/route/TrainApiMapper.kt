/*
 * Converts a train between its API form and its app model. Its scalar fields, from o through
 * errorMessage, are copied by position. stations are delegated to a StationApiMapper, and
 * carriages to a CarriageApiMapper, which nests a PlaceTypeApiMapper. Both directions pass the
 * same fields in the same order.
 */
package ru.caltanex.crim.data.repository.api.mapper.route

import ru.caltanex.crim.Mapper
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.api.model.route.TrainApiModel

class TrainApiMapper : Mapper<TrainApiModel, TrainModel>() {

    /**
     * Both nested mappers are held per instance and reused for every call in either direction.
     */
    private val stationApiMapper = StationApiMapper()
    private val carriageApiMapper = CarriageApiMapper()

    /**
     * Null stations or carriages stay null through ?.let. Each station name must be non-null on
     * the API side, or map throws, and it is upper-cased on the way in.
     */
    override fun map(value: TrainApiModel): TrainModel =
            TrainModel(
                    value.o, value.id, value.num, value.name,
                    value.type, value.subType,
                    value.dep, value.arr, value.isTimeDef,
                    value.sc, value.ex, value.stationFrom, value.stationTo,
                    value.systemTime, value.errorMessage,
                    stations = value.stations?.let { this.stationApiMapper.map(it) },
                    carriages = value.carriages?.let { this.carriageApiMapper.map(it) }
            )

    /**
     * The station names stay upper-cased here, so API → model → API does not restore their
     * original case.
     */
    override fun reverseMap(value: TrainModel): TrainApiModel =
            TrainApiModel(
                    value.o, value.id, value.num, value.name,
                    value.type, value.subType,
                    value.dep, value.arr, value.isTimeDef,
                    value.sc, value.ex, value.stationFrom, value.stationTo,
                    value.systemTime, value.errorMessage,
                    stations = value.stations?.let { this.stationApiMapper.reverseMap(it) },
                    carriages = value.carriages?.let { this.carriageApiMapper.reverseMap(it) }
            )
}
