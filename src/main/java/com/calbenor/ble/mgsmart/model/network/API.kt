package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.constant.IPConstant

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client of the cloud server: APIServer on IPConstant's request path, every
 * call through CommonInterceptor (token and app headers), RxJava 2 Observables, Gson bodies.
 */
class API private constructor() {

    /**
     * Shared by APIServer and by the file transfers of FileModel.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(CommonInterceptor())
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private var baseUrl: String? = null
    private var apiServer: APIServer? = null

    /**
     * The server address is a setting (IPConstant reads it afresh each time), so the service is
     * built again when the address has changed since the last call.
     */
    @Synchronized
    fun getAPIServer(): APIServer {
        val url = IPConstant.instance.getRequestPath()
        val server = apiServer
        if (server != null && url == baseUrl) {
            return server
        }
        val created = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(APIServer::class.java)
        baseUrl = url
        apiServer = created
        return created
    }

    companion object {
        private val holder: API by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { API() }

        @JvmStatic
        fun getInstance(): API = holder
    }
}
