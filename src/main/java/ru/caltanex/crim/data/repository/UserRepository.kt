/*
 * Gives the presentation layer one entry point for account, profile, passenger, favourite-route
 * and feedback operations. Each call is passed to either the network API source or the local
 * database source, and both are built once for each repository instance. Calls that take fromLocal
 * choose the source on every call, and the rest are fixed to one side. The getters never store
 * what the API returns, so keeping it for later local reads needs a separate save call such as
 * saveFavPassengers or saveBenefitPassengerList.
 */
package ru.caltanex.crim.data.repository

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import ru.caltanex.crim.data.model.user.BenefitPassengerModel
import ru.caltanex.crim.data.model.user.FavPassengerModel
import ru.caltanex.crim.data.model.user.FavRouteModel
import ru.caltanex.crim.data.model.user.PFRVerificationApiModel
import ru.caltanex.crim.data.model.user.UserModel
import ru.caltanex.crim.data.repository.api.dataSource.UserApiDataSource
import ru.caltanex.crim.data.repository.api.model.BaseResponseApiModel
import ru.caltanex.crim.data.repository.api.model.user.PFRVerificationResultApiModelHolder
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import ru.caltanex.crim.data.repository.db.dataSource.UserDBDataSource
import ru.caltanex.crim.data.repository.db.model.user.PFRPassengerDbModel
import ru.caltanex.crim.presentation.presenter.PassengerInfo

class UserRepository {
  /**
   * ApiServiceProvider.create() runs every time a UserRepository is constructed, so each instance
   * holds its own API service.
   */
  private val userDataSource = UserApiDataSource(ApiServiceProvider.create())
  private val userDataSourceDB = UserDBDataSource()

  // Активация приложения
  fun getMobileClient(deviceId: String) = userDataSource.getMobileClient(deviceId)

  // Авторизация пользователя
  fun userAuth(email: String, password: String, ppkId: String): Single<UserModel> = userDataSource.userAuth(email, password, ppkId)

  // get email verification code
  fun getRegCode(email: String, ppkId: String): Single<BaseResponseApiModel> = userDataSource.getRegCode(email, ppkId)

  // Регистрация пользователя
  fun userReg(emailKey: String, firstName: String, middleName: String, lastName:String, phone: String, password: String, email: String, ppkId: String):
      Single<BaseResponseApiModel> = userDataSource.userReg(emailKey, firstName, middleName, lastName, phone, password, email, ppkId)

  // Сохранение профиля пользователя
  fun saveUserProfile(user: UserModel) = userDataSourceDB.saveUserProfile(user)

  // Получение данных пользователя
  fun getUserProfile(fromLocal: Boolean, ppkId: String): Single<UserModel> =
      if (fromLocal) {
        // ppkId reaches only the API branch; the stored profile is read without it.
        userDataSourceDB.getUserProfile()
      } else {
        userDataSource.getUserData(ppkId)
      }

  // Изменение данных пользователя
  fun editUserData(phone: String, firstName: String, middleName: String, lastName: String): Single<BaseResponseApiModel> = userDataSource.editUserData(phone, firstName, middleName, lastName)

  // Смена пароля пользователя
  fun changeUserPassword(newPassword: String, hash: String): Single<UserModel> = userDataSource.changeUserPassword(newPassword, hash)

  // Высылает сообщение с кодом для восстановления пароля
  fun sendCode(email: String): Single<BaseResponseApiModel> = userDataSource.sendCode(email)

  // Получение списка избранных пассажиров
  fun getFavPassengers(fromLocal: Boolean): Single<ArrayList<FavPassengerModel>> =
      if (fromLocal){
        // The local branch reads the whole stored list, with no filter or id.
        userDataSourceDB.getFavPassengersList()
      } else {
        userDataSource.getFavPassengers()
      }

