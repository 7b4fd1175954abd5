package ru.caltanex.crim.data.repository.db.dataSource.Interfaces

import io.reactivex.Single

import java.util.ArrayList

import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel

/**
 * Local storage for the user profile and the saved passengers and routes.
 */
interface UserDbInterface {
    // User Profile
    fun getUserProfile(): Single<UserModel>

    fun saveUserProfile(entity: UserModel)

    //PFRPassenger
    fun getPFRPassengers(): Single<ArrayList<PFRPassengerDbModel>>

    fun savePFRPassenger(passenger: PFRPassengerDbModel)

    /**
     * Updates a passenger already stored, unlike savePFRPassenger, which adds one.
     */
    fun updatePFRPassenger(passenger: PFRPassengerDbModel)

    fun deletePFRPassenger(passengerId: Int)

    //Fav route
    fun getFavRoutesList(): Single<ArrayList<FavRouteModel>>

    fun saveFavRoutes(entity: ArrayList<FavRouteModel>)

    //Fav passenger
    fun getFavPassengersList(): Single<ArrayList<FavPassengerModel>>

    fun saveFavPassengers(entity: ArrayList<FavPassengerModel>)

    //Benefit passenger
    fun getBenefitPassengerList(): Single<ArrayList<BenefitPassengerModel>>

    fun saveBenefitPassengerList(entity: ArrayList<BenefitPassengerModel>)

    /**
     * Changes the photo and group of one benefit passenger, which is found by profileId together
     * with id.
     */
    fun updateBenefitPassenger(profileId: Long, id: Int, photo: String, group: String)

    /**
     * This id is a Long, while updateBenefitPassenger takes its id as an Int.
     */
    fun deleteBenefitPassenger(id: Long)

}
