/*
 * Wraps each account, passenger, route and feedback call on the injected ApiServiceProvider,
 * filling in device and session values from ClientInfoObject and AppPreferences so callers pass
 * only what the user entered. Each method passes its own fixed string literal as the first
 * provider argument, followed by the request fields. Most chains then attach onErrorReturn { null
 * }, and some map the response through one of the four mapper fields into app models. Because
 * every method body is an expression evaluated on each call, preference values are read at call
 * time, so a login that updates AppPreferences affects the calls made after it.
 */
package ru.caltanex.crim.data.repository.api.dataSource

import okhttp3.MultipartBody
import okhttp3.RequestBody

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.ClientInfoObject
import ru.caltanex.crim.data.model.user.PFRVerificationApiModel
import ru.caltanex.crim.data.repository.api.mapper.user.BenefitPassengerApiMapper
import ru.caltanex.crim.data.repository.api.mapper.user.FavPassengerApiMapper
import ru.caltanex.crim.data.repository.api.mapper.user.FavRouteApiMapper
import ru.caltanex.crim.data.repository.api.mapper.user.UserApiMapper
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

/**
 * Calls go only through the provider given to the constructor. The class keeps no state between
 * calls apart from the mappers.
 */
class UserApiDataSource(val provider: ApiServiceProvider) {


    /**
     * Runs before the mapper properties below are initialised, because Kotlin runs init blocks and
     * property initializers in declaration order. The result of ApiServiceProvider.create() is not
     * stored.
     */
    init {
        ApiServiceProvider.create()
    }
    /**
     * The mappers are created once per data source and shared by every call that maps a response.
     */
    private val userApiMapper = UserApiMapper()
    private val favPassengerApiMapper = FavPassengerApiMapper()
    private val benefitMapper = BenefitPassengerApiMapper()
    private val favRouteMapper = FavRouteApiMapper()

    /**
     * The only call here besides pfrVerification that has no onErrorReturn step, so its source is
     * returned exactly as the provider builds it.
     */
    fun getMobileClient(deviceId: String) = provider.getMobileClient("mobile_client", deviceId, AppPreferences.pushToken)

    /**
     * ppkId comes from the caller here, while the benefit-passenger calls further down read
     * AppPreferences.ppkId instead.
     */
    fun userAuth(email: String, password: String, ppkId: String) = provider.userAuth("auth", ClientInfoObject.macId, AppPreferences.pushToken, email, password, ppkId, AppPreferences.keyClient)
        .onErrorReturn{ null }
        .map { userApiMapper.map(it) }

    fun getRegCode(email: String, ppkId: String) = provider.getRegCode("sendRegCode", ClientInfoObject.macId, AppPreferences.pushToken, email, ppkId, AppPreferences.keyClient)
        .onErrorReturn { null }

    /**
     * The provider's argument order differs from this method's parameter order: email is passed
     * before phone and password. Keep both lists in step when editing either one.
     */
    fun userReg(emailKey: String, firstName: String, middleName: String, lastName: String, phone: String, password: String, email: String, ppkId: String) = provider.userReg("reg", ClientInfoObject.macId, AppPreferences.pushToken, emailKey, firstName, middleName, lastName, email, phone, password, ppkId, AppPreferences.keyClient)
        .onErrorReturn { null }

    /**
     * Unlike userAuth, the response is turned into a model by its own createUserModel() rather
     * than by userApiMapper.
     */
    fun getUserData(ppkId: String) = provider.getUserData("getUserData", ClientInfoObject.macId, AppPreferences.pushToken, AppPreferences.hash, ppkId, AppPreferences.keyClient)
        .onErrorReturn { null }
        .map { it.createUserModel() }

    fun editUserData(phone: String, firstName: String, middleName: String, lastName: String) = provider.editUserData("editName", ClientInfoObject.macId, AppPreferences.pushToken, AppPreferences.hash, phone, firstName, middleName, lastName, AppPreferences.keyClient)
        .onErrorReturn { null }

    /**
     * Takes hash as a parameter instead of reading AppPreferences.hash, so a caller can supply a
     * value that is not yet stored. The result is converted with createUserModel(), as in
     * getUserData.
     */
    fun changeUserPassword(newPassword: String, hash: String) = provider.changeUserPassword("changePassword", hash, newPassword, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }
        .map { it.createUserModel()}

