package com.priviro.services.network;

import com.priviro.services.model.Account;
import com.priviro.services.model.Country;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.ResponseWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The Priviro API: its methods are called as RestClient.get().x(...). */
public interface RestService {

    // Accounts and sessions

    @FormUrlEncoded
    @POST("oauth/token")
    Call<ResponseWrapper<Oauth>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("users")
    Call<ResponseWrapper<Account>> createUser(@FieldMap Map<String, String> params);

    @GET("users/{id}")
    Call<ResponseWrapper<Account>> getUser(@Path("id") String userId, @Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("users/secondary")
    Call<ResponseWrapper<Account>> addSecondaryAccount(@FieldMap Map<String, String> params);

    @POST("users/{id}/email/verification")
    Call<ResponseWrapper> sendVerificationEmail(@Path("id") String userId, @Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST("users/{id}/mobile/verification")
    Call<ResponseWrapper<Object>> getVerificationCode(@Path("id") String userId, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("users/{id}/mobile/verify")
    Call<ResponseWrapper<Object>> verifyMobile(@Path("id") String userId, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("devices")
    Call<ResponseWrapper<Object>> createDevice(@FieldMap Map<String, String> params);

    @GET("countries")
    Call<ResponseWrapper<Map<String, Country>>> getCountries(@Query("access_token") String accessToken);
}
