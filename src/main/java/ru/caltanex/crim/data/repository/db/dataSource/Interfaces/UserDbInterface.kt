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

    fun saveUserProfile(user: UserModel)

    //PFRPassenger
    fun getPFRPassengers(): Single<ArrayList<PFRPassengerDbModel>>

    fun savePFRPassenger(pfrPassenger: PFRPassengerDbModel)

    /**
     * Updates a passenger already stored, unlike savePFRPassenger, which adds one.
     */
    fun updatePFRPassenger(pfrPassenger: PFRPassengerDbModel)

    fun deletePFRPassenger(id: Int)

    //Fav route
    fun getFavRoutesList(): Single<ArrayList<FavRouteModel>>

    fun saveFavRoutes(routes: ArrayList<FavRouteModel>)

    //Fav passenger
    fun getFavPassengersList(): Single<ArrayList<FavPassengerModel>>

    fun saveFavPassengers(passengers: ArrayList<FavPassengerModel>)

    //Benefit passenger
    fun getBenefitPassengerList(): Single<ArrayList<BenefitPassengerModel>>

    fun saveBenefitPassengerList(list: ArrayList<BenefitPassengerModel>)

    /**
     * Changes the document type and both document hashes of the benefit passenger with this
     * profileId.
     */
    fun updateBenefitPassenger(profileId: Long, documentType: Int, hash1: String, hash2: String)

    /**
     * This profileId is a Long, the same id that updateBenefitPassenger takes.
     */
    fun deleteBenefitPassenger(profileId: Long)

}
