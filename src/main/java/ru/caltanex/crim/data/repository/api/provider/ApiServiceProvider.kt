/*
 * Declares the Retrofit endpoints of the app's server and builds the client that serves them, with
 * every response parsed by one shared Gson setup. create joins an OkHttp client, the RxJava2 call
 * adapter and the Gson from getGsonWithoutType; Retrofit then implements each annotated method as
 * a Single or Observable that performs the call when subscribed. During parsing,
 * ArrayListDeserializer, OrderResponseModelDeserializer and AttributedModelDeserializer each
 * reshape or check the JSON, then parse it again with a fresh Gson that lacks only its own
 * adapter, so nested lists and attributed models are still handled. Nearly every endpoint passes
 * its values as query parameters on the API_USERS or API_V3 path.
 */
package ru.caltanex.crim.data.repository.api.provider

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import io.reactivex.Observable
import io.reactivex.Single

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

import ru.caltanex.crim.API_USERS
import ru.caltanex.crim.API_V3
import ru.caltanex.crim.data.model.user.BenefitPassengerApiModel
import ru.caltanex.crim.data.model.user.ListFavPassengerApiModel
import ru.caltanex.crim.data.model.user.PFRVerificationApiModel
import ru.caltanex.crim.data.model.user.UserApiModel
import ru.caltanex.crim.data.repository.api.exception.OrderResponseException
import ru.caltanex.crim.data.repository.api.model.BaseResponseApiModel
import ru.caltanex.crim.data.repository.api.model.history.HistoriesOrderApiModel
import ru.caltanex.crim.data.repository.api.model.history.HistoryOrderApiModel
import ru.caltanex.crim.data.repository.api.model.history.InfoApiModel
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoApiModel
import ru.caltanex.crim.data.repository.api.model.history.ReturnInfoResponse
import ru.caltanex.crim.data.repository.api.model.history.TicketInfoApiModel
import ru.caltanex.crim.data.repository.api.model.history.TicketInfoResultApiModel
import ru.caltanex.crim.data.repository.api.model.history.TicketInfoResultApiResponse
import ru.caltanex.crim.data.repository.api.model.history.TicketReturnResponse
import ru.caltanex.crim.data.repository.api.model.order.CanselReserveResultResponse
import ru.caltanex.crim.data.repository.api.model.order.OrderPn6ApiModel
import ru.caltanex.crim.data.repository.api.model.order.OrderPn7ApiModel
import ru.caltanex.crim.data.repository.api.model.order.OrderReserveN7ApiModel
import ru.caltanex.crim.data.repository.api.model.order.OrderResponse
import ru.caltanex.crim.data.repository.api.model.order.OrderResultApiModel
import ru.caltanex.crim.data.repository.api.model.order.PayOrderResultApiModel
import ru.caltanex.crim.data.repository.api.model.region.BenefitApiModel
import ru.caltanex.crim.data.repository.api.model.region.BenefitResponse
import ru.caltanex.crim.data.repository.api.model.region.FaqQuestionApiModel
import ru.caltanex.crim.data.repository.api.model.region.FaqQuestionListApiModel
import ru.caltanex.crim.data.repository.api.model.region.PPKApiModel
import ru.caltanex.crim.data.repository.api.model.region.ReferenceInfoApiModel
import ru.caltanex.crim.data.repository.api.model.region.RegionApiModel
import ru.caltanex.crim.data.repository.api.model.region.SaleCategoryApiModel
import ru.caltanex.crim.data.repository.api.model.region.SaleCategoryResponse
import ru.caltanex.crim.data.repository.api.model.route.CarriageApiModel
import ru.caltanex.crim.data.repository.api.model.route.CarriageResponse
import ru.caltanex.crim.data.repository.api.model.route.CostApiModel
import ru.caltanex.crim.data.repository.api.model.route.PlaceTypeApiModel
import ru.caltanex.crim.data.repository.api.model.route.PriceApiModel
import ru.caltanex.crim.data.repository.api.model.route.StationApiModel
import ru.caltanex.crim.data.repository.api.model.route.StationResponse
import ru.caltanex.crim.data.repository.api.model.route.TariffApiModel
import ru.caltanex.crim.data.repository.api.model.route.TariffResponse
import ru.caltanex.crim.data.repository.api.model.route.TrainApiModel
import ru.caltanex.crim.data.repository.api.model.route.TrainInfoResponse
import ru.caltanex.crim.data.repository.api.model.route.TrainResponse
import ru.caltanex.crim.data.repository.api.model.user.ListFavRouteApiModel
import ru.caltanex.crim.data.repository.api.model.user.PFRVerificationResultApiModel
import ru.caltanex.crim.data.repository.api.model.user.PFRVerificationResultApiModelHolder
import ru.caltanex.crim.data.repository.api.model.user.PfrVerificationItemApiModel
import ru.caltanex.crim.data.repository.api.model.user.UserDataApiModel

/**
 * Implemented only by Retrofit through create: each method's annotations give the HTTP method, the
 * path and where each argument goes, and its declared return type picks both the call adapter and
 * the type Gson parses into.
 */
