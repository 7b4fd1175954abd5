/*
 * Fetches route data from the remote API through ApiServiceProvider and turns each RxJava Single
 * response into app models: stations, train lists, station timetables, prices, and single train or
 * carriage details. Every method follows the same path. It calls the provider with a fixed action
 * string, the caller's arguments and values from AppPreferences. It then unwraps the list or
 * object inside the response body and converts it with one of the four mappers held as fields. The
 * AppPreferences values are read when the method itself is called, not when the Single is later
 * subscribed.
 */
package ru.caltanex.crim.data.repository.api.dataSource

import io.reactivex.Single

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.data.model.route.CarriageModel
import ru.caltanex.crim.data.model.route.StationModel
import ru.caltanex.crim.data.model.route.TariffModel
import ru.caltanex.crim.data.model.route.TrainModel
import ru.caltanex.crim.data.repository.api.mapper.route.CarriageApiMapper
import ru.caltanex.crim.data.repository.api.mapper.route.StationApiMapper
import ru.caltanex.crim.data.repository.api.mapper.route.TariffApiMapper
import ru.caltanex.crim.data.repository.api.mapper.route.TrainApiMapper
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Every request below goes through this provider instance.
 */
class RouteApiDataSource(
    val provider: ApiServiceProvider
) {

    init {
        ApiServiceProvider.create()
    }

    /**
     * One mapper of each kind is built per data source and reused by every call; trainApiMapper
     * serves the two train-list methods as well as the single-train method.
     */
    private val stationApiMapper: StationApiMapper = StationApiMapper()
    private val trainApiMapper: TrainApiMapper = TrainApiMapper()
    private val tariffApiMapper: TariffApiMapper = TariffApiMapper()
    private val carriageApiMapper: CarriageApiMapper = CarriageApiMapper()

    /**
     * Sends the "station_list" action with the client key, the given ppkId and the push token,
     * then takes stationsObject.stations from the response and maps the whole list to
     * StationModel.
     */
    fun getStations(ppkId: String): Single<ArrayList<StationModel>> {
        return provider
            .getStations(
                "station_list",
                AppPreferences.keyClient,
                ppkId,
                AppPreferences.pushToken
            )
            .onErrorReturn { null }
            .map { it.stationsObject.stations }
            .map { stationApiMapper.map(it) }
    }

    /**
     * st1 and st2 are forwarded in that order right after the client key, followed by date and
     * ppkId, and the trainObject.train list of the response is mapped to TrainModel.
     */
    fun getTrainList(
        st1: String,
        st2: String,
        date: String,
        ppkId: String
    ): Single<ArrayList<TrainModel>> {
        return provider
            .getTrainList(
                "train_list_by_range",
                AppPreferences.keyClient,
                st1,
                st2,
                date,
                ppkId,
                AppPreferences.pushToken
            )
            .onErrorReturn { null }
            .map { it.trainObject.train }
            .map { trainApiMapper.map(it) }
    }

    /**
     * Unlike getTrainList this asks for trains at a single station. It fixes two extra arguments,
     * "dep" and "200". On every call it also sends a fresh random number between 0 and 9999
     * inclusive as a string, for example "4127", before the push token.
     */
    fun getTimeTableTrainList(
        st: String,
        date: String,
        ppkId: String
    ): Single<ArrayList<TrainModel>> {
        return provider
            .getTimeTableTrainList(
                "train_list_by_station",
                AppPreferences.keyClient,
                st,
                "dep",
                "200",
                date,
                ppkId,
                (0..9999).random().toString(),
                AppPreferences.pushToken
            )
            .onErrorReturn { null }
            .map { it.trainObject.train }
            .map { trainApiMapper.map(it) }
    }

    /**
     * Of all the calls here only this one also sends AppPreferences.hash; categories, benefits and
     * trains are passed through as given strings, with categories and benefits placed before the
     * client key.
     */
    fun getPriceInfo(
        categories: String,
        benefits: String,
        st1: String,
        st2: String,
        date: String,
        trains: String,
        ppkId: String
    ): Single<ArrayList<TariffModel>> {
        return provider
            .getPriceInfo(
                "price_gate",
                categories,
                benefits,
                AppPreferences.keyClient,
                st1,
                st2,
                date,
                trains,
                ppkId,
                AppPreferences.hash,
                AppPreferences.pushToken
            )
            .onErrorReturn { null }
            .map { it.tariffObject.tariffs }
            .map { tariffApiMapper.map(it) }
    }

    /**
     * The ppkId comes from AppPreferences, not from the caller, and this chain has no
     * onErrorReturn, so a failed request reaches the subscriber as an error. The single train
     * object in the response is mapped to one TrainModel.
     */
    fun getTrainInfo(
        trainId: String,
        date: String
    ): Single<TrainModel> {
        return provider
            .getTrainInfo(
                "train_info",
                trainId,
                date,
                AppPreferences.ppkId,
                AppPreferences.keyClient,
                AppPreferences.pushToken
            )
            .map { it.train }
            .map { trainApiMapper.map(it) }
    }

    /**
     * Same shape as getTrainInfo: ppkId is read from AppPreferences, errors go straight to the
     * subscriber, and the single carriage object in the response is mapped to one CarriageModel.
     */
    fun getCarriageInfo(
        trainId: String,
        carId: String,
        date: String,
        st1: String,
        st2: String
    ): Single<CarriageModel> {
        return provider
            .getCarriageInfo(
                "carriage_info",
                trainId,
                carId,
                date,
                st1,
                st2,
                AppPreferences.ppkId,
                AppPreferences.keyClient,
                AppPreferences.pushToken
            )
            .map { it.carriage }
            .map { carriageApiMapper.map(it) }
    }
}
