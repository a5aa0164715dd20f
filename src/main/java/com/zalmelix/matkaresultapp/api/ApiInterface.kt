/*
 * Declares the server endpoints that Retrofit implements through ApiClient, and each method
 * returns an unexecuted Call that the caller must execute or enqueue once. Paths have no leading
 * slash, so they resolve under the base URL's own path. Form-encoded POSTs send their @Field
 * values as the request body. Most methods take the Authorization header value as a String the
 * caller builds in full. Response models are shared between endpoints, so a change to one model
 * affects every method that returns it.
 */
package com.zalmelix.matkaresultapp.api

import com.zalmelix.matkaresultapp.responce.BannerData
import com.zalmelix.matkaresultapp.responce.BidHistoryData
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.DigitPanaData
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ListDetailData
import com.zalmelix.matkaresultapp.responce.LoginData
import com.zalmelix.matkaresultapp.responce.RateData
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.ResultChartData
import com.zalmelix.matkaresultapp.responce.SangamData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.responce.SettingsMainData
import com.zalmelix.matkaresultapp.responce.StarLineChartData
import com.zalmelix.matkaresultapp.responce.TypeData
import com.zalmelix.matkaresultapp.responce.WalletHistoryData
import com.zalmelix.matkaresultapp.responce.WalletNumberData
import com.zalmelix.matkaresultapp.responce.WinHistoryData
import com.zalmelix.matkaresultapp.responce.howtoplayData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiInterface {


    /**
     * Posts the account details together with the device's push token and id. The reply is parsed
     * into LoginData, the same model login returns, not the RegisterData used by most other form
     * posts.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("register")
    fun register(@Field("username")username:String,
                 @Field("phone_number")phone_number:String,
                 @Field("mpin")mpin:String,
                 @Field("password")password:String,
                 @Field("device_token")device_token:String,
                 @Field("device_id")device_id:String):Call<LoginData>

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("phone_number")phone:String,
              @Field("password")password:String,
              @Field("device_token")device_token:String,
              @Field("device_id")device_id:String):Call<LoginData>

    @Headers("Accept: application/json")
    @GET("dashboard")
    fun dashboard(@Header("Authorization")auth:String):Call<DashboardData>

    /**
     * Posts both the current and the new password with the Authorization value; nothing on this
     * side compares old_password with anything.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("changePassword")
    fun changePassword(@Header("Authorization")auth:String,
                       @Field("old_password")old_password:String,
                       @Field("new_password")new_password:String):Call<RegisterData>

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("sendotp")
    fun sendotp(@Field("phone_number")phone_number:String,
                @Field("type")type : String):Call<RegisterData>

    /**
     * Posts the phone number with the code in otp_string. Like sendotp, register and login, it
     * sends no Authorization header, so it can be called before any token exists.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("verifyotp")
    fun verifyotp(@Field("phone_number")phone_number:String,
                @Field("otp_string")otp_string : String):Call<RegisterData>

    /**
     * ListData is also returned by starlineGameList and gameListSecond, so the model must fit all
     * three replies.
     */
    @Headers("Accept: application/json")
    @GET("gameList")
    fun gameList(@Header("Authorization")auth:String):Call<ListData>

    /**
     * game_id is an Int here but a String in resultChart. Form encoding turns both into text, so
     * game 7 is sent as game_id=7 either way.
     */
    @Headers("Accept: application/json")
    @POST("gameDetails")
    @FormUrlEncoded
    fun gameDetails(@Header("Authorization")auth:String,
                    @Field("game_id")game_id:Int
    ):Call<ListDetailData>

    @Headers("Accept: application/json")
    @GET("gameType")
    fun gameType(@Header("Authorization")auth:String):Call<TypeData>

    /**
     * RateData is shared with starlineGameRate.
     */
    @Headers("Accept: application/json")
    @GET("gameRate")
    fun gameRate(@Header("Authorization")auth:String):Call<RateData>

    /**
     * bid_list is a single String field, so the caller must serialize the whole list of bids
     * before the call. Form encoding then percent-escapes that text.
     */
    @Headers("Accept: application/json")
    @POST("createBid")
    @FormUrlEncoded
    fun createBid(@Header("Authorization")auth:String,
                  @Field("game_id")game_id:Int,
                  @Field("game_type_id")game_type_id:Int,
                  @Field("bid_list")bid_list:String
    ):Call<RegisterData>

    /**
     * from_date and to_date are passed through untouched, so the caller must already format them
     * the way the server expects. winHistory takes the same pair.
     */
    @Headers("Accept: application/json")
    @POST("bidHistory")
    @FormUrlEncoded
    fun bidHistory(@Header("Authorization")auth:String,
                   @Field("from_date")from_date:String,
                   @Field("to_date")to_date:String
    ):Call<BidHistoryData>

    @Headers("Accept: application/json")
    @POST("winHistory")
    @FormUrlEncoded
    fun winHistory(@Header("Authorization")auth:String,
                   @Field("from_date")from_date:String,
                   @Field("to_date")to_date:String
    ):Call<WinHistoryData>

    @Headers("Accept: application/json")
    @GET("slideBanner")
    fun slideBanner(@Header("Authorization")auth:String):Call<BannerData>

    /**
     * singleDigit, jodiDigit, singlePana, doublePana and triplePana all parse into DigitPanaData
     * and differ only in path.
     */
    @Headers("Accept: application/json")
    @GET("singleDigit")
    fun singleDigit(@Header("Authorization")auth:String):Call<DigitPanaData>

    @Headers("Accept: application/json")
    @GET("jodiDigit")
    fun jodiDigit(@Header("Authorization")auth:String):Call<DigitPanaData>

    @Headers("Accept: application/json")
    @GET("singlePana")
    fun singlePana(@Header("Authorization")auth:String):Call<DigitPanaData>

    @Headers("Accept: application/json")
    @GET("doublePana")
    fun doublePana(@Header("Authorization")auth:String):Call<DigitPanaData>

    @Headers("Accept: application/json")
    @GET("triplePana")
    fun triplePana(@Header("Authorization")auth:String):Call<DigitPanaData>

    /**
     * fullSangam and halfSangam share SangamData and differ only in path.
     */
    @Headers("Accept: application/json")
    @GET("fullSangam")
    fun fullSangam(@Header("Authorization")auth:String):Call<SangamData>

    @Headers("Accept: application/json")
    @GET("halfSangam")
    fun halfSangam(@Header("Authorization")auth:String):Call<SangamData>

    @Headers("Accept: application/json")
    @GET("walletHistory")
    fun walletHistory(@Header("Authorization")auth:String):Call<WalletHistoryData>

    /**
     * payment_method is an Int here but a String in withdrawRequest. amount is a String in both,
     * so nothing on this side checks that the amount is numeric.
     */
    @Headers("Accept: application/json")
    @POST("addFund")
    @FormUrlEncoded
    fun addFund(@Header("Authorization")auth:String,
                @Field("transaction_id")transaction_id:String,
                @Field("payment_method")payment_method:Int,
                @Field("amount")amount:String
    ):Call<RegisterData>

    /**
     * The path begins with a capital W, unlike the others. URL paths are case-sensitive, so it
     * must match the server route exactly.
     */
    @Headers("Accept: application/json")
    @POST("WalletsNumber")
    @FormUrlEncoded
    fun walletsNumber(@Header("Authorization")auth:String,
                      @Field("wallet_type")wallet_type:String,
                      @Field("phone_number")phone_number:String
    ):Call<WalletNumberData>
    /**
     * Sends neither the Accept header nor Authorization, and requests the path setting. The
     * settings method below requests settings with a token, yet both replies are parsed into
     * SettingsData.
     */
    @GET("setting")
    fun settingsmainlogin():Call<SettingsData>
    /**
     * Also sends no headers, and has its own SettingsMainData model.
     */
    @GET("settingsmain")
    fun settingsmain():Call<SettingsMainData>

    /**
     * Returns the same DashboardData as dashboard but sends no Authorization header.
     */
    @GET("dashboardbypass")
    fun dashboardbypass():Call<DashboardData>

    @Headers("Accept: application/json")
    @GET("settings")
    fun settings(@Header("Authorization") auth:String):Call<SettingsData>

    /**
     * All parameters are non-null Kotlin Strings, so a caller with no email or message has to pass
     * an empty string rather than null.
     */
    @Headers("Accept: application/json")
    @POST("userInquiry")
    @FormUrlEncoded
    fun userInquiry(@Header("Authorization")auth:String,
                   @Field("name")name:String,
                   @Field("email")email:String,
                   @Field("phone_number")phone_number:String,
                   @Field("msg")msg:String
    ):Call<RegisterData>

    /**
     * The five bank fields are posted together in one body, and none is optional at this layer.
     */
    @Headers("Accept: application/json")
    @POST("updateBankDetails")
    @FormUrlEncoded
    fun updateBankDetails(@Header("Authorization")auth:String,
                    @Field("account_holder_name")account_holder_name:String,
                    @Field("account_number")account_number:String,
                    @Field("ifsc_code")ifsc_code:String,
                    @Field("bank_name")bank_name:String,
                    @Field("branch_address")branch_address:String
    ):Call<RegisterData>

    @Headers("Accept: application/json")
    @POST("withdrawRequest")
    @FormUrlEncoded
    fun withdrawRequest(@Header("Authorization")auth:String,
                       @Field("payment_method")payment_method:String,
                       @Field("transfer_number")transfer_number:String,
                       @Field("amount")amount:String
    ):Call<RegisterData>

    /**
     * Sends only the phone number and the amount with the token. Both are Strings, so nothing here
     * checks the amount.
     */
    @Headers("Accept: application/json")
    @POST("transfer")
    @FormUrlEncoded
    fun transfer(@Header("Authorization")auth:String,
                 @Field("phone_number")phone_number:String,
                 @Field("amount")amount:String
    ):Call<RegisterData>

    /**
     * Sends no Authorization header and no OTP field; only the phone number and the new password
     * are posted.
     */
    @Headers("Accept: application/json")
    @POST("forgotPassword")
    @FormUrlEncoded
    fun forgotPassword(
                 @Field("phone_number")phone:String,
                 @Field("new_password")password:String
    ):Call<RegisterData>

    @Headers("Accept: application/json")
    @POST("resultChart")
    @FormUrlEncoded
    fun resultChart(
        @Header("Authorization")auth:String,
        @Field("game_id")game_id:String
    ):Call<ResultChartData>

    /**
     * Sends only the Authorization value and, unlike resultChart, no game id.
     */
    @Headers("Accept: application/json")
    @GET("starlineResultChart")
    fun starlineResultChart(
        @Header("Authorization")auth:String
    ):Call<StarLineChartData>

    @Headers("Accept: application/json")
    @GET("howtoPlay")
    fun howtoPlay(
        @Header("Authorization")auth:String
    ):Call<howtoplayData>


    /**
     * The starline methods from here on mirror their regular counterparts with the same parameters
     * and response models, differing only in path.
     */
    @Headers("Accept: application/json")
    @GET("starlineGameRate")
    fun starlineGameRate(@Header("Authorization")auth:String):Call<RateData>

    @Headers("Accept: application/json")
    @GET("starlineGameList")
    fun starlineGameList(@Header("Authorization")auth:String):Call<ListData>



    @Headers("Accept: application/json")
    @GET("starlineGameType")
    fun starlineGameType(@Header("Authorization")auth:String):Call<TypeData>

    @Headers("Accept: application/json")
    @POST("starlineGameDetails")
    @FormUrlEncoded
    fun starlineGameDetails(@Header("Authorization")auth:String,
                    @Field("game_id")game_id:Int
    ):Call<ListDetailData>

    @Headers("Accept: application/json")
    @POST("starlineCreateBid")
    @FormUrlEncoded
    fun starlineCreateBid(@Header("Authorization")auth:String,
                  @Field("game_id")game_id:Int,
                  @Field("game_type_id")game_type_id:Int,
                  @Field("bid_list")bid_list:String
    ):Call<RegisterData>

    @Headers("Accept: application/json")
    @POST("starlineBidHistory")
    @FormUrlEncoded
    fun starlineBidHistory(@Header("Authorization")auth:String,
                   @Field("from_date")from_date:String,
                   @Field("to_date")to_date:String
    ):Call<BidHistoryData>

    @Headers("Accept: application/json")
    @POST("starlineWinHistory")
    @FormUrlEncoded
    fun starlineWinHistory(@Header("Authorization")auth:String,
                   @Field("from_date")from_date:String,
                   @Field("to_date")to_date:String
    ):Call<WinHistoryData>




    /**
     * Sends no headers at all, not even Accept, and takes no arguments.
     */
    @Headers("Accept: application/json")
    @GET("gameListSecond")
    fun gameListSecond():Call<ListData>
}