interface ApiServiceProvider {
    /**
     * State here is shared with the nested deserializers, which call getGsonWithoutType, and that
     * in turn reads attributedModelTypes.
     */
    companion object Factory {
        /**
         * Each call builds a separate OkHttp client, Retrofit instance and Gson, so keep the
         * returned service instead of calling create per request. The base URL comes from the
         * system property crim.server when it is set, with a fixed fallback; Retrofit requires it
         * to end in a slash and throws IllegalArgumentException while building otherwise.
         */
        fun create(): ApiServiceProvider {
            // No level is set on the logging interceptor here; to change what gets logged, set the
            // level on this instance before it is added to the builder.
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // Connecting may take up to five minutes, while reads and writes get 30 seconds each;
            // OkHttp applies the read timeout to each read operation, not to the whole response.
            val okhttpClient = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build()

            // Retrofit's built-in converters handle ResponseBody before Gson is asked, so every
            // other return type and every @Body goes through the Gson from getGsonWithoutType(),
            // which with its default argument leaves out no adapter.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(getGsonWithoutType()))
                    .client(okhttpClient)
                    .baseUrl(System.getProperty("crim.server", "https://mobile-gate.example/"))
                    .build()
            // Retrofit checks a method's annotations when that method is first invoked, so a
            // malformed endpoint declaration fails on its first call rather than here.
            return retrofit.create(ApiServiceProvider::class.java)
        }

        val attributedModelTypes: Array<Class<out AttributedModel>> = arrayOf(
                TicketReturnResponse::class.java,
                ReturnInfoResponse::class.java,
                ReturnInfoApiModel::class.java,
                OrderReserveN7ApiModel::class.java,
                CarriageApiModel::class.java,
                PlaceTypeApiModel::class.java,
                StationApiModel::class.java,
                BenefitApiModel::class.java,
                SaleCategoryApiModel::class.java,
                TariffApiModel::class.java,
                PriceApiModel::class.java,
                CostApiModel::class.java,
                TrainApiModel::class.java,
                PayOrderResultApiModel::class.java,
                OrderResultApiModel::class.java,
                InfoApiModel::class.java,
                TicketInfoApiModel::class.java,
                TicketInfoResultApiModel::class.java,
                PFRVerificationResultApiModel::class.java,
                PfrVerificationItemApiModel::class.java
        )

        // The custom deserializer of [withoutType] is left out, so that deserializer can delegate here without recursing.
        fun getGsonWithoutType(withoutType: Type = Any::class.java): Gson {
            // Example: getGsonWithoutType(TrainApiModel::class.java) returns a Gson that maps
            // TrainApiModel field by field but still flattens the other nineteen listed types and
            // still handles ArrayList and OrderResponse. The default Any equals neither
            // OrderResponse nor any listed class, so it yields the full setup.
            val builder = GsonBuilder()
            // ArrayList is never left out, because ArrayListDeserializer only reparses the items
            // and never the list itself. The hierarchy match needs the declared type to be
            // ArrayList or a subclass; a return type declared as List is an interface that
            // ArrayList is not assignable to, so it would bypass this adapter.
            builder.registerTypeHierarchyAdapter(ArrayList::class.java, ArrayListDeserializer())
            if (withoutType != OrderResponse::class.java) {
                builder.registerTypeHierarchyAdapter(OrderResponse::class.java, OrderResponseModelDeserializer())
            }
            // Each listed type gets its own adapter instance; only the one equal to withoutType is
            // skipped.
            attributedModelTypes.forEach {
                if (it != withoutType) {
                    builder.registerTypeHierarchyAdapter(it, AttributedModelDeserializer())
                }
            }

            return builder.create()
        }
    }

