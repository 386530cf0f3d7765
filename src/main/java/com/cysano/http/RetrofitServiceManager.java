/*
 * Holds one OkHttp client with 10-second connect and read timeouts. It hands out Retrofit service
 * proxies for a given base URL, which decode bodies with Gson and return RxJava 2 Observables.
 */
package com.cysano.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds Retrofit services (Gson bodies, RxJava 2 calls) over one shared OkHttp client. */
public class RetrofitServiceManager {
    private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static RetrofitServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new Retrofit is built on each call, but all of them share the one client and its
     * connection pool. Retrofit requires baseUrl to end with "/".
     */
    public <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
