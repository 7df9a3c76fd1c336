/*
 * Declares the server's REST endpoints as a Retrofit interface and builds its implementation. Each
 * method is one HTTP call. Single methods emit the body after the Gson deserializer registered for
 * that response type has turned it into a model, and Completable methods only report success or
 * failure. invoke ties together Gson, an OkHttp client whose interceptor adds the stored token to
 * each request, and the RxJava2 call adapter, so a call runs only when it is subscribed.
 */
package com.lansaren.android.data.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.lansaren.android.data.api.deserializer.AccessTokenDeserializer
import com.lansaren.android.data.api.deserializer.CaseDetailsDeserializer
import com.lansaren.android.data.api.deserializer.CaseOpenDeserializer
import com.lansaren.android.data.api.deserializer.EntryListDeserializer
import com.lansaren.android.data.api.deserializer.ItemListDeserializer
import com.lansaren.android.data.api.deserializer.ItemPageDeserializer
import com.lansaren.android.data.api.deserializer.PaginatedItemsDeserializer
import com.lansaren.android.data.api.deserializer.PaymentMethodsDeserializer
import com.lansaren.android.data.api.deserializer.PointsDeserializer
import com.lansaren.android.data.api.deserializer.PointsInfoDeserializer
import com.lansaren.android.data.api.deserializer.UserDeserializer
import com.lansaren.android.data.api.deserializer.UserListDeserializer
import com.lansaren.android.data.api.response.AuthResponse
import com.lansaren.android.data.api.response.BuyProductResponse
import com.lansaren.android.data.api.response.CaseListResponse
import com.lansaren.android.data.api.response.CaseOpenResponse
import com.lansaren.android.data.api.response.CountResponse
import com.lansaren.android.data.api.response.EntryListResponse
import com.lansaren.android.data.api.response.ItemListResponse
import com.lansaren.android.data.api.response.ItemPageResponse
import com.lansaren.android.data.api.response.ObjectPageResponse
import com.lansaren.android.data.api.response.PaymentMethodsResponse
import com.lansaren.android.data.api.response.UserListResponse
import com.lansaren.android.data.preferences.AppPreferences
import com.lansaren.android.model.user.User
import com.pubgskins.android.R
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The REST API. Built with ApiHelper(context): the base URL is the api_base_url setting, and the
 * stored token goes with every call as "Authorization: Bearer <token>".
 */
interface ApiHelper {

    /** One of the social ids, plus the email when the server asks for it (error email_blank). */
    @FormUrlEncoded
    @POST("auth/login")
    fun login(@Field("facebook_token") facebookToken: String?, @Field("vk_token") vkToken: String?,
              @Field("steam_id") steamId: String?, @Field("email") email: String?): Single<AuthResponse>

    /**
     * Sends the push token as a form field. The reply body is ignored; only success or error
     * reaches the caller.
     */
    @FormUrlEncoded
    @POST("auth/logout")
    fun logout(@Field("push_token") pushToken: String?): Completable

    @GET("profile")
    fun fetchProfile(): Single<User>

    /**
     * Same endpoint as fetchProfile, but wrapped in Response so the caller can read the status
     * code and headers. With this wrapper the RxJava2 adapter emits non-2xx replies instead of
     * failing the Single, and their body() is null.
     */
    @GET("profile")
    fun fetchProfileWithHeaders(): Single<Response<User>>

    /**
     * The avatar goes as a plain form string field, not a multipart file. The reply is the updated
     * profile, read by UserDeserializer.
     */
    @FormUrlEncoded
    @POST("profile/avatar")
    fun uploadAvatar(@Field("avatar") avatar: String): Single<User>

    /** Claims the daily points. */
    @POST("profile/daily_points")
    fun redeemPoints(): Single<CountResponse>

    @FormUrlEncoded
    @PUT("profile/trade_url")
    fun changeTradeUrl(@Field("trade_url") tradeUrl: String): Completable

