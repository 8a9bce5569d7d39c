/*
 * Declares the app's HTTP calls as a Retrofit interface, with each method bound to one relative
 * path, one HTTP verb and its parameters; Retrofit supplies the implementation at runtime. Every
 * method returns an RxJava Observable of a Retrofit Response. Callers therefore subscribe, choose
 * their own schedulers, and check the status code and body themselves, since non-2xx replies
 * arrive in onNext instead of onError. Most calls take the Authorization header as a complete
 * string, so the caller adds the scheme (the account list screen passes "Bearer " plus the session
 * token). The OTP request, forgotten-credential, login, registration, settings and version-check
 * calls send no header. Request data travels as @Query values on GETs, as @Field values on
 * form-encoded posts, or as a ready-made body.
 */
package com.lorvono.user.Api;

import com.google.gson.JsonObject;
import com.lorvono.user.model.Accounts.AccountDataModel;
import com.lorvono.user.model.AvailableGameModel.AvailableGameResponseModel;
import com.lorvono.user.model.BiddingModel.BiddingResponseModel;
import com.lorvono.user.model.BittingDescriptionModel.BittingDataModel;
import com.lorvono.user.model.Forum.ForumDataModel;
import com.lorvono.user.model.GameData.GameRatioResponse;
import com.lorvono.user.model.LoginMOdel.LoginDataModel;
import com.lorvono.user.model.LoginMOdel.LoginReq;
import com.lorvono.user.model.MarketChartModel.MarketDataModel;
import com.lorvono.user.model.Messages;
import com.lorvono.user.model.NotificationModelClass.NotificationDataModel;
import com.lorvono.user.model.RegisterModel.RegistrationDataModel;
import com.lorvono.user.model.Request_List;
import com.lorvono.user.model.SettingResp;
import com.lorvono.user.model.SignupReq;
import com.lorvono.user.model.WalletModel.TransactionDetails;
import com.lorvono.user.model.WalletModel.WalletCredentials;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so each one resolves against the base URL of the Retrofit instance
 * that creates this interface.
 */
public interface ApiService {

    /**
     * The four forum write calls (submit, vote, delete, update) all take a bearer header and a
     * caller-built body. They parse the reply as ForumDataModel, the same type forumIndex returns;
     * postForumApi is the one on the vote path.
     */
    @POST("forum/post/submit")
    Observable<Response<ForumDataModel>> submitForumApi(@Header("Authorization") String bearer, @Body RequestBody map);

    @POST("forum/post/vote")
    Observable<Response<ForumDataModel>> postForumApi(@Header("Authorization") String bearer, @Body RequestBody map);

    @POST("forum/post/delete")
    Observable<Response<ForumDataModel>> deleteForumApi(@Header("Authorization") String bearer, @Body RequestBody map);

    @POST("forum/post/update")
    Observable<Response<ForumDataModel>> editForumApi(@Header("Authorization") String bearer, @Body RequestBody map);


    @FormUrlEncoded
    @POST("betting/delete")
    Observable<Response<JsonObject>> deleteApi(@Header("Authorization") String bearer, @Field("betting_id") String debitpassbook);


    /**
     * Same form layout as deleteApi, but the single field is transaction_id and the path is
     * betting/cancel/all.
     */
    @FormUrlEncoded
    @POST("betting/cancel/all")
    Observable<Response<JsonObject>> deleteDescriptionApi(@Header("Authorization") String bearer, @Field("transaction_id") String debitpassbook);

    @GET("game/restricted")
    Observable<Response<JsonObject>> getGameRestrictedApi(@Header("Authorization") String bearer);



    /**
     * All four filters are query parameters, and Retrofit omits any that is null. For example, a
     * null game_session yields restriction/data?game_type=..&game_id=..&game_date=..
     */
    @GET("restriction/data")
    Observable<Response<JsonObject>> getGameRestriction(@Header("Authorization") String bearer,
                                                        @Query("game_type") String game_type,
                                                        @Query("game_id") String game_id,
                                                        @Query("game_date") String game_date,
                                                        @Query("game_session") String game_session);



