/*
 * Keeps the user profile, bonus user, favourite passengers, favourite routes, benefit passengers
 * and PFR passengers in one Realm instance, and reads them back as RxJava Singles. Read methods
 * query Realm when they are called, pass the rows through mapper objects to get domain models, and
 * wrap the result. Most save methods replace data: deleteObj clears every row of one model class
 * in its own transaction, then each model's static create helper writes the new rows. Single-row
 * deletes and updates open and commit their own transactions, so no method here may run while a
 * transaction is already open on this realm.
 */
package ru.caltanex.crim.data.repository.db.dataSource

import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort

import ru.caltanex.crim.toArrayList
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.db.dataSource.Interfaces.UserDbInterface
import ru.caltanex.crim.data.repository.db.mapper.user.BenefitPassengerDbMapper
import ru.caltanex.crim.data.repository.db.mapper.user.FavPassengerDbMapper
import ru.caltanex.crim.data.repository.db.mapper.user.FavRoutesDbMapper
import ru.caltanex.crim.data.repository.db.mapper.user.UserDbMapper
import ru.caltanex.crim.data.repository.db.model.user.BenefitPassengerDbModel
import ru.caltanex.crim.data.repository.db.model.user.BonusUserDbModel
import ru.caltanex.crim.data.repository.db.model.user.FavPassengerDbModel
import ru.caltanex.crim.data.repository.db.model.user.FavRouteDbModel
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.data.repository.db.model.user.UserDbModel

class UserDBDataSource : UserDbInterface {

    /**
     * The default instance is opened once, when the object is built, and Realm instances are
     * confined to one thread, so every method must be called on that thread.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    private val userDbMapper = UserDbMapper()
    private val benefitPassengerDbMapper = BenefitPassengerDbMapper()
    private val favPassengerDbMapper = FavPassengerDbMapper()
    private val favRouteDbMapper = FavRoutesDbMapper()

    override fun getUserProfile(): Single<UserModel>{
        // Sorting by surname ascending decides which profile first() picks: with surnames Ivanov
        // and Abramov stored, Abramov is returned.
        val userProfileList = realm.where(UserDbModel::class.java).sort("surname", Sort.ASCENDING).findAll()

        // Attach the stored bonus user and passenger lists to every profile record
        val profiles = userProfileList.map {
            it.bonusUser = getBonusUserFromRealm()
            it.list = getFavPassenger()
            it.list_benefits = getBenefitPassenger()
            it
        }

        // Only the first profile in surname order is mapped and returned; with no stored profile
        // first() throws on subscription, so the Single emits that error.
        return Single.fromCallable { profiles.map {
           // The mapper runs at subscription time and reads managed Realm objects, so the Single
           // has to be subscribed on the realm's thread.
           userDbMapper.map(it)
        }.first() }
    }

    /**
     * Null when no BonusUserDbModel is stored; with several stored, whichever Realm returns
     * first is used.
     */
    private fun getBonusUserFromRealm(): BonusUserDbModel? {
        return realm.where(BonusUserDbModel::class.java).findAll().firstOrNull()
    }

    private fun getFavPassenger(): ArrayList<FavPassengerDbModel> {
        // toList fixes the set of rows at call time, but each element is still a live Realm
        // object.
        return realm.where(FavPassengerDbModel::class.java).findAll().toList().toArrayList()
    }

    private fun getBenefitPassenger(): ArrayList<BenefitPassengerDbModel> {
        return realm.where(BenefitPassengerDbModel::class.java).findAll().toList().toArrayList()
    }

    override fun getFavPassengersList(): Single<ArrayList<FavPassengerModel>> {
        val favPassengerList = realm.where(FavPassengerDbModel::class.java).findAll()

        // Rows are mapped right away, so the Single emits a list built when this method was called
        // and does not pick up later changes.
        return Single.just(
            favPassengerList.map {
                favPassengerDbMapper.map(it)
            }.toList().toArrayList()
        )
    }

    override fun saveFavPassengers(passengers: ArrayList<FavPassengerModel>) {
        // The new instance only tells deleteObj which class to clear; it is never stored.
        deleteObj(FavPassengerDbModel())

        passengers.forEach {
            FavPassengerDbModel.create(
                realm,
                it.id!!,
                it.surname,
                it.firstname,
                it.middlename,
                it.ticketType,
                it.documentType,
                it.hash1,
                it.hash2,
                it.passengerId
            )
        }
    }

    override fun getFavRoutesList(): Single<ArrayList<FavRouteModel>> {
        val favRoutesList = realm.where(FavRouteDbModel::class.java).findAll()

        return Single.just(
            favRoutesList.map {
                favRouteDbMapper.map(it)
            }.toList().toArrayList()
        )
    }

    override fun saveFavRoutes(routes: ArrayList<FavRouteModel>) {
        // Same replace pattern as saveFavPassengers: all stored routes are cleared, then one row
        // is created for each entry, in list order.
        deleteObj(FavRouteDbModel())

        routes.forEach {
            FavRouteDbModel.create(
                realm,
                it.id,
                it.st1,
                it.st2,
                it.st1Name,
                it.st2Name,
                it.routeId
            )
        }
    }

