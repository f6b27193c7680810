/*
 * Keeps one process-wide Retrofit adapter, its OkHttpClient and the RestService built from it in
 * static fields. getInstance builds them lazily from AppSettings.BASE_URL, and changeApiBaseUrl
 * rebuilds them for a new address. Every build goes through setupRestClient, which also replaces
 * the static RestService, so get() returns null until one build has run or set() has been called.
 */
package com.priviro.services.network;

import com.priviro.services.AppSettings;
import com.priviro.services.util.Utility;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RestClient {
    private static RestService REST_CLIENT;
    private static Retrofit restAdapter;
    private static OkHttpClient client;
    private static Retrofit.Builder builder;

    private RestClient() {
    } // to avoid init of this class

    /**
     * Double-checked locking, so only the first caller builds the adapter and later callers skip
     * the lock.
     */
    public static Retrofit getInstance() {
        if (restAdapter == null) {
            synchronized (RestClient.class) {
                if (restAdapter == null)
                    restAdapter = setupRestClient(AppSettings.BASE_URL);
            }
        }
        return restAdapter;
    }

    /**
     * Returns whatever the latest setupRestClient or set call stored; null before either has run.
     */
    public static RestService get() {
        return REST_CLIENT;
    }

    public static void set(RestService restService) {
        REST_CLIENT = restService;
    }

    public static Retrofit retrofit() {
        return restAdapter;
    }

    public static Retrofit setupRestClient(String newUrl) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // PriviroInterceptor is added first, so the logging interceptor sees and logs the request
        // with the replaced User-Agent. Reads time out after 30 seconds, connections after one
        // minute.
        client = new OkHttpClient.Builder().addInterceptor(new PriviroInterceptor()).addInterceptor(httpLoggingInterceptor).readTimeout(30, TimeUnit.SECONDS).connectTimeout(1, TimeUnit.MINUTES).build();

        String ROOT = newUrl;

        // The string converter is tried first; anything it declines falls through to Jackson
        builder = new Retrofit.Builder()
                .baseUrl(ROOT)
                .client(client)
                .addConverterFactory(new JacksonStringConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(Utility.getObjectMapper()));

        restAdapter = builder.build();

        // Each rebuild overwrites REST_CLIENT, replacing any service that was installed through
        // set().
        REST_CLIENT = restAdapter.create(RestService.class);

        return restAdapter;
    }

    /**
     * Stores the URL globally before rebuilding, so a later getInstance-driven build uses it too.
     * Retrofit's baseUrl rejects a URL that does not end in "/".
     */
    public static void changeApiBaseUrl(String newUrl) {
        AppSettings.BASE_URL = newUrl;

        restAdapter = setupRestClient(AppSettings.BASE_URL);
    }

}
