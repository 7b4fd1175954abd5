/*
 * Reads and writes purchase history in the default Realm: orders, their tickets and micro tickets,
 * and barcode images. Two mappers turn stored rows into domain models. Each read runs its query at
 * once on the calling thread and wraps the finished list in Single.just, so subscribing does no
 * further work and later database changes are not reflected. Each write first deletes matching
 * rows in a short transaction and then calls the db model's create helper. Every method uses the
 * one Realm instance opened at construction, and a Realm instance may only be used on the thread
 * that opened it.
 */
package ru.caltanex.crim.data.repository.db.dataSource

import android.annotation.SuppressLint
import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import ru.caltanex.crim.data.model.history.BarcodeModel
import ru.caltanex.crim.data.model.history.HistoryOrderModel
import ru.caltanex.crim.data.repository.db.dataSource.Interfaces.HistoryDbInterface
import ru.caltanex.crim.data.repository.db.mapper.history.BarcodeDbMapper
import ru.caltanex.crim.data.repository.db.mapper.history.HistoryOrderDbMapper
import ru.caltanex.crim.data.repository.db.model.history.BarcodeDbModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryMicroTicketDbModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryOrderDbModel
import ru.caltanex.crim.data.repository.db.model.history.HistoryTicketDbModel
import ru.caltanex.crim.toArrayList

class HistoryDbDataSource : HistoryDbInterface {
  /**
   * Opened once when the data source is constructed and shared by every method.
   */
  private val realm = Realm.getDefaultInstance()
  private val historyDbMapper = HistoryOrderDbMapper()
  private val barcodeDbMapper = BarcodeDbMapper()

  override fun getOrdersList(): Single<ArrayList<HistoryOrderModel>> {
    // Newest purchase first by buyDate. Kotlin's map copies every row into a domain model
    // immediately.
    val orders = realm.where(HistoryOrderDbModel::class.java).sort("buyDate", Sort.DESCENDING).findAll()
        .map {
          historyDbMapper.map(it)
        }.toArrayList()
    return Single.just(orders)
  }

  override fun getAllBarcodeList(): Single<ArrayList<BarcodeModel>> {
    // Returns every stored barcode in Realm's natural order, with no sorting.
    return Single.just(realm.where(BarcodeDbModel::class.java).findAll().map {
      barcodeDbMapper.map(it)
    }.toArrayList())
  }

  override fun getBarcodeList(reserveId: String): Single<ArrayList<BarcodeModel>> {
    // The id field holds the reservation id, so this matches every index of that reservation. The
    // list is empty when there are none.
    return Single.just(realm.where(BarcodeDbModel::class.java).equalTo("id", reserveId).findAll().map {
      barcodeDbMapper.map(it)
    }.toArrayList())
  }

  override fun getBarcode(barcodeModel: BarcodeModel): Single<ArrayList<BarcodeModel>> {
    // saveBarcode keeps one row per id and index pair, so this list normally holds zero or one
    // element.
    return Single.just(realm.where(BarcodeDbModel::class.java)
        .equalTo("id", barcodeModel.reserveId)
        .equalTo("index", barcodeModel.index).findAll().map {
          barcodeDbMapper.map(it)
        }.toArrayList())
  }

  // Attaches the stored tickets and micro tickets to the order before mapping it
  override fun getOrderDetail(reserveId: String): Single<HistoryOrderModel> {
    // When no order has this id, the Single fails with NoSuchElementException.
    return realm.where(HistoryOrderDbModel::class.java).equalTo("id", reserveId).findAll().map {
      // Tickets are linked to the order through mobile_users_order_id.
      it.tickets = this@HistoryDbDataSource.getHistoryTicketsFromRealm(it.id)
      it.microTickets = this@HistoryDbDataSource.getMicroTicketsFromRealm(it.id)
      it.backMicroTickets = this@HistoryDbDataSource.getMicroTicketsFromRealm(it.id)
      it
    }.map {
      // If several orders share the id, all of them are mapped but only the first is returned.
      historyDbMapper.map(it)
    }.firstOrNull()?.let { Single.just(it) } ?: Single.error<HistoryOrderModel>(NoSuchElementException("No stored order $reserveId"))
  }

  private fun getHistoryTicketsFromRealm(orderId: String): ArrayList<HistoryTicketDbModel> {
    // Matches tickets whose mobile_users_order_id equals the order id, the same field saveOrder
    // clears them by.
    return realm.where(HistoryTicketDbModel::class.java).equalTo("mobile_users_order_id", orderId).findAll().toArrayList()
  }

  private fun getMicroTicketsFromRealm(orderId: String): ArrayList<HistoryMicroTicketDbModel> {
    // Matches micro tickets by orderId, whereas saveOrder deletes them by reserveId.
    return realm.where(HistoryMicroTicketDbModel::class.java).equalTo("orderId", orderId).findAll().toArrayList()
  }