    /**
     * Sends no macId or hash, only the email plus the client key and push token.
     */
    fun sendCode(email: String) = provider.sendCode("sendCode", email, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * Every benefit-passenger call sends AppPreferences.ppkId, so it must be set before these
     * calls are made.
     */
    fun getBenefitPassengerList() = provider.getBenefitPassengerList("benefit_passengers_list", AppPreferences.hash, AppPreferences.keyClient, AppPreferences.ppkId, AppPreferences.pushToken)
        .onErrorReturn { null }
        .map { benefitMapper.map(it) }

    /**
     * The phone given here is expected to be paired with a code in
     * registerBenefitPassengerProfile.
     */
    fun sendBenefitPassengerPhone(phone: String) = provider.sendBenefitPassengerPhone("send_confirm_code", AppPreferences.hash, AppPreferences.keyClient, phone, AppPreferences.ppkId, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun registerBenefitPassengerProfile(phone: String, code: String) = provider.registerBenefitPassengerProfile("register_profile", AppPreferences.hash, AppPreferences.keyClient, phone, code, AppPreferences.ppkId, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun deleteBenefitPassenger(profileId: Long) = provider.deleteBenefitPassenger("delete_benefit_passenger", AppPreferences.hash, AppPreferences.keyClient, profileId, AppPreferences.ppkId, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun updateBenefitPassenger(profileId: Long, documentType: Int, hash1: String, hash2: String) = provider.updateBenefitPassenger("update_benefit_passenger", AppPreferences.hash, AppPreferences.keyClient, profileId, documentType, hash1, hash2, AppPreferences.ppkId, AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * The response's list field is taken out first and then passed to favPassengerApiMapper.
     * Splitting this into two map steps keeps the wrapper object out of the mapper's input.
     */
    fun getFavPassengers() = provider.getFavPassengers("passengersList", AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }
        .map { it.list }
        .map { favPassengerApiMapper.map(it) }

    /**
     * No identifier is sent, unlike editFavPassenger, which takes the same fields plus passengerId
     * placed after hash2.
     */
    fun addFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int, documentType: Int, hash1: String, hash2: String) = provider.addFavPassenger("passengersAdd", surname, firstname, middlename, ticketType, documentType, hash1, hash2, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun editFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int, documentType: Int, hash1: String, hash2: String, passengerId: Long) = provider.editFavPassenger("passengersEdit", surname, firstname, middlename, ticketType, documentType, hash1, hash2, passengerId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun deleteFavPassenger(passengerId: Long) = provider.deleteFavPassenger("passengersDel", passengerId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * Follows the same two-step unwrap and map as getFavPassengers, using favRouteMapper instead.
     */
    fun getFavRoutesList() = provider.getFavRoutesList("routesList", AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }
        .map { it.list }
        .map { favRouteMapper.map(it) }

    /**
     * st1 and st2 are passed together with their display names st1Name and st2Name, and
     * editFavRoute adds routeId after them.
     */
    fun addFavRoute(st1: Long,st2: Long,st1Name : String,st2Name : String) = provider.addFavRoute("routesAdd",st1,st2,st1Name,st2Name, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun editFavRoute(st1: Long, st2: Long, st1Name : String, st2Name : String, routeId: Long) = provider.editFavRoute("routesEdit",st1,st2,st1Name,st2Name, routeId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    fun deleteFavRoute(routeId: Long) = provider.deleteFavRoute("routesDel", routeId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * Each photo part is paired with the RequestBody that follows it, and any of the three pairs
     * may be null. The client details (OS version, app version and device) come from
     * ClientInfoObject.
     */
    fun reportAnError (message: String, email: String, photo1: MultipartBody.Part?, request1: RequestBody?,
                       photo2: MultipartBody.Part?, request2: RequestBody?, photo3: MultipartBody.Part?, request3: RequestBody?, ppkId: String) = provider.reportAnError(
        "send_errors", message, email, ClientInfoObject.osVersion, ClientInfoObject.appVersion, ClientInfoObject.device, ppkId, AppPreferences.keyClient, photo1, request1, photo2, request2, photo3, request3,
        AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * A text-only overload. It calls a provider overload that takes no photo or RequestBody
     * arguments.
     */
    fun reportAnError (message: String, email: String, ppkId: String) = provider.reportAnError(
        "send_errors", message, email, ClientInfoObject.osVersion, ClientInfoObject.appVersion, ClientInfoObject.device, ppkId, AppPreferences.keyClient,
        AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * Sends AppPreferences.email and AppPreferences.regionId rather than taking them from the
     * caller. This differs from reportAnError, which takes email and ppkId as parameters.
     */
    fun complaintsAdd (comment: String, photo1: MultipartBody.Part?, request1: RequestBody?,
                       photo2: MultipartBody.Part?, request2: RequestBody?, photo3: MultipartBody.Part?, request3: RequestBody?) = provider.complaintsAdd(
        "complaintsAdd", comment, AppPreferences.email, ClientInfoObject.osVersion, ClientInfoObject.appVersion, ClientInfoObject.device, AppPreferences.regionId, AppPreferences.hash, AppPreferences.keyClient, photo1, request1, photo2, request2, photo3, request3,
        AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * A text-only overload of complaintsAdd, with the same stored fields and no attachments.
     */
    fun complaintsAdd (comment: String) = provider.complaintsAdd(
        "complaintsAdd", comment, AppPreferences.email, ClientInfoObject.osVersion, ClientInfoObject.appVersion, ClientInfoObject.device, AppPreferences.regionId, AppPreferences.hash, AppPreferences.keyClient,
        AppPreferences.pushToken)
        .onErrorReturn { null }

    /**
     * Has no onErrorReturn step, so the source is returned as the provider builds it. The
     * verification model is passed whole rather than as separate fields.
     */
    fun pfrVerification(verification: PFRVerificationApiModel, ppkId: String) =
        provider.pfrVerification("pfr_verification", ppkId, AppPreferences.keyClient, verification)


}
