/*
 * Wraps the order, reservation, payment and ticket-return requests of ApiServiceProvider as RxJava
 * Single streams. Each method passes the provider a fixed action string, the caller's arguments
 * and values read from AppPreferences (hash, keyClient, pushToken, sometimes ppkId) and
 * ClientInfoObject.macId. Those shared values are read each time a request is built, so changes to
 * them affect every later call. Each response is unwrapped to its payload field, and several
 * methods then convert it to a domain model through mapper fields reused across calls.
 */
package ru.caltanex.crim.data.repository.api.dataSource

import io.reactivex.Single

import ru.caltanex.crim.AppPreferences
import ru.caltanex.crim.ClientInfoObject
import ru.caltanex.crim.data.model.order.OrderPn6Model
import ru.caltanex.crim.data.model.order.OrderPn7Model
import ru.caltanex.crim.data.model.order.OrderReserveN7Model
import ru.caltanex.crim.data.model.order.OrderResultModel
import ru.caltanex.crim.data.model.order.ReturnInfoModel
import ru.caltanex.crim.data.repository.api.mapper.order.OrderApiMapper
import ru.caltanex.crim.data.repository.api.mapper.order.OrderPn6Mapper
import ru.caltanex.crim.data.repository.api.mapper.order.OrderPn7ApiMapper
import ru.caltanex.crim.data.repository.api.mapper.order.OrderReserveN7ApiMapper
import ru.caltanex.crim.data.repository.api.mapper.order.ReturnInfoApiMapper
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoResponse
import ru.caltanex.crim.data.repository.api.model.order.OrderResultApiModel
import ru.caltanex.crim.data.repository.api.provider.ApiServiceProvider
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The provider passed in carries every request; it is a public val, so callers can also reach it
 * directly.
 */