  // Получение списка льготных пассажиров
  fun getBenefitPassengerList(fromLocal: Boolean): Single<ArrayList<BenefitPassengerModel>> =
      if (fromLocal){
        // Same pattern as favourite passengers: the stored list is returned whole, and the API
        // branch is called with no arguments.
        userDataSourceDB.getBenefitPassengerList()
      } else {
        userDataSource.getBenefitPassengerList()
      }

  // Получение списка всех пассажиров, доступных для выбора при покупке билета
  fun getSelectablePassengers(): Observable<ArrayList<PassengerInfo>> {
    // Observable.merge subscribes to all three database reads and passes on each list as it
    // arrives. A subscriber therefore gets up to three separate ArrayLists, not one combined list,
    // in whatever order the sources emit. Generics are erased, so the casts are not checked
    // element by element at run time. An error from any one source ends the merged stream.
    return Observable.merge(
        userDataSourceDB.getPFRPassengers().toObservable() as Observable<ArrayList<PassengerInfo>>,
        userDataSourceDB.getBenefitPassengerList().toObservable() as Observable<ArrayList<PassengerInfo>>,
        userDataSourceDB.getFavPassengersList().toObservable() as Observable<ArrayList<PassengerInfo>>
    )

  }

  // Сохранение списка льготных пассажиров
  fun saveBenefitPassengerList(list: ArrayList<BenefitPassengerModel>) = userDataSourceDB.saveBenefitPassengerList(list)

  // отправка номера телефона для создания профиля льготного пассажира
  fun sendBenefitPassengerPhone(phone: String): Single<Response<ResponseBody>> = userDataSource.sendBenefitPassengerPhone(phone)

  // создание профиля льготного пассажира
  fun registerBenefitPassengerProfile(phone: String, code: String): Single<Response<ResponseBody>> = userDataSource.registerBenefitPassengerProfile(phone, code)

  // удаление профиля льготного пассажира
  fun deleteBenefitPassenger(fromLocal: Boolean, profileId: Long): Single<Boolean> =
      if (fromLocal){
        // The database delete is called directly rather than inside the stream, so it runs as soon
        // as this method is called, before anyone subscribes.
        userDataSourceDB.deleteBenefitPassenger(profileId)
        // Once the delete call returns, this Single emits true without checking any result from
        // the database.
        Single.just(true)
      } else {
        // profileId is passed by name; the response is kept as a raw Retrofit Response so its
        // status code can be checked below.
        userDataSource.deleteBenefitPassenger(profileId = profileId)
            .map {
              // Only status 200 counts as success: for example, a 204 or any 4xx response maps to
              // false. Network failures still arrive as stream errors.
              it.code() == 200
            }
      }

  // редактирование профиля льготного пассажира
  fun updateBenefitPassenger(fromLocal: Boolean, profileId: Long, documentType: Int, hash1: String, hash2: String): Single<Boolean> =
      if (fromLocal){
        // As with the local delete, the update runs right away, outside any subscription.
        userDataSourceDB.updateBenefitPassenger(profileId, documentType, hash1, hash2)
        // Emits true once the update call returns, whatever the stored row looked like before.
        Single.just(true)
      } else {
        // documentType and both hash values are forwarded unchanged; success again means a status
        // of exactly 200.
        userDataSource.updateBenefitPassenger(profileId, documentType, hash1, hash2).map {
          it.code() == 200
        }
      }