  @SuppressLint("CheckResult")
  override fun saveBarcode(barcodes: ArrayList<BarcodeModel>) {
    // Each barcode replaces any stored row with the same reservation id and index, so saving a
    // duplicate keeps only the latest one; a barcode saved without an image keeps the stored image.
    barcodes.forEach {
      val stored = realm.where(BarcodeDbModel::class.java)
          .equalTo("id", it.reserveId)
          .equalTo("index", it.index)
          .findAll()
      // The image must be read before the delete below, because the row no longer exists
      // afterwards.
      val storedImage = stored.firstOrNull()?.image
      realm.beginTransaction()
      stored.deleteAllFromRealm()
      realm.commitTransaction()
      // Null text fields are stored as empty strings. Image example: a new barcode with image null
      // over a stored row that has an image keeps the stored bytes; with no stored row either, it
      // gets an empty byte array.
      BarcodeDbModel.create(realm, it.reserveId, it.index, it.image ?: storedImage ?: ByteArray(0), it.orderId
          ?: "", it.saleDate ?: "", it.route ?: "", it.passengerIndex ?: "", it.category
          ?: "", it.saleType ?: "", it.ppkId ?: "")
    }
  }

  @SuppressLint("CheckResult")
  override fun saveOrder(order: HistoryOrderModel, withDelete: Boolean) {
    // Deletes any order with the same id first, so saving replaces the row rather than adding a
    // second one.
    realm.beginTransaction()
    realm.where(HistoryOrderDbModel::class.java).equalTo("id", order.id).findAll().deleteAllFromRealm()
    realm.commitTransaction()
    HistoryOrderDbModel.create(realm, order.id, order.isCompleted, order.createTime, order.order_id,
        order.method, order.isBack, order.isAnnulled, order.isReturn, order.email,
        order.ppkId, order.canMakeReturn, order.restrictionReturn, order.timeToReturn, order.timeType,
        order.timeOffset, order.buyDate, order.stationFromCode, order.stationFromName, order.stationToCode,
        order.stationToName, order.trainID, order.trainNumber,
        order.trainName, order.trainType, order.trainSubType,
        order.trainDep, order.trainArr, order.backTrainID, order.backTrainNumber,
        order.backTrainName, order.backTrainType, order.backTrainSubType,
        order.backTrainDep, order.backTrainArr,
        order.restrictionReOrder, order.bonus_earned, order.created_at, order.updated_at)

    // With withDelete false, only the order row is rewritten and stored tickets stay as they are;
    // saveOrdersList uses this mode.
    if (withDelete) {
      // When withDelete is true, order.tickets must not be null, otherwise this throws
      // NullPointerException. An empty list leaves the stored tickets untouched.
      if (order.tickets!!.isNotEmpty()) {
        realm.beginTransaction()
        // Removes every stored ticket of this order before recreating each ticket from the model.
        realm.where(HistoryTicketDbModel::class.java).equalTo("mobile_users_order_id", order.id).findAll().deleteAllFromRealm()
        realm.commitTransaction()
        order.tickets!!.forEach {
          HistoryTicketDbModel.create(realm, it.id, it.mobile_users_order_id, it.isReturn, it.isBackTicket, it.carriageNumber, it.placeNumber, it.placeType, it.clas, it.firstName, it.middleName, it.lastName, it.documentType, it.document, it.ticketType, it.ticketLgota, it.ticketTypeTxt, it.baggage, it.animal, it.bike, it.insurance, it.insuranceGoodId, it.insuranceCost, it.isInsuranceReturn, it.reserveID, it.cost, it.packageCost, it.animalCost, it.bikeCost, it.isDiscount, it.discountName, it.discountCost, it.saleDate,
              it.created_at, it.updated_at)
          // Micro tickets are cleared by the ticket's reserve id; an empty list keeps the ones
          // already stored.
          if (it.microTickets!!.size > 0) {
            realm.beginTransaction()
            realm.where(HistoryMicroTicketDbModel::class.java).equalTo("reserveId", it.reserveID).findAll().deleteAllFromRealm()
            realm.commitTransaction()
            // The inner it refers to the micro ticket and shadows the ticket's it.
            it.microTickets!!.forEach {
              HistoryMicroTicketDbModel.create(realm, it.orderId, it.reserveId, it.isFull, it.index, it.saleType, it.route)
            }
          }
        }
      }
    }
  }

  // Clears all stored orders before saving the new list
  @SuppressLint("CheckResult")
  override fun saveOrdersList(orders: ArrayList<HistoryOrderModel>) {
    // The fresh instance only supplies its class, so every stored order is removed. Tickets, micro
    // tickets and barcodes are kept.
    deleteObj(HistoryOrderDbModel())
    orders.forEach {
      // Passes false, so each order's stored tickets are left unchanged.
      this.saveOrder(it, false)
    }
  }

  /**
   * Deletes every row of the passed object's class in one transaction; the object's own field
   * values are ignored.
   */
  fun deleteObj(type: RealmObject) {
    realm.beginTransaction()
    realm.where(type::class.java).findAll().deleteAllFromRealm()
    realm.commitTransaction()
  }
}
