/*
 * Declares the back end's endpoints for Retrofit, which App turns into an implementation. Each
 * method returns an unsent Call, which the repositories send with send so the result reaches their
 * state on the main thread. Bodies are written and answers read as JSON with Gson. Every answer
 * type except renew's map extends BaseResponse, so an error field can come with any of them.
 */
package com.quavebex.dominos.io

import com.quavebex.dominos.io.models.BaseResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.creditCard.XECardsResponse
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.DeleteEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.xmoney.XMoneyResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The ordering back end's REST API. */
interface Api {
    /**
     * Sends the refresh token under the key refreshToken; AuthRepo reads the new session token
     * from the answer's key token.
     */
    @POST("auth/renew")
    fun renew(@Body refreshToken: Map<String, String?>): Call<Map<String, String>>

    /**
     * The store goes into the path, and method and time become query parameters, so the checkout's
     * call asks for time=asap.
     */
    @GET("menu/{store}")
    fun menu(@Path("store") store: String, @Query("method") method: String, @Query("time") time: String): Call<Menu>

    /**
     * The same shared Basket is posted here, to basket/checkout and to orders; only the answer
     * type differs.
     */
    @POST("basket/validate")
    fun validate(@Body basket: Basket): Call<CalculatedResponse>

    @POST("basket/checkout")
    fun checkout(@Body basket: Basket): Call<UpSellCheckOutResponse>

    @POST("orders")
    fun order(@Body basket: Basket): Call<CreatedOrder>

    @GET("invoices")
    fun invoices(): Call<InvoiceResponse>

    @GET("profile")
    fun profile(): Call<ProfileDetailResponse>

    @POST("profile")
    fun updateProfile(@Body request: ProfileDetailUpdateRequest): Call<ProfileDetailUpdateResponse>

    @GET("coupons")
    fun coupons(): Call<ProfileCouponResponse>

    /**
     * The consent case is put into the path, as in consent/marketing from the checkout's button.
     */
    @POST("consent/{case}")
    fun consent(@Path("case") case: String): Call<ConsentResponse>

    @GET("xmoney")
    fun xMoney(): Call<XMoneyResponse>

    @GET("cards/xe")
    fun xeCards(): Call<XECardsResponse>

    @GET("cards/everypay")
    fun paymentMethods(): Call<EveryPayPaymentMethodsResponse>

    @POST("cards/everypay")
    fun addEveryPayCard(@Body request: AddEveryPayCardRequest): Call<ProfileAddCardResponse>

    @POST("cards/delete")
    fun deleteCard(@Body request: DeleteEveryPayCardRequest): Call<BaseResponse>

    @POST("everypay/link/card")
    fun cardLink(): Call<ProfileAddCardResponse>

    @POST("everypay/link/paypal")
    fun payPalLink(): Call<EveryPayPayPalResponse>
}