    override fun saveUserProfile(user: UserModel){
        // Replaces the profile: all stored UserDbModel and BonusUserDbModel rows are cleared first,
        // so at most the ones written below remain.
        deleteObj(UserDbModel())
        // Both clears run before the non-null assertions below, so a null status, hash, email,
        // surname, firstname or phone throws after the old profile is already gone.
        deleteObj(BonusUserDbModel())

        // A missing middle name is stored as empty text; a user without a bonus user stores none.
        UserDbModel.create(realm, user.status!!, user.hash!!, user.email!!, user.surname!!,
            user.firstname!!, user.middlename ?: "", user.phone!!)

        // The bonus user's sex must be non-null; the other bonus fields are passed as they are.
        user.bonusUser?.let { bonusUser ->
            BonusUserDbModel.create(realm, bonusUser.sex!!, bonusUser.birthdate, bonusUser.bonusUserId,
                bonusUser.bonusUserBalance, bonusUser.isActive)
        }

        // Favourite passengers and benefit passengers are both fully replaced.
        saveFavPassengers(user.list!!)

        // This repeats saveBenefitPassengerList inline, and list_benefits must be non-null or the
        // method throws after the table has been cleared.
        deleteObj(BenefitPassengerDbModel())
        for(passenger in user.list_benefits!!){
            BenefitPassengerDbModel.create(realm, passenger.id, passenger.ppkId, passenger.phone, passenger.personalId,
            passenger.surname, passenger.firstname, passenger.middlename, passenger.codeLgoty,
            passenger.nameLgoty, passenger.documentLgoty, passenger.documentType, passenger.hash1,
            passenger.hash2)
        }
    }

    override fun getBenefitPassengerList(): Single<ArrayList<BenefitPassengerModel>> {
        // Mapped eagerly at call time, the same way as the favourite lists.
        return Single.just(realm.where(BenefitPassengerDbModel::class.java).findAll().map {
            benefitPassengerDbMapper.map(it)
        }.toArrayList())
    }

    override fun saveBenefitPassengerList(list: ArrayList<BenefitPassengerModel>) {
        deleteObj(BenefitPassengerDbModel())

        for (passenger in list){
            BenefitPassengerDbModel.create(realm, passenger.id, passenger.ppkId, passenger.phone, passenger.personalId,
                passenger.surname, passenger.firstname, passenger.middlename, passenger.codeLgoty,
                passenger.nameLgoty, passenger.documentLgoty, passenger.documentType, passenger.hash1,
                passenger.hash2)
        }
    }

    override fun deleteBenefitPassenger(profileId: Long){
        realm.beginTransaction()
        // Deletes every row whose id equals profileId; if nothing matches, the transaction commits
        // with no changes.
        realm.where(BenefitPassengerDbModel::class.java).equalTo("id", profileId).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }

    override fun updateBenefitPassenger(profileId: Long, documentType: Int, hash1: String, hash2: String){
        realm.beginTransaction()
        // The query runs inside the transaction because Realm only lets managed objects be changed
        // while one is open; an empty result changes nothing.
        val benefitPassenger = realm.where(BenefitPassengerDbModel::class.java).equalTo("id", profileId).findAll()
        benefitPassenger.forEach {
            it.documentType = documentType
            it.hash1 = hash1
            it.hash2 = hash2
        }
        realm.commitTransaction()
    }

    // Removes every stored object of the given model's class
    private fun deleteObj(type: RealmObject){
        realm.beginTransaction()
        // type::class.java is the runtime class of the instance passed in, so the caller picks the
        // table by the class it creates.
        realm.where(type::class.java).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }


    /*
        PFR Passengers Information
     */

    override fun getPFRPassengers(): Single<ArrayList<PFRPassengerDbModel>> {
        // Unlike the other reads, the Db models are returned directly, with no mapper in between.
        val pfrPassengers = realm.where(PFRPassengerDbModel::class.java).findAll().toArrayList()

        return Single.just(pfrPassengers)
    }

    override fun savePFRPassenger(pfrPassenger: PFRPassengerDbModel) {
        // Nothing is deleted first, so each call adds one more row, and the incoming object's id
        // is not passed to create.
        PFRPassengerDbModel.create(realm, pfrPassenger.lastname, pfrPassenger.firstname,
            pfrPassenger.middlename, pfrPassenger.documentType, pfrPassenger.documentSerial,
            pfrPassenger.documentNum, pfrPassenger.snils, pfrPassenger.birthday, pfrPassenger.benefitInfo)
    }

    override fun deletePFRPassenger(id: Int) {
        realm.beginTransaction()
        // Removes every row with this id; an id that matches nothing leaves the table unchanged.
        realm.where(PFRPassengerDbModel::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
        realm.commitTransaction()
    }

    /**
     * Matches rows by id and copies fields over.
     */
    override fun updatePFRPassenger(pfrPassenger: PFRPassengerDbModel) {
        realm.beginTransaction()
        // The id is used only to match rows and is never copied; every matching row gets all nine
        // fields, and if nothing matches, nothing changes.
        val pfrPassengers = realm.where(PFRPassengerDbModel::class.java).equalTo("id", pfrPassenger.id).findAll()

        pfrPassengers.forEach {
            it.lastname = pfrPassenger.lastname
            it.firstname = pfrPassenger.firstname
            it.middlename = pfrPassenger.middlename
            it.documentType = pfrPassenger.documentType
            it.documentSerial = pfrPassenger.documentSerial
            it.documentNum = pfrPassenger.documentNum
            it.snils = pfrPassenger.snils
            it.birthday = pfrPassenger.birthday
            it.benefitInfo = pfrPassenger.benefitInfo
        }

        realm.commitTransaction()
    }

}
