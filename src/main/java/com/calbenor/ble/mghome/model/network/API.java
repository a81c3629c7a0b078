package com.calbenor.ble.mghome.model.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 网络请求：one APIServer for the app. Every request of APIServer carries its full address
 * (@Url), so the base address is only the one Retrofit requires and completes no request.
 */
public class API {

    private static final String BASE_URL = "http://api.example/";
    private static final int TIMEOUT_SECONDS = 15;

    private final APIServer apiServer;

    private API() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiServer = retrofit.create(APIServer.class);
    }

    public static API getInstance() {
        return APIHolder.instance;
    }

    private static class APIHolder {
        private static API instance = new API();
    }

    public APIServer getApiServer() {
        return apiServer;
    }
}