class OrderApiDataSource(
    val provider: ApiServiceProvider
) {

    init {
        ApiServiceProvider.create()
    }

    /**
     * One instance of each mapper is created per data source and reused through the method
     * references in the pipelines below.
     */
    private val orderPn6Mapper = OrderPn6Mapper()
    private val orderReserveN7ApiMapper = OrderReserveN7ApiMapper()
    private val orderPn7ApiMapper = OrderPn7ApiMapper()
    private val orderApiMapper = OrderApiMapper()
    private val returnInfoApiMapper = ReturnInfoApiMapper()

    /**
     * Sends the "zero_n6" action and returns the response's orderObject as the raw API model,
     * without mapping.
     */
    fun checkZeroN6(item: String,
        mac: String, email: String, phone: String, ppkId:String): Single<OrderResultApiModel> {
        // Here the action string is the second argument, after item, while most other calls put it
        // first, so argument order has to match this provider method's own signature.
        return provider.checkZeroN6(item, "zero_n6", mac, AppPreferences.pushToken, email, phone,
                AppPreferences.keyClient, ppkId, AppPreferences.hash)
            .onErrorReturn { null } //Обработка ошибок
            .map { it.orderObject }
    }

    /**
     * Uses the caller-supplied mac rather than ClientInfoObject.macId, and converts the response
     * with orderPn6Mapper into an OrderPn6Model.
     */
    fun createOrderPn6(item: String, mac: String, email: String, phone: String, ppkId:String):
            Single<OrderPn6Model> {
        return provider.createOrderPn6(item, "pay_n6", mac, AppPreferences.pushToken, email, phone,
            AppPreferences.keyClient, ppkId, AppPreferences.hash)
            .onErrorReturn { null } //Обработка ошибок
            .map(orderPn6Mapper::map)
    }

    /**
     * Unlike the N6 calls, ppkId comes from AppPreferences and the mac from ClientInfoObject, and
     * the items map is forwarded as the last argument; with no onErrorReturn, a provider error
     * reaches the subscriber as an error.
     */
    fun createOrderPn7(
        items: Map<String, String>, email: String, phone: String, orderId:String
    ): Single<OrderPn7Model> {
        return provider.createOrderPn7("pay",
            AppPreferences.hash,
            AppPreferences.ppkId, email, phone, AppPreferences.keyClient, AppPreferences.pushToken,
            ClientInfoObject.macId, orderId, items)
            .map(orderPn7ApiMapper::map)
    }

    /**
     * Sends "pay_success_n6" for the given orderId; no mac is sent with this action.
     */
    fun checkOrderPn6(ppkId: String, email: String, phone: String, orderId: String):
            Single<OrderResultApiModel> {
        return provider.checkOrderPn6("pay_success_n6", AppPreferences.hash, ppkId, email, phone,
            AppPreferences.keyClient, orderId, AppPreferences.pushToken)
            .onErrorReturn { null } //Обработка ошибок
            .map { it.orderObject }
    }

    /**
     * Returns the whole Retrofit Response, so the caller reads the status code and body itself
     * instead of getting a parsed model.
     */
    fun sendMoneylessCode(benefitPhone: String, ppkId: String): Single<Response<ResponseBody>> {
        return provider.sendMoneylessCode(
            "send_confirm_code", AppPreferences.hash, AppPreferences.keyClient, benefitPhone, ppkId,
            AppPreferences.pushToken
        )
            .onErrorReturn { null } //Обработка ошибок
    }

    /**
     * Forwards benefitPhone, phoneCode and personalId together with the order data under the
     * "moneyless_n6" action and returns the unmapped orderObject.
     */
    fun moneylessOrderPn6(
        item: String,
        email: String,
        phone: String,
        benefitPhone: String,
        phoneCode: String,
        personalId: String,
        ppkId: String
    ): Single<OrderResultApiModel> {
        return provider.moneylessOrderPn6(
            "moneyless_n6", item, ClientInfoObject.macId, AppPreferences.pushToken, email,
            phone, benefitPhone, phoneCode, personalId, ppkId, AppPreferences.keyClient,
            AppPreferences.hash
        )
            .onErrorReturn { null } //Обработка ошибок
            .map { it.orderObject }
    }

    /**
     * Same flow as moneylessOrderPn6, but under "moneyless_n7", adding the orderId and the item
     * map as the final two arguments.
     */
    fun moneylessOrderPn7(item: Map<String, String>, orderId:String,
                          email: String,
                          phone: String,
                          benefitPhone: String,
                          phoneCode: String,
                          personalId: String,
                          ppkId: String): Single<OrderResultApiModel> {
        return provider.moneylessOrderPn7("moneyless_n7", ClientInfoObject.macId, AppPreferences.pushToken,
            email, phone, benefitPhone, phoneCode, personalId, ppkId, AppPreferences.keyClient, AppPreferences.hash, orderId, item)
                .onErrorReturn { null } //Обработка ошибок
                .map { it.orderObject }
    }

    fun reservePlacePn7(
        orderId: String, email: String, ppkId: String, item: String
    )
            : Single<OrderResultModel> {
        // Chooses the provider overload by whether an order id exists. For example, "" or "  " is
        // blank, so the request omits orderId, while "42" is sent as the second argument.
        return if (orderId.isBlank()) {
            provider.reserveN7Place(
                "reserve_n7_seat", email, item, ppkId, AppPreferences.keyClient,
                AppPreferences.hash, AppPreferences.pushToken
            )
                .map { it.orderObject }
                .map(orderApiMapper::map)
        } else {
            provider.reserveN7Place(
                "reserve_n7_seat", orderId, email, item, ppkId, AppPreferences.keyClient,
                AppPreferences.hash, AppPreferences.pushToken
            )
                .map { it.orderObject }
                .map(orderApiMapper::map)
        }
    }

    /**
     * The payload is read from the response's canselResult field and mapped into an
     * OrderReserveN7Model.
     */
    fun cancelN7Reserve(reserveId: String, ppkId: String)
            : Single<OrderReserveN7Model> {
        return provider.cancelN7Reserve(
            "cancel_n7_reserve", reserveId, ppkId, AppPreferences.keyClient, AppPreferences.hash,
            AppPreferences.pushToken
        )
            .map { it.canselResult }
            .map(orderReserveN7ApiMapper::map)
    }

    /**
     * Takes ppkId from AppPreferences instead of a parameter and maps orderObject with the same
     * orderApiMapper used by reservation and Samsung Pay.
     */
    fun checkOrderPn7(orderId:String, email:String, phone:String): Single<OrderResultModel>{
        return provider.checkOrderPn7("pay_success", orderId, email,
            phone, AppPreferences.ppkId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken
        )
            .map { it.orderObject }
            .map(orderApiMapper::map)
    }

    /**
     * Asks for the return rule of the tickets named by ticketsIndex, using the "get_return_rule"
     * action, and maps returnInfoResponse into a ReturnInfoModel.
     */
    fun getReturnRulePn7(orderId: String, reserveId: String, ticketsIndex:String,
        saleDate:String
    , ppkId: String): Single<ReturnInfoModel>{
        return provider.getReturnRulePn7("get_return_rule", orderId, reserveId, ticketsIndex,
            saleDate, ppkId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken
        )
            .map { it.returnInfoResponse }
            .map(returnInfoApiMapper::map)
    }

    /**
     * Adds calculationTime and returnId to the return-rule arguments and returns
     * returnInfoResponse unmapped, unlike getReturnRulePn7.
     */
    fun returnTicketPn7(orderId: String, reserveId: String, ticketsIndex:String,
                               saleDate:String,
                               calculationTime:String,
                               returnId:String,
                               ppkId: String): Single<ReturnInfoResponse>{
        return provider.returnTicketPn7("return_ticket", orderId, reserveId, ticketsIndex,
            saleDate, calculationTime, returnId, ppkId, AppPreferences.hash, AppPreferences.keyClient, AppPreferences.pushToken
        )
            .map { it.returnInfoResponse }
    }

    /**
     * Sends the "samsungPay" payment type with the token data sData under "token_pay_n6"; ppkId
     * and mac come from shared state.
     */
    fun samsungPayN6(email:String, phone:String, sData:String, item:String)
    : Single<OrderResultModel>{
        return provider.samsungPayN6("token_pay_n6", "samsungPay", sData, email,
        phone, item, AppPreferences.pushToken, AppPreferences.keyClient, ClientInfoObject.macId,
            AppPreferences.ppkId, AppPreferences.hash)
            .map { it.orderObject }
            .map(orderApiMapper::map)
    }

    /**
     * N7 counterpart that also carries orderId and the item map after sData.
     */
    fun samsungPayN7(email:String, phone:String, sData:String, orderId: String, item:Map<String,String>)
            : Single<OrderResultModel>{
        return provider.samsungPayN7("token_pay_n7", "samsungPay", sData, orderId, item, email,
            phone, AppPreferences.pushToken, AppPreferences.keyClient, ClientInfoObject.macId,
            AppPreferences.ppkId, AppPreferences.hash)
            .map { it.orderObject }
            .map(orderApiMapper::map)
    }
}