    /**
     * Server return either array or only object.
     */
    class ArrayListDeserializer : JsonDeserializer<ArrayList<*>> {
        /**
         * Gson has already matched the declared type to ArrayList, and the cast expects it to
         * carry its element type, as in ArrayList<RegionApiModel>; a raw ArrayList fails here with
         * ClassCastException.
         */
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): ArrayList<*> {
            val itemType = (type as ParameterizedType).actualTypeArguments[0]

            return if (json.isJsonArray) {
                // Every array element must be a JSON object, since a primitive or nested array
                // fails the JsonObject cast. Items are parsed with a newly built full Gson, so
                // each still passes through the attributed-model and OrderResponse adapters.
                // Example: [{"id":1},{"id":2}] gives a two-item list.
                json.asJsonArray.map {
                    getGsonWithoutType().fromJson<Any?>(it as JsonObject, itemType) as Any
                }.let {
                    ArrayList(it)
                }
            } else {
                // A lone object such as {"id":1} is wrapped in a one-item list, so callers get the
                // same type whether the server sent one record or many. A bare string or number in
                // this position fails the JsonObject cast.
                ArrayList<Any>().apply {
                    add(getGsonWithoutType().fromJson<Any>(json as JsonObject, itemType))
                }
            }
        }

    }

    /**
     * Lets an OrderResponse call end in a specific error when the body is a bare JSON string
     * rather than an object.
     */
    class OrderResponseModelDeserializer : JsonDeserializer<OrderResponse> {
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): OrderResponse {
            // Example: for a successful status with the body "some text", parsing throws
            // OrderResponseException("some text"); Retrofit rethrows it from the converter, so the
            // Single of reserveN7Place, checkOrderPn7 or any other OrderResponse endpoint fails
            // with that exception instead of emitting a value.
            if (json is JsonPrimitive && json.isString) {
                throw OrderResponseException(json.asString)
            } else {
                // Anything that is not a string must be a JSON object, or the cast throws. Passing
                // type leaves out the OrderResponse adapter, so the object is mapped field by
                // field instead of coming back here, while listed attributed types inside it are
                // still flattened.
                return getGsonWithoutType(type).fromJson(json as JsonObject, type)
            }
        }
    }

    // Moves the fields of the "@attributes" object up into the parent object before parsing.
    class AttributedModelDeserializer : JsonDeserializer<AttributedModel> {
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): AttributedModel {
            // The JSON must be an object; an array or primitive where an attributed type is
            // declared throws at this cast. The incoming tree is changed in place before it is
            // reparsed.
            val jsonObject = json as JsonObject
            // getAsJsonObject gives null when the key is absent, so objects without @attributes
            // skip the copy; a non-object value under @attributes makes it throw
            // ClassCastException. add replaces existing members, so an attribute wins over a
            // top-level field of the same name. Example:
            // {"@attributes":{"id":"7"},"id":"1","name":"A"} becomes {"id":"7","name":"A"}.
            jsonObject.getAsJsonObject(AttributedModel.ATTRIBUTES)?.also { attributes ->
                attributes.entrySet()?.forEach {
                    jsonObject.add(it.key, it.value)
                }
            }
            // Dropping the member after copying keeps the reflective parse from seeing it;
            // removing an absent member does nothing.
            jsonObject.remove(AttributedModel.ATTRIBUTES)
            // Leaving out only this type stops the parse from looping back here, while attributed
            // models nested inside are flattened by their own adapters as Gson descends into them.
            return getGsonWithoutType(type).fromJson(jsonObject, type)
        }
    }

    /**
     * Marker base class: extending it is what lets a class be placed in attributedModelTypes, and
     * ATTRIBUTES names the member that AttributedModelDeserializer lifts up.
     */
    open class AttributedModel {
        companion object {
            const val ATTRIBUTES = "@attributes"
        }
    }

    @FormUrlEncoded
    @POST(API_USERS)
    fun userReg(@Query("action") action: String,
                @Query("mac") mac: String,
                @Query("token") token: String,
                @Query("email_key") emailKey: String,
                @Query("firstname") firstname: String,
                @Query("middlename") middlename: String,
                @Query("surname") surname: String,
                @Query("email") email: String,
                @Query("phone") phone: String,
                @Field("password") password: String,
                @Query("ppk_id") ppkId: String,
                @Query("key_client") keyClient: String): Single<BaseResponseApiModel>

    /**
     * Same split as userReg, with the password in the form body. As with every non-Response return
     * type here, a non-2xx status fails the Single with HttpException before the body is parsed.
     */
    @FormUrlEncoded
    @POST(API_USERS)
    fun userAuth(@Query("action") action: String,
                 @Query("mac") mac: String,
                 @Query("token") token: String,
                 @Query("email") email: String,
                 @Field("password") password: String,
                 @Query("ppk_id") ppkId: String,
                 @Query("key_client") keyClient: String): Single<UserApiModel>

    @POST(API_USERS)
    fun getRegCode(@Query("action") action: String,
                   @Query("mac") mac: String,
                   @Query("token") token: String,
                   @Query("email") email: String,
                   @Query("ppk_id") ppkId: String,
                   @Query("key_client") keyClient: String): Single<BaseResponseApiModel>

    /**
     * Sends fewer values than the other user calls: no mac and no ppk_id.
     */
    @GET(API_USERS)
    fun sendCode(@Query("action") action: String,
                 @Query("email") email: String,
                 @Query("key_client") keyClient: String,
                 @Query("token") token: String): Single<BaseResponseApiModel>

    @GET(API_USERS)
    fun getUserData(@Query("action") action: String,
                    @Query("mac") mac: String,
                    @Query("token") token: String,
                    @Query("hash") hash: String,
                    @Query("ppk_id") ppkId: String,
                    @Query("key_client") keyClient: String): Single<UserDataApiModel>

    @GET(API_USERS)
    fun editUserData(@Query("action") action: String,
                     @Query("mac") mac: String,
                     @Query("token") token: String,
                     @Query("hash") hash: String,
                     @Query("phone") phone: String,
                     @Query("firstname") firstname: String,
                     @Query("middlename") middlename: String,
                     @Query("surname") surname: String,
                     @Query("key_client") keyClient: String): Single<BaseResponseApiModel>

    /**
     * The new password goes in the form body while hash, key_client and token stay in the query;
     * the reply is parsed as UserDataApiModel, the same type getUserData returns.
     */
    @FormUrlEncoded
    @POST(API_USERS)
    fun changeUserPassword(@Query("action") action: String,
                           @Query("hash") hash: String,
                           @Field("newPassword") newPassword: String,
                           @Query("key_client") keyClient: String,
                           @Query("token") token: String): Single<UserDataApiModel>

    /**
     * Declared as ArrayList so ArrayListDeserializer applies and a single region object still
     * arrives as a one-item list.
     */
    @GET(API_V3)
    fun getRegionList(@Query("action") action: String,
                      @Query("key_client") keyClient: String,
                      @Query("token") token: String): Single<ArrayList<RegionApiModel>>

    @GET(API_V3)
    fun getCarriageInfo(@Query("action") action: String,
                        @Query("trainId") trainId: String,
                        @Query("carId") carId: String,
                        @Query("date") date: String,
                        @Query("st1") st1: String,
                        @Query("st2") st2: String,
                        @Query("ppk_id") ppkId: String,
                        @Query("key_client") keyClient: String,
                        @Query("token") token: String): Single<CarriageResponse>

    /**
     * BenefitApiModel is a listed attributed type, so it is flattened wherever it occurs inside
     * BenefitResponse.
     */
    @GET(API_V3)
    fun tripBenefitList(@Query("action") action: String,
                        @Query("key_client") keyClient: String,
                        @Query("ppk_id") ppkId: String,
                        @Query("hash") hash: String,
                        @Query("token") token: String): Single<BenefitResponse>

    /**
     * The only endpoint returning Observable: through the RxJava2 adapter it emits the one parsed
     * body and completes, or fails, so it can be combined with other Observables without
     * conversion.
     */
    @GET(API_V3)
    fun getTicketInfo(@Query("action") action: String,
                      @Query("key_client") keyClient: String,
                      @Query("reserveId") reserveId: String,
                      @Query("saleDate") saleDate: String,
                      @Query("ppk_id") ppkId: String,
                      @Query("token") token: String): Observable<TicketInfoResultApiResponse>

    /**
     * categories, benefits and trains are each sent as a single string parameter exactly as given;
     * any joining of several values has to happen before the call.
     */
    @GET(API_V3)
    fun getPriceInfo(@Query("action") action: String,
                     @Query("categories") categories: String,
                     @Query("benefits") benefits: String,
                     @Query("key_client") keyClient: String,
                     @Query("st1") st1: String,
                     @Query("st2") st2: String,
                     @Query("date") date: String,
                     @Query("trains") trains: String,
                     @Query("ppk_id") ppkId: String,
                     @Query("hash") hash: String,
                     @Query("token") token: String): Single<TariffResponse>

    @GET(API_V3)
    fun getTrainInfo(@Query("action") action: String,
                     @Query("trainId") trainId: String,
                     @Query("date") date: String,
                     @Query("ppk_id") ppkId: String,
                     @Query("key_client") keyClient: String,
                     @Query("token") token: String): Single<TrainInfoResponse>

    /**
     * Shares TrainResponse with getTrainList but queries by one station st rather than an st1/st2
     * pair, with count passed as a string.
     */
    @GET(API_V3)
    fun getTimeTableTrainList(@Query("action") action: String,
                              @Query("key_client") keyClient: String,
                              @Query("st") st: String,
                              @Query("sort") sort: String,
                              @Query("count") count: String,
                              @Query("date") date: String,
                              @Query("ppk_id") ppkId: String,
                              @Query("rand") rand: String,
                              @Query("token") token: String): Single<TrainResponse>

    @GET(API_V3)
    fun getTrainList(@Query("action") action: String,
                     @Query("key_client") keyClient: String,
                     @Query("st1") st1: String,
                     @Query("st2") st2: String,
                     @Query("date") date: String,
                     @Query("ppk_id") ppkId: String,
                     @Query("token") token: String): Single<TrainResponse>

    /**
     * faqId is a Long written into the query in decimal, so 42 is sent as faqId=42.
     */
    @GET(API_USERS)
    fun getFaqAnswer(@Query("action") action: String,
                     @Query("faqId") faqId: Long,
                     @Query("ppk_id") ppkId: String,
                     @Query("key_client") keyClient: String,
                     @Query("token") token: String): Single<FaqQuestionApiModel>

    @GET(API_USERS)
    fun getFAQList(@Query("action") action: String,
                   @Query("ppk_id") ppkId: String,
                   @Query("key_client") keyClient: String,
                   @Query("token") token: String): Single<FaqQuestionListApiModel>

    @GET(API_USERS)
    fun getFavRoutesList(@Query("action") action: String,
                         @Query("hash") hash: String,
                         @Query("key_client") keyClient: String,
                         @Query("token") token: String): Single<ListFavRouteApiModel>

    /**
     * Station ids travel as Longs and their display names as separate strings; Retrofit
     * percent-encodes the names, so spaces and Cyrillic letters arrive intact.
     */
    @GET(API_USERS)
    fun addFavRoute(@Query("action") action: String,
                    @Query("st1") st1: Long,
                    @Query("st2") st2: Long,
                    @Query("st1Name") st1Name: String,
                    @Query("st2Name") st2Name: String,
                    @Query("hash") hash: String,
                    @Query("key_client") keyClient: String,
                    @Query("token") token: String): Single<BaseResponseApiModel>

    @GET(API_USERS)
    fun deleteFavRoute(@Query("action") action: String,
                       @Query("routeId") routeId: Long,
                       @Query("hash") hash: String,
                       @Query("key_client") keyClient: String,
                       @Query("token") token: String): Single<BaseResponseApiModel>

    /**
     * Takes every field of addFavRoute plus routeId, and all of them are sent, so unchanged values
     * must be passed again.
     */
    @GET(API_USERS)
    fun editFavRoute(@Query("action") action: String,
                     @Query("st1") st1: Long,
                     @Query("st2") st2: Long,
                     @Query("st1Name") st1Name: String,
                     @Query("st2Name") st2Name: String,
                     @Query("routeId") routeId: Long,
                     @Query("hash") hash: String,
                     @Query("key_client") keyClient: String,
                     @Query("token") token: String): Single<BaseResponseApiModel>

    @GET(API_USERS)
    fun getFavPassengers(@Query("action") action: String,
                         @Query("hash") hash: String,
                         @Query("key_client") keyClient: String,
                         @Query("token") token: String): Single<ListFavPassengerApiModel>

    /**
     * ticketType and documentType are Ints sent in decimal; hash1 and hash2 are passed through
     * unchanged.
     */
    @GET(API_USERS)
    fun addFavPassenger(@Query("action") action: String,
                        @Query("surname") surname: String,
                        @Query("firstname") firstname: String,
                        @Query("middlename") middlename: String,
                        @Query("ticketType") ticketType: Int,
                        @Query("documentType") documentType: Int,
                        @Query("hash1") hash1: String,
                        @Query("hash2") hash2: String,
                        @Query("hash") hash: String,
                        @Query("key_client") keyClient: String,
                        @Query("token") token: String): Single<BaseResponseApiModel>

    @GET(API_USERS)
    fun deleteFavPassenger(@Query("action") action: String,
                           @Query("passengerId") passengerId: Long,
                           @Query("hash") hash: String,
                           @Query("key_client") keyClient: String,
                           @Query("token") token: String): Single<BaseResponseApiModel>

    /**
     * Same fields as addFavPassenger plus passengerId, the same id deleteFavPassenger takes.
     */
    @GET(API_USERS)
    fun editFavPassenger(@Query("action") action: String,
                         @Query("surname") surname: String,
                         @Query("firstname") firstname: String,
                         @Query("middlename") middlename: String,
                         @Query("ticketType") ticketType: Int,
                         @Query("documentType") documentType: Int,
                         @Query("hash1") hash1: String,
                         @Query("hash2") hash2: String,
                         @Query("passengerId") passengerId: Long,
                         @Query("hash") hash: String,
                         @Query("key_client") keyClient: String,
                         @Query("token") token: String): Single<BaseResponseApiModel>

    @GET(API_USERS)
    fun getOrdersList(@Query("action") action: String,
                      @Query("hash") hash: String,
                      @Query("key_client") keyClient: String,
                      @Query("token") token: String): Single<HistoriesOrderApiModel>

    @GET(API_USERS)
    fun getOrderDetail(@Query("action") action: String,
                       @Query("id") id: String,
                       @Query("hash") hash: String,
                       @Query("key_client") keyClient: String,
                       @Query("token") token: String): Single<HistoryOrderApiModel>

    /**
     * Returns the raw ResponseBody, which Retrofit hands over unparsed; the subscriber has to read
     * and close it.
     */
    @GET(API_V3)
    fun getMobileClient(@Query("action") action: String,
                        @Query("device_id") device_id: String,
                        @Query("token") token: String): Single<ResponseBody>

    /**
     * Overload without order_id. Both overloads parse OrderResponse, so a bare string reply fails
     * the Single with OrderResponseException.
     */
    @GET(API_V3)
    fun reserveN7Place(@Query("action") action: String,
                       @Query("email") email: String,
                       @Query("item") item: String,
                       @Query("ppk_id") ppkId: String,
                       @Query("key_client") keyClient: String,
                       @Query("hash_client") hashClient: String,
                       @Query("token") token: String): Single<OrderResponse>

    /**
     * Overload with order_id; Kotlin picks it by argument count, eight strings here against seven
     * in the other.
     */
    @GET(API_V3)
    fun reserveN7Place(@Query("action") action: String,
                       @Query("order_id") orderId: String,
                       @Query("email") email: String,
                       @Query("item") item: String,
                       @Query("ppk_id") ppkId: String,
                       @Query("key_client") keyClient: String,
                       @Query("hash_client") hashClient: String,
                       @Query("token") token: String): Single<OrderResponse>

    /**
     * item comes first here, unlike most calls; since every parameter is a String, swapped
     * positional arguments still compile, so named arguments keep them matched.
     */
    @POST(API_V3)
    fun createOrderPn6(@Query("item") item: String,
                       @Query("action") action: String,
                       @Query("mac") mac: String,
                       @Query("token") token: String,
                       @Query("email") email: String,
                       @Query("phone") phone: String,
                       @Query("key_client") keyClient: String,
                       @Query("ppk_id") ppkId: String,
                       @Query("hash_client") hashClient: String): Single<OrderPn6ApiModel>

    /**
     * A POST with an empty body, while the Pn6 check below is a GET; both parse OrderResponse.
     */
    @POST(API_V3)
    fun checkOrderPn7(@Query("action") action: String,
                      @Query("order_id") orderId: String,
                      @Query("email") email: String,
                      @Query("phone") phone: String,
                      @Query("ppk_id") ppkId: String,
                      @Query("hash_client") hashClient: String,
                      @Query("key_client") keyClient: String,
                      @Query("token") token: String): Single<OrderResponse>

    @GET(API_V3)
    fun checkOrderPn6(@Query("action") action: String,
                         @Query("hash_client") hashClient: String,
                         @Query("ppk_id") ppkId: String,
                         @Query("email") email: String,
                         @Query("phone") phone: String,
                         @Query("key_client") keyClient: String,
                         @Query("order_id") orderId: String,
                         @Query("token") token: String): Single<OrderResponse>

    @FormUrlEncoded
    @POST(API_V3)
    fun createOrderPn7(@Query("action") action: String,
                       @Query("hash_client") hash: String,
                       @Query("ppk_id") ppkId: String,
                       @Query("email") email: String,
                       @Query("phone") phone: String,
                       @Query("key_client") keyClient: String,
                       @Query("token") token: String,
                       @Query("mac") mac: String,
                       @Query("order_id") orderId: String,
                       @FieldMap params: Map<String, String>
    ): Single<OrderPn7ApiModel>

    /**
     * paymentData travels in the URL query, percent-encoded, rather than in a body.
     */
    @GET(API_V3)
    fun samsungPayN6(@Query("action") action: String,
                     @Query("paymentDataType") paymentDataType: String,
                     @Query("paymentData") paymentData: String,
                     @Query("email") email: String,
                     @Query("phone") phone: String,
                     @Query("item") item: String,
                     @Query("token") token: String,
                     @Query("key_client") keyClient: String,
                     @Query("mac") mac: String,
                     @Query("ppk_id") ppkId: String,
                     @Query("hash_client") hash: String): Single<OrderResponse>

    @FormUrlEncoded
    @POST(API_V3)
    fun samsungPayN7(@Query("action") action: String,
                     @Query("paymentDataType") paymentDataType: String,
                     @Query("paymentData") paymentData: String,
                     @Query("order_id") orderId: String,
                     @FieldMap params: Map<String, String>,
                     @Query("email") email: String,
                     @Query("phone") phone: String,
                     @Query("token") token: String,
                     @Query("key_client") keyClient: String,
                     @Query("mac") mac: String,
                     @Query("ppk_id") ppkId: String,
                     @Query("hash_client") hash: String): Single<OrderResponse>

    /**
     * Adds benefitPhone, phoneCode and personalId to the Pn6 order values; like samsungPayN6 it is
     * a GET with everything in the query.
     */
    @GET(API_V3)
    fun moneylessOrderPn6(@Query("action") action: String,
                          @Query("item") item: String,
                          @Query("mac") mac: String,
                          @Query("token") token: String,
                          @Query("email") email: String,
                          @Query("phone") phone: String,
                          @Query("benefitPhone") benefitPhone: String,
                          @Query("phoneCode") phoneCode: String,
                          @Query("personalId") personalId: String,
                          @Query("ppk_id") ppkId: String,
                          @Query("key_client") keyClient: String,
                          @Query("hash_client") hashClient: String): Single<OrderResponse>

    /**
     * Annotation order does not matter to Retrofit; as with createOrderPn7, the map fills the form
     * body while order_id and the rest stay in the query.
     */
    @POST(API_V3)
    @FormUrlEncoded
    fun moneylessOrderPn7(@Query("action") action: String,
                          @Query("mac") mac: String,
                          @Query("token") token: String,
                          @Query("email") email: String,
                          @Query("phone") phone: String,
                          @Query("benefitPhone") benefitPhone: String,
                          @Query("phoneCode") phoneCode: String,
                          @Query("personalId") personalId: String,
                          @Query("ppk_id") ppkId: String,
                          @Query("key_client") keyClient: String,
                          @Query("hash_client") hashClient: String,
                          @Query("order_id") order: String,
                          @FieldMap params: Map<String, String>
    ): Single<OrderResponse>

    /**
     * Like the other non-Response calls, a non-2xx status fails the Single with HttpException
     * before any parsing.
     */
    @GET(API_V3)
    fun cancelN7Reserve(@Query("action") action: String,
                                  @Query("reserveId") reserveId: String,
                                  @Query("ppk_id") ppkId: String,
                                  @Query("key_client") keyClient: String,
                                  @Query("hash_client") hashClient: String,
                                  @Query("token") token: String): Single<CanselReserveResultResponse>

    /**
     * Declared as ArrayList, so a single passenger object is wrapped into a one-item list.
     */
    @GET(API_V3)
    fun getBenefitPassengerList(@Query("action") action: String,
                                @Query("hash_client") hash: String,
                                @Query("key_client") keyClient: String,
                                @Query("ppk_id") ppkId: String,
                                @Query("token") token: String): Single<ArrayList<BenefitPassengerApiModel>>

    /**
     * Wrapping in Response makes the Single succeed for any HTTP status, so the caller must check
     * isSuccessful and read or close the body; only network and IO failures reach onError.
     */
    @GET(API_V3)
    fun registerBenefitPassengerProfile(@Query("action") action: String,
                                        @Query("hash_client") hash: String,
                                        @Query("key_client") keyClient: String,
                                        @Query("phone") phone: String,
                                        @Query("phoneCode") code: String,
                                        @Query("ppk_id") ppkId: String,
                                        @Query("token") token: String): Single<Response<ResponseBody>>

    /**
     * Same reply handling as registerBenefitPassengerProfile; sends the phone without phoneCode.
     */
    @GET(API_V3)
    fun sendBenefitPassengerPhone(@Query("action") action: String,
                                  @Query("hash_client") hash: String,
                                  @Query("key_client") keyClient: String,
                                  @Query("phone") phone: String,
                                  @Query("ppk_id") ppkId: String,
                                  @Query("token") token: String): Single<Response<ResponseBody>>
    /**
     * Same query shape as sendBenefitPassengerPhone; only the method name and the action value
     * passed by the caller tell them apart.
     */
    @GET(API_V3)
    fun sendMoneylessCode(@Query("action") action: String,
                                  @Query("hash_client") hash: String,
                                  @Query("key_client") keyClient: String,
                                  @Query("phone") phone: String,
                                  @Query("ppk_id") ppkId: String,
                                  @Query("token") token: String): Single<Response<ResponseBody>>

    /**
     * profile_id and document_type are sent in decimal and hash1 and hash2 pass through unchanged;
     * the raw Response leaves status checks to the caller.
     */
    @GET(API_V3)
    fun updateBenefitPassenger(@Query("action") action: String,
                               @Query("hash_client") hashClient: String,
                               @Query("key_client") keyClient: String,
                               @Query("profile_id") profileId: Long,
                               @Query("document_type") documentType: Int,
                               @Query("hash1") hash1: String,
                               @Query("hash2") hash2: String,
                               @Query("ppk_id") ppkId: String,
                               @Query("token") token: String): Single<Response<ResponseBody>>

    /**
     * Uses the same profile_id key as updateBenefitPassenger.
     */
    @GET(API_V3)
    fun deleteBenefitPassenger(@Query("action") action: String,
                               @Query("hash_client") hash: String,
                               @Query("key_client") keyClient: String,
                               @Query("profile_id") profileId: Long,
                               @Query("ppk_id") ppkId: String,
                               @Query("token") token: String): Single<Response<ResponseBody>>


    /**
     * Each photo is sent as an unnamed MultipartBody.Part, which carries its own name, plus a
     * RequestBody part named photo1 to photo3. Retrofit skips null parts, so unused slots take
     * null, but at least one must be non-null because OkHttp refuses to build a multipart body
     * with no parts; without photos, use the overload below.
     */
    @Multipart
    @POST(API_USERS)
    fun complaintsAdd(@Query("action") action: String,
                            @Query("comment") comment: String,
                            @Query("email") email: String,
                            @Query("softwareVer") softwareVer: String,
                            @Query("applicationVer") applicationVer: String,
                            @Query("device") device: String,
                            @Query("regionId") regionId: String,
                            @Query("hash") hash: String,
                            @Query("key_client") keyClient: String,
                            @Part photo1: MultipartBody.Part?,
                            @Part("photo1") request1: RequestBody?,
                            @Part photo2: MultipartBody.Part?,
                            @Part("photo2") request2: RequestBody?,
                            @Part photo3: MultipartBody.Part?,
                            @Part("photo3") request3: RequestBody?,
                            @Query("token") token: String): Single<BaseResponseApiModel>

    /**
     * Photo-less overload: a plain POST with an empty body and every value in the query.
     */
    @POST(API_USERS)
    fun complaintsAdd(@Query("action") action: String,
                            @Query("comment") comment: String,
                            @Query("email") email: String,
                            @Query("softwareVer") softwareVer: String,
                            @Query("applicationVer") applicationVer: String,
                            @Query("device") device: String,
                            @Query("regionId") regionId: String,
                            @Query("hash") hash: String,
                            @Query("key_client") keyClient: String,
                            @Query("token") token: String): Single<BaseResponseApiModel>

    /**
     * Same photo layout and null rule as the multipart complaintsAdd, but posted to API_V3 with
     * ppk_id instead of regionId and hash, and the reply comes back as a raw Response.
     */
    @Multipart
    @POST(API_V3)
    fun reportAnError(@Query("action") action: String,
                      @Query("message") message: String,
                      @Query("email") email: String,
                      @Query("softwareVer") softwareVer: String,
                      @Query("applicationVer") applicationVer: String,
                      @Query("device") device: String,
                      @Query("ppk_id") ppkId: String,
                      @Query("key_client") keyClient: String,
                      @Part photo1: MultipartBody.Part?,
                      @Part("photo1") request1: RequestBody?,
                      @Part photo2: MultipartBody.Part?,
                      @Part("photo2") request2: RequestBody?,
                      @Part photo3: MultipartBody.Part?,
                      @Part("photo3") request3: RequestBody?,
                      @Query("token") token: String): Single<Response<ResponseBody>>

    /**
     * Photo-less overload, again with an empty body and the reply left unparsed.
     */
    @POST(API_V3)
    fun reportAnError(@Query("action") action: String,
                      @Query("message") message: String,
                      @Query("email") email: String,
                      @Query("softwareVer") softwareVer: String,
                      @Query("applicationVer") applicationVer: String,
                      @Query("device") device: String,
                      @Query("ppk_id") ppkId: String,
                      @Query("key_client") keyClient: String,
                      @Query("token") token: String): Single<Response<ResponseBody>>

    @POST(API_V3)
    fun pfrVerification(@Query("action") action: String,
                        @Query("ppk_id") ppkId: String,
                        @Query("key_client") keyClient: String,
                        @Body verification: PFRVerificationApiModel): Single<PFRVerificationResultApiModelHolder>

    @POST(API_V3)
    fun returnTicketPn7(@Query("action") action: String,
                        @Query("orderId") orderId: String,
                        @Query("reserveId") reserveId: String,
                        @Query("ticketsIndex") ticketsIndex: String,
                        @Query("saleDate") saleDate: String,
                        @Query("calculationTime") calculationTime: String,
                        @Query("returnId") returnId: String,
                        @Query("ppk_id") ppkId: String,
                        @Query("hash_client") hashClient: String,
                        @Query("key_client") keyClient: String,
                        @Query("token") token: String): Single<TicketReturnResponse>

    /**
     * The hashClient argument is sent under the query name userKey, not hash_client as in
     * returnTicketPn7, though both calls share the reply type.
     */
    @POST(API_V3)
    fun getReturnRulePn7(@Query("action") action: String,
                         @Query("orderId") orderId: String,
                         @Query("reserveId") reserveId: String,
                         @Query("ticketsIndex") ticketsIndex: String,
                         @Query("saleDate") saleDate: String,
                         @Query("ppk_id") ppkId: String,
                         @Query("userKey") hashClient: String,
                         @Query("key_client") keyClient: String,
                         @Query("token") token: String): Single<TicketReturnResponse>

    /**
     * Returns one PPKApiModel, while getPpkList returns a list of the same type.
     */
    @GET(API_V3)
    fun blockApplication(@Query("action") action: String,
                         @Query("key_client") keyClient: String,
                         @Query("ppk_id") ppkId: String,
                         @Query("token") token: String): Single<PPKApiModel>

    /**
     * StationApiModel is a listed attributed type, so it is flattened wherever it occurs inside
     * StationResponse.
     */
    @GET(API_V3)
    fun getStations(@Query("action") action: String,
                    @Query("key_client") keyClient: String,
                    @Query("ppk_id") ppkId: String,
                    @Query("token") token: String): Single<StationResponse>

    /**
     * Takes exactly the parameters of createOrderPn6 in the same order, but parses OrderResponse,
     * so a bare string reply fails with OrderResponseException.
     */
    @POST(API_V3)
    fun checkZeroN6(@Query("item") item: String,
                          @Query("action") action: String,
                          @Query("mac") mac: String,
                          @Query("token") token: String,
                          @Query("email") email: String,
                          @Query("phone") phone: String,
                          @Query("key_client") keyClient: String,
                          @Query("ppk_id") ppkId: String,
                          @Query("hash_client") hashClient: String): Single<OrderResponse>

    /**
     * Declared as ArrayList, so a single entry object arrives as a one-item list.
     */
    @GET(API_V3)
    fun getReferenceInfo(@Query("action") action: String,
                         @Query("ppk_id") ppkId: String,
                         @Query("key_client") keyClient: String,
                         @Query("token") token: String): Single<ArrayList<ReferenceInfoApiModel>>

    /**
     * Also an ArrayList and sends no ppk_id, unlike most API_V3 calls.
     */
    @GET(API_V3)
    fun getPpkList(@Query("action") action: String,
                   @Query("key_client") keyClient: String,
                   @Query("token") token: String): Single<ArrayList<PPKApiModel>>

    /**
     * SaleCategoryApiModel is a listed attributed type; hash is sent under the key hash, not
     * hash_client.
     */
    @GET(API_V3)
    fun saleCategoryList(@Query("action") action: String,
                         @Query("key_client") keyClient: String,
                         @Query("ppk_id") ppkId: String,
                         @Query("hash") hash: String,
                         @Query("token") token: String): Single<SaleCategoryResponse>
}