    @GET("balance")
    Observable<Response<JsonObject>> getUserBalanceApi(@Header("Authorization") String bearer);

    /**
     * Sends only the mobile number as a query parameter and carries no Authorization header.
     */
    @GET("otp")
    Observable<Response<Messages>> callStartOTP(@Query("mobile") String mobile);

    /**
     * Unlike callStartOTP this needs the bearer header, so the caller must already hold a token
     * when submitting the code.
     */
    @GET("verification")
    Observable<Response<Messages>> verifyOtpApi(@Header("Authorization") String bearer, @Query("otp") String otp);
    
    /**
     * Both filters are passed through as raw strings, so the date format is whatever the caller
     * builds.
     */
    @GET("available-games")
    Observable<Response<AvailableGameResponseModel>> get_available_games(@Header("Authorization") String bearer,
                                                                    @Query("selected_date") String selected_date,
                                                                    @Query("game_type") String game_type);
    // for bitting_description API
    @GET("betting-description")
    Observable<Response<BittingDataModel>> get_betting_description(@Header("Authorization") String bearer,
                                                                    @Query("transaction_id") String transaction_id
                                                                 );
    // for wining_description API
    @GET("winning-description")
    Observable<Response<BittingDataModel>> get_wining_description(@Header("Authorization") String bearer,
                                                                    @Query("transaction_id") String transaction_id
                                                                  );

    // get transaction api
    @GET("transactions")
    Observable<Response<JsonObject>> get_all_transactions(
            @Header("Authorization") String bearer,
            @Query("type") String type,
            @Query("date") String date,
            @Query("page") String page
                                              );
    // get request api
    @GET("transaction-requests")
    Observable<Response<JsonObject>> get_all_requestpoints(@Header("Authorization") String bearer, @Query("search") String search, @Query("page") String page);

    // get Notification list api
    @GET("notification")
    Observable<Response<NotificationDataModel>> get_all_notification(@Header("Authorization") String bearer);


    /**
     * The body is a caller-built RequestBody, so its content type and field names are decided at
     * the call site, not here.
     */
    @POST("password/update")
    Observable<Response<JsonObject>> updatePasswordApi (@Header("Authorization") String bearer, @Body RequestBody map);

    @GET("notification/clear")
    Observable<Response<JsonObject>> clearuserNotification(@Header("Authorization") String bearer);

    /**
     * Starts the forgotten-password flow with only a username, sent as a form field without any
     * header.
     */
    @FormUrlEncoded
    @POST("forget/password/otp")
    Observable<Response<JsonObject>> getForgotOtp(@Field("username") String username);

    /**
     * The Java parameter named username is sent under the field user_id, together with the OTP and
     * the new password.
     */
    @FormUrlEncoded
    @POST("forget/password")
    Observable<Response<JsonObject>> getForgotPassword(@Field("user_id") String username,
                                                       @Field("otp") String otp,
                                                       @Field("password") String password);
    /**
     * The header parameter is named auth here but fills the same Authorization role; the reply is
     * parsed into the typed GameRatioResponse.
     */
    @GET("game/data")
    Observable<Response<GameRatioResponse>> getGameData(@Header("Authorization") String auth,
                                                        @Query("game_title") String game_title);
    @GET("bidding-times")
    Observable<Response<BiddingResponseModel>> get_all_bidingtime(@Header("Authorization") String bearer);

    @FormUrlEncoded
    @POST("forget/username")
    Observable<Response<JsonObject>> getForgotUserName(@Field("mobile") String mobile );

    /**
     * Posts a caller-built body and returns the raw JSON object, leaving the parsing to the
     * caller.
     */
    @POST("transaction-requests/submit")
    Observable<Response<JsonObject>> transaction_submit (@Header("Authorization") String bearer, @Body RequestBody map);

