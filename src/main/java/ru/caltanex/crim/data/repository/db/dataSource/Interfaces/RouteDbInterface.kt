/*
 * Declares local storage for route data: stations that can be read, filtered and saved, plus
 * read-only tariffs and trains.
 */
package ru.caltanex.crim.data.repository.db.dataSource.Interfaces

import io.reactivex.Single

import java.util.ArrayList

import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel

interface RouteDbInterface {
    fun getStationsFromDB(): Single<ArrayList<StationModel>>

    /**
     * Returns a plain list rather than a Single, so callers get the result directly and wait for
     * it.
     */
    fun filterStations(query: String): ArrayList<StationModel>

    fun saveStations(stations: ArrayList<StationModel>)

    fun getPriceInfoFromDb(): Single<ArrayList<TariffModel>>

    fun getTrainListFromDB(): Single<ArrayList<TrainModel>>

}
