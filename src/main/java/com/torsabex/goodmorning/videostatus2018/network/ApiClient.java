/*
 * Builds Retrofit instances for two base URLs supplied by AppUtils, each with Gson conversion and
 * an OkHttp client that logs request and response headers. Each call creates a fresh client and
 * Retrofit and stores it in a static field, which is never read back before building.
 */
package com.torsabex.goodmorning.videostatus2018.network;

import com.torsabex.goodmorning.videostatus2018.utils.AppUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static String TAG = ApiClient.class.getSimpleName();

    private static Retrofit retrofit = null;
    private static Retrofit secondaryRetrofit = null;

    public static Retrofit getRetrofit() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        String baseUrl = null;

        // initKeys runs before buildVideoUrl on every call.
        AppUtils.initKeys();
        baseUrl = AppUtils.buildVideoUrl();

        try {
            // Retrofit throws on a null or malformed base URL, and on one whose path does not end
            // in a slash. The catch retries once with a rebuilt URL and lets a second failure
            // propagate.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .build();
        } catch (Exception e) {
            // Re-initialise the keys and try once more
            AppUtils.initKeys();
            baseUrl = AppUtils.buildVideoUrl();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .build();
        }

        return retrofit;
    }

    public static Retrofit getSecondaryRetrofit() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        String baseUrl = null;

        // Unlike getRetrofit, this does not call initKeys before the first attempt, only in the
        // retry.
        baseUrl = AppUtils.buildShareUrl();

        try {
            secondaryRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .build();
        } catch (Exception e) {
            // Re-initialise the keys and try once more
            AppUtils.initKeys();
            baseUrl = AppUtils.buildShareUrl();
            secondaryRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .build();
        }

        return secondaryRetrofit;
    }
}