    @FormUrlEncoded
    @POST("push")
    fun registerPush(@Field("push_token") pushToken: String): Completable

    /**
     * The reply is read by PointsInfoDeserializer, the adapter registered for CountResponse, as
     * are the replies of redeemPoints and addPointsForWatchedAds.
     */
    @FormUrlEncoded
    @POST("codes")
    fun sendCode(@Field("code") code: String): Single<CountResponse>

    @GET("codes")
    fun fetchUserCodes(): Single<ItemListResponse>

    @GET("invited_users")
    fun fetchInvitedUsers(): Single<UserListResponse>

    @GET("payment_methods")
    fun fetchPaymentMethods(): Single<PaymentMethodsResponse>

    /**
     * Passes the store's sku and purchase receipt; PointsDeserializer reads the reply.
     */
    @FormUrlEncoded
    @POST("purchases")
    fun buyProduct(@Field("sku") sku: String, @Field("receipt") receipt: String): Single<BuyProductResponse>

    @POST("ads/watched")
    fun addPointsForWatchedAds(): Single<CountResponse>

    /**
     * page is sent as ?page=n. PaginatedItemsDeserializer reads the body and its pagination block.
     */
    @GET("cases")
    fun fetchCases(@Query("page") page: Int): Single<ObjectPageResponse>

    /**
     * id fills the {id} path segment; for example, 7 requests cases/7.
     */
    @GET("cases/{id}")
    fun fetchCaseDetails(@Path("id") id: Int): Single<CaseListResponse>

    @POST("cases/{id}/open")
    fun openCase(@Path("id") id: Int): Single<CaseOpenResponse>

    @GET("history")
    fun fetchHistory(@Query("page") page: Int): Single<ItemPageResponse>

    @GET("winners")
    fun fetchWinnersFeed(): Single<EntryListResponse>

    companion object {
        // The operator invoke lets callers write ApiHelper(context) as if calling a constructor.
        operator fun invoke(context: Context): ApiHelper {
            // The application context is used so that neither the preferences nor the built client
            // hold on to a short-lived Activity.
            val appContext = context.applicationContext
            // Adapters are matched by exact class, so each response type needs its own line. A
            // type left out is read by Gson's default reflection instead.
            val gson = GsonBuilder()
                .registerTypeAdapter(AuthResponse::class.java, AccessTokenDeserializer())
                .registerTypeAdapter(CaseListResponse::class.java, CaseDetailsDeserializer())
                .registerTypeAdapter(ObjectPageResponse::class.java, PaginatedItemsDeserializer())
                .registerTypeAdapter(BuyProductResponse::class.java, PointsDeserializer())
                .registerTypeAdapter(CountResponse::class.java, PointsInfoDeserializer())
                .registerTypeAdapter(ItemPageResponse::class.java, ItemPageDeserializer())
                .registerTypeAdapter(CaseOpenResponse::class.java, CaseOpenDeserializer())
                .registerTypeAdapter(PaymentMethodsResponse::class.java, PaymentMethodsDeserializer())
                .registerTypeAdapter(User::class.java, UserDeserializer())
                .registerTypeAdapter(EntryListResponse::class.java, EntryListDeserializer())
                .registerTypeAdapter(UserListResponse::class.java, UserListDeserializer())
                .registerTypeAdapter(ItemListResponse::class.java, ItemListDeserializer())
                .create()
            // The token is read inside the interceptor on every request. A token saved or cleared
            // later therefore applies without rebuilding the client.
            val preferences = AppPreferences(appContext)
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = preferences.getToken()
                val request = chain.request().newBuilder()
                // A null or empty token sends no Authorization header at all, for example before
                // any token has been saved.
                if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }.build()
            // Retrofit rejects a base URL whose path does not end in '/'. It resolves the relative
            // paths above, such as "auth/login", against that URL.
            return Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiHelper::class.java)
        }
    }
}
