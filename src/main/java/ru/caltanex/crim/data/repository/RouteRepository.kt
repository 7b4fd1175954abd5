/*
 * Sends station, timetable, fare, train and carriage lookups to either the local database source
 * or the network API source. Where a method takes fromLocal, that flag picks the source on each
 * call. Methods without it are fixed to one side: station filtering and saving use only the
 * database, while timetable, train and carriage details come only from the API.
 */
package ru.caltanex.crim.data.repository

import io.reactivex.Single
import ru.caltanex.crim.data.model.route.CarriageModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.api.dataSource.RouteApiDataSource
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.data.repository.db.dataSource.RouteDBDataSource

class RouteRepository {
  private val routeApiDataSource: RouteApiDataSource = RouteApiDataSource(ApiServiceProvider.create())
  private var routeDBDataSource: RouteDBDataSource = RouteDBDataSource()

  // Получение кодификатора станций
  fun getStation(fromLocal: Boolean, ppkId: String): Single<ArrayList<StationModel>> =
      if (fromLocal){
        // ppkId is not passed to the database, so the stored station list comes back for any PPK
        // id.
        routeDBDataSource.getStationsFromDB()
      } else {
        routeApiDataSource.getStations(ppkId)
      }

  // Фильтр станций для TypeAhead
  fun getFilterStation(query: String): ArrayList<StationModel> = routeDBDataSource.filterStations(query)

  /**
   * Returns whatever the database source's save returns, so callers get its result type unchanged.
   */
  fun saveStations(stations: ArrayList<StationModel>) = routeDBDataSource.saveStations(stations)

  // Получение расписания поездов
  fun getTrainList(fromLocal: Boolean, st1: String, st2: String, date: String, ppkId: String): Single<ArrayList<TrainModel>> =
      if (fromLocal){
        // The local read takes no arguments, so st1, st2, date and ppkId have no effect on which
        // stored trains come back.
        routeDBDataSource.getTrainListFromDB()
      } else {
        routeApiDataSource.getTrainList(st1, st2, date, ppkId)
      }

  // Получение списка всех поездов без стоимости проезда
  fun getTimeTableTrainList(st: String, date: String, ppkId: String): Single<ArrayList<TrainModel>> =
      routeApiDataSource.getTimeTableTrainList(st, date, ppkId)

  // Получение уточненных данных по стоимости проезда
  fun getPriceInfo(fromLocal: Boolean, categories: String, benefits: String, st1: String, st2: String, date: String,  trains: String, ppkId: String): Single<ArrayList<TariffModel>> =
      if (fromLocal){
        // Every filter is dropped on this branch: the stored tariffs come back the same whatever
        // categories, benefits, stations, date or trains are passed.
        routeDBDataSource.getPriceInfoFromDb()
      } else{
        routeApiDataSource.getPriceInfo(categories, benefits, st1, st2, date, trains, ppkId)
      }

  // получение расписания состава поезда
  fun getTrainInfo(trainId: String, date: String): Single<TrainModel> =
      routeApiDataSource.getTrainInfo(trainId, date)

  // получение свободных мест
  fun getCarriageInfo(trainId: String, carId: String, date: String, st1: String, st2: String): Single<CarriageModel> =
      routeApiDataSource.getCarriageInfo(trainId, carId, date, st1, st2)

}
