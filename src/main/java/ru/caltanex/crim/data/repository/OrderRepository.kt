/*
 * Wraps the order API data source for buying, checking, reserving, paying for and returning
 * tickets in two order kinds: Pn6 calls take a single item string, Pn7 calls take an item map or
 * an order id. Each method makes one call to the data source created for this instance; some pass
 * the answer through OrderApiMapper to get an OrderResultModel, the rest return the data source's
 * type unchanged. Several values are not parameters but are read from shared singletons at call
 * time: the client's macId from ClientInfoObject, and email and ppkId from AppPreferences.
 */
package ru.caltanex.crim.data.repository

import io.reactivex.Single

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.ClientInfoObject
import ru.caltanex.crim.data.model.order.OrderPn6Model
import ru.caltanex.crim.data.model.order.OrderPn7Model
import ru.caltanex.crim.data.model.order.OrderReserveN7Model
import ru.caltanex.crim.data.model.order.OrderResultModel
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.data.repository.api.dataSource.OrderApiDataSource
import ru.caltanex.crim.data.repository.api.mapper.order.OrderApiMapper
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoResponse
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider

import okhttp3.ResponseBody

import retrofit2.Response

class OrderRepository {

    private val orderApiDataSource = OrderApiDataSource(ApiServiceProvider.create())
    /**
     * One mapper instance is shared by every method that turns a raw API answer into
     * OrderResultModel.
     */
    private val orderResultMapper = OrderApiMapper()

    fun checkZeroN6(item: String,
                    email: String,
                    phone: String,
                    ppkId: String): Single<OrderResultModel> {
        // The device identifier is inserted from ClientInfoObject between item and email, so
        // callers never supply it; whatever value it holds at call time is sent.
        return orderApiDataSource.checkZeroN6(item, ClientInfoObject.macId, email, phone, ppkId)
                .map { orderResultMapper.map(it) }
    }

    fun createOrderPn6(item: String,
                       email: String,
                       phone: String,
                       ppkId: String): Single<OrderPn6Model> {
        // Also inserts macId, but unlike checkZeroN6 the answer is not mapped, so callers receive
        // the data source's OrderPn6Model directly.
        return orderApiDataSource.createOrderPn6(item, ClientInfoObject.macId, email, phone, ppkId)
    }

    fun createOrderPn7(items: Map<String, String>,
                       email: String,
                       phone: String,
                       orderId: String): Single<OrderPn7Model> {
        return orderApiDataSource.createOrderPn7(items, email, phone, orderId)
    }

    fun checkOrderPn6(email: String,
                      phone: String,
                      orderId: String,
                      ppkId: String): Single<OrderResultModel> {
        // The data source expects ppkId first, so arguments are reordered here: checkOrderPn6(e,
        // p, o, k) becomes checkOrderPn6(k, e, p, o) below. All four are Strings, so a swapped
        // order would still compile.
        return orderApiDataSource.checkOrderPn6(ppkId, email, phone, orderId)
                .map { orderResultMapper.map(it) }
    }

    fun sendMoneylessCode(benefitPhone: String, ppkId: String): Single<Response<ResponseBody>> {
        return orderApiDataSource.sendMoneylessCode(benefitPhone, ppkId)
    }

    fun moneylessOrderPn6(item: String,
                          email: String,
                          phone: String,
                          benefitPhone: String,
                          phoneCode: String,
                          personalId: String,
                          ppkId: String): Single<OrderResultModel> {
        // benefitPhone, phoneCode and personalId are forwarded in the order received, and the
        // answer is mapped like the other Pn6 checks.
        return orderApiDataSource.moneylessOrderPn6(item, email, phone, benefitPhone,
                phoneCode, personalId, ppkId)
                .map { orderResultMapper.map(it) }
    }

    fun moneylessOrderPn7(item: Map<String, String>,
                          orderId: String,
                          email: String,
                          phone: String,
                          benefitPhone: String,
                          phoneCode: String,
                          personalId: String,
                          ppkId: String): Single<OrderResultModel> {
        return orderApiDataSource.moneylessOrderPn7(item, orderId, email, phone, benefitPhone,
                phoneCode, personalId, ppkId)
                .map { orderResultMapper.map(it) }
    }

    fun reservePlacePn7(orderId: String,
                        item: String): Single<OrderResultModel> {
        // email and ppkId come from AppPreferences at the moment of the call, not from the caller;
        // only orderId and item are passed in.
        return orderApiDataSource.reservePlacePn7(orderId, AppPreferences.email, AppPreferences.ppkId, item)
    }

    fun cancelN7Reserve(reserveId: String): Single<OrderReserveN7Model> {
        // Also reads ppkId from AppPreferences; only the reserve id comes from the caller.
        return orderApiDataSource.cancelN7Reserve(reserveId, AppPreferences.ppkId)
    }

    fun checkOrderPn7(orderId: String,
                      email: String,
                      phone: String): Single<OrderResultModel> {
        // Unlike checkOrderPn6 this takes no ppkId and is not mapped; the result is returned as
        // the data source gives it.
        return orderApiDataSource.checkOrderPn7(orderId, email, phone)
    }

    fun getReturnRulePn7(orderId: String,
                               reserveId: String,
                               ticketsIndex: String,
                               saleDate: String,
                               ppkId: String): Single<ReturnInfoModel> {
        // ticketsIndex is a String and is passed through as is, with no parsing or checking here.
        return orderApiDataSource.getReturnRulePn7(orderId, reserveId, ticketsIndex,
                saleDate, ppkId)
    }

    fun returnTicketPn7(orderId: String,
                              reserveId: String,
                              ticketsIndex: String,
                              saleDate: String,
                              calculationTime: String,
                              returnId: String,
                              ppkId: String): Single<ReturnInfoResponse> {
        // calculationTime and returnId are forwarded unchanged, and the result stays the API
        // response type ReturnInfoResponse rather than a domain model.
        return orderApiDataSource.returnTicketPn7(orderId, reserveId, ticketsIndex, saleDate,
                calculationTime, returnId, ppkId)
    }

    /**
     * Neither Samsung Pay call takes a ppkId or reads one from AppPreferences; sData is forwarded
     * untouched along with the contact details.
     */
    fun samsungPayN6(email: String,
                     phone: String,
                     sData: String,
                     item: String): Single<OrderResultModel> {
        return orderApiDataSource.samsungPayN6(email, phone, sData, item)
    }

    fun samsungPayN7(email: String,
                     phone: String,
                     sData: String,
                     orderId: String,
                     item: Map<String, String>): Single<OrderResultModel> {
        return orderApiDataSource.samsungPayN7(email, phone, sData, orderId, item)
    }

}