    /**
     * Sends a single form field, status, with the value passed in.
     */
    @FormUrlEncoded
    @POST("app/login/status")
    Observable<Response<JsonObject>> statusApi(@Header("Authorization") String bearer,
                                               @Field("status") String value);


    //  send Bidding to Server
    @POST("betting")
    Observable<Response<JsonObject>> sendBettingApi(@Header("Authorization") String bearer,
                                                    @Body RequestBody map);




    /**
     * login and signUp send model objects rather than RequestBody, so the converter configured on
     * the Retrofit instance serializes them.
     */
    @POST("login")
    Observable<Response<LoginDataModel>> login(@Body LoginReq body);

    @POST("register")
    Observable<Response<RegistrationDataModel>> signUp(@Body SignupReq body);

    // for Account API
    @POST("account")
    Observable<Response<AccountDataModel>> getAccountApi(@Header("Authorization") String bearer, @Body RequestBody map);

    /**
     * Takes no header and no parameters.
     */
    @GET("setting/get")
    Observable<Response<SettingResp>> getGameSetting();

    /**
     * Saving, updating and deleting an account all post a caller-built body and parse the reply as
     * AccountDataModel, the type get_account also returns.
     */
    @POST("account/save")
    Observable<Response<AccountDataModel>> accountSaveApi(@Header("Authorization") String bearer,@Body RequestBody map);

    // get account List
    @GET("account")
    Observable<Response<AccountDataModel>> get_account(@Header("Authorization") String bearer);


    //for version update
    @GET("app/update")
    Observable<Response<JsonObject>> getVersionUpdate( @Query("version") String version);

    @POST("account/update")
    Observable<Response<AccountDataModel>> accountUpdateApi(@Header("Authorization") String bearer, @Body RequestBody map);

    @POST("fcm/update")
    Observable<Response<JsonObject>> updateFcmToken(@Header("Authorization") String bearer, @Body RequestBody map);

    /**
     * The same GET market path is declared twice: this one yields raw JSON, and get_marketchart
     * below parses it into MarketDataModel.
     */
    @GET("market")
    Observable<Response<JsonObject>> get_maketchart(@Header("Authorization") String bearer);

    @GET("market")
    Observable<Response<MarketDataModel>> get_marketchart(@Header("Authorization") String bearer);

    /**
     * The game id and a start/end date pair go as query parameters; the caller formats the dates,
     * and any null value is left out.
     */
    @GET("market/chart")
    Observable<Response<JsonObject>> get_viewMarketchart(@Header("Authorization") String bearer,
                                                         @Query("game_id") String game_id,
                                                         @Query("date_set_start") String date_set_start,
                                                         @Query("date_set_end") String date_set_end

);

    /**
     * The reply to removing a transaction request is parsed as Request_List.
     */
    @POST("transaction-requests/delete")
    Observable<Response<Request_List>> removeRequestApi(@Header("Authorization") String bearer, @Body RequestBody map);

    /**
     * Returns the rates as an untyped JsonObject.
     */
    @GET("game/rates")
    Observable<Response<JsonObject>> get_dollar_rate(@Header("Authorization") String bearer);

    @POST("account/delete")
    Observable<Response<AccountDataModel>> removepaymentApi (@Header("Authorization") String bearer, @Body RequestBody map);

    /**
     * The three upi/ calls are two GETs returning typed models (credentials, then transaction
     * details) and one POST that sends a caller-built body and returns raw JSON.
     */
    @GET("upi/credentials")
    Observable<Response<WalletCredentials>> getCredentialWallet(@Header("Authorization") String authorization);

    @GET("upi/transaction/generate")
    Observable<Response<TransactionDetails>> generateTransactionDetails(@Header("Authorization") String auth);

    @POST("upi/transaction")
    Observable<Response<JsonObject>> verifytransactionApi(@Header("Authorization") String authorization,
                                                          @Body RequestBody map);

    /**
     * Reads the forum listing into the same ForumDataModel used by the forum write calls.
     */
    @GET("forum/index")
    Observable<Response<ForumDataModel>> forumIndex(@Header("Authorization") String authorization);


}
