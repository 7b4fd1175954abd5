/*
 * Declares the Retrofit GET calls that fetch a ticket or a barcode from the API_V3 path as a raw
 * response body, together with a factory that builds the service. Callers obtain an instance from
 * create(). Its RxJava2 call adapter turns each call into a Single that sends the request when it
 * is subscribed to.
 */
package ru.caltanex.crim.data.repository.api.provider

import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import ru.caltanex.crim.API_V3
import java.util.concurrent.TimeUnit

interface DownloadServiceProvider {

    /**
     * Every argument is sent as a query parameter. The Response wrapper keeps the HTTP status, so
     * a non-2xx reply arrives as a successful Single rather than an error.
     */
    @GET(API_V3)
    fun downloadTicket(@Query("action") action: String,
                       @Query("key_client") keyClient: String,
                       @Query("reserveId") reserveId: String,
                       @Query("saleDate") saleDate: String,
                       @Query("ppk_id") ppkId: String,
                       @Query("token") token: String) : Single<Response<ResponseBody>>

    @GET(API_V3)
    fun downloadBarcode(@Query("action") action: String,
                        @Query("index") index: String,
                        @Query("key_client") keyClient: String,
                        @Query("reserveId") reserveId: String,
                        @Query("saleDate") saleDate: String,
                        @Query("ppk_id") ppkId: String,
                        @Query("token") token: String) : Single<Response<ResponseBody>>

    companion object Factory {
        fun create(): DownloadServiceProvider {

            // Connecting may take up to five minutes. A download then fails if 90 seconds pass
            // between received bytes, or if a write stalls for 15 seconds.
            val client: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build()

            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .baseUrl(System.getProperty("crim.server", "https://gate.example/"))
                    .build()

            return retrofit.create(DownloadServiceProvider::class.java)
        }
    }
}