  // добавление избранного пассажира
  fun addFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int, documentType: Int, hash1: String, hash2: String): Single<BaseResponseApiModel>
      = userDataSource.addFavPassenger(surname, firstname, middlename, ticketType, documentType, hash1, hash2)

  // Сохранение списка избранных пассажиров
  fun saveFavPassengers(passengers: ArrayList<FavPassengerModel>) = userDataSourceDB.saveFavPassengers(passengers)

  // Редактирование избранного пассажира
  fun editFavPassenger(surname: String, firstname: String, middlename: String, ticketType: Int, documentType: Int, hash1: String, hash2: String, passengerId: Long): Single<BaseResponseApiModel>
      = userDataSource.editFavPassenger(surname, firstname, middlename, ticketType, documentType, hash1, hash2, passengerId)

  // Удаление избранного пассажира
  fun deleteFavPassenger(fromLocal: Boolean, passengerId: Long): Single<BaseResponseApiModel> =
      if (fromLocal){
        // Both branches call the same API delete, so fromLocal does not change the outcome and
        // nothing is removed from the database here.
        userDataSource.deleteFavPassenger(passengerId)
      } else {
        userDataSource.deleteFavPassenger(passengerId)
      }

  // Получение списка избранных маршрутов
  fun getFavRoutes(fromLocal: Boolean): Single<ArrayList<FavRouteModel>> =
      if (fromLocal){
        // The local branch returns the stored routes whole; fresh ones from the API are not
        // written back by this method.
        userDataSourceDB.getFavRoutesList()
      } else {
        userDataSource.getFavRoutesList()
      }

  // Добавление избранного маршрута
  fun addFavRoute(st1: Long, st2: Long, st1Name: String, st2Name: String): Single<BaseResponseApiModel> = userDataSource.addFavRoute(st1, st2, st1Name, st2Name)

  // Сохранение списка избранных маршрутов в БД
  fun saveFavRoutes(routes: ArrayList<FavRouteModel>) = userDataSourceDB.saveFavRoutes(routes)

  // Изменение избранного маршрута
  fun editFavRoute(st1: Long, st2: Long, st1Name: String, st2Name: String, routeId: Long): Single<BaseResponseApiModel>
      = userDataSource.editFavRoute(st1, st2, st1Name, st2Name, routeId)

  // Удаление избранного маршрута
  fun deleteFavRoute(routeId: Long): Single<BaseResponseApiModel> = userDataSource.deleteFavRoute(routeId)

  // отправка сообщения об ошибке
  fun reportAnError(message: String, email: String, photo1: MultipartBody.Part?, request1: RequestBody?, photo2: MultipartBody.Part?, request2: RequestBody?, photo3: MultipartBody.Part?, request3: RequestBody?, ppkId: String): Single<Response<ResponseBody>> =
      userDataSource.reportAnError(message, email, photo1, request1, photo2, request2, photo3, request3, ppkId)

  // отправка сообщения об ошибке
  fun reportAnError(message: String, email: String, ppkId: String): Single<Response<ResponseBody>> =
      userDataSource.reportAnError(message, email, ppkId)

  // Добавление пользовательской жалобы
  fun complaintsAdd(comment: String, photo1: MultipartBody.Part?, request1: RequestBody?, photo2: MultipartBody.Part?, request2: RequestBody?, photo3: MultipartBody.Part?, request3: RequestBody?): Single<BaseResponseApiModel> =
      userDataSource.complaintsAdd(comment, photo1, request1, photo2, request2, photo3, request3)

  // Добавление пользовательской жалобы
  fun complaintsAdd(comment: String): Single<BaseResponseApiModel> =
      userDataSource.complaintsAdd(comment)

  // получает список пассажиров из БД
  fun getPFRPassengers() = userDataSourceDB.getPFRPassengers()

  // сохраняет в БД пассажира полученного из ПФР
  fun savePFRPassenger(pfrPassenger: PFRPassengerDbModel) =
      userDataSourceDB.savePFRPassenger(pfrPassenger)

  // удаляет пассажира полученного из ПФР
  fun deletePFRPassenger(id: Int) = userDataSourceDB.deletePFRPassenger(id)

  // обновляет пассажира полученного из ПФР
  fun updatePFRPassenger(pfrPassenger: PFRPassengerDbModel) =
      userDataSourceDB.updatePFRPassenger(pfrPassenger)

  // получение списка пассажиров из ПФР (если возможно)
  fun pfrVerification(verification: PFRVerificationApiModel, ppkId: String): Single<PFRVerificationResultApiModelHolder>
      = userDataSource.pfrVerification(verification, ppkId)
}
