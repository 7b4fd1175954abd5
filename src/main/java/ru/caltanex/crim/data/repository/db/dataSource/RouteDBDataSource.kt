/*
 * Keeps the station list in the default Realm and serves it back as domain models, either sorted
 * by name or filtered by a name substring. saveStations replaces the stored set: deleteObj clears
 * all station rows in one transaction, then one row is created per model. getStationsFromDB
 * queries and maps at once and wraps the list in Single.just, while filterStations returns the
 * list directly to a synchronous caller.
 */
package ru.caltanex.crim.data.repository.db.dataSource

import io.reactivex.Single
import io.realm.Case
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.db.dataSource.Interfaces.RouteDbInterface
import ru.caltanex.crim.data.repository.db.mapper.route.StationDbMapper
import ru.caltanex.crim.data.repository.db.model.route.StationDbModel

class RouteDBDataSource : RouteDbInterface{
    /**
     * A var because filterStations replaces it with a fresh default instance.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private val stationDbMapper = StationDbMapper()

    override fun getStationsFromDB(): Single<ArrayList<StationModel>>{
        val stations = realm.where(StationDbModel::class.java).sort("name", Sort.ASCENDING).findAll()
        return Single.just(stations.map { stationDbMapper.map(it) }.toArrayList())
    }

    override fun filterStations(query: String) : ArrayList<StationModel>{
        // Takes the default instance for the calling thread before querying and stores it, so
        // later calls on this object use that instance.
        realm = Realm.getDefaultInstance()
        // Case-insensitive substring match, e.g. query "ark" matches both "Park Road" and "ARKA".
        val stations = realm.where(StationDbModel::class.java).contains("name",query,Case.INSENSITIVE).findAll()
        return stations.map { stationDbMapper.map(it) }.toArrayList()
    }

    override fun getTrainListFromDB(): Single<ArrayList<TrainModel>> {
        throw Exception("No realisation")
    }

    override fun getPriceInfoFromDb(): Single<ArrayList<TariffModel>> {
        throw Exception("No realisation")
    }

    override fun saveStations(stations: ArrayList<StationModel>){
        // Only the class of this unmanaged instance is used, to pick the table to clear.
        deleteObj(StationDbModel())
        for(it in stations){
            StationDbModel.create(realm,it.name,it.id,it.carrier)
        }
    }

    private fun deleteObj(type: RealmObject){
        realm.beginTransaction()
        realm.where(type.javaClass).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }
}
