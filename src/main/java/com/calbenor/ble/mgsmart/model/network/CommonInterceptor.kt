/*
 * Adds the account token, a fixed appId and a pad-or-phone device type as headers to each request
 * passing through. The request's method, body and URL stay as they were.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.AccountUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class CommonInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val oldHttpUrl = request.url
        // Scheme and host are copied from the same URL, so the rebuilt URL equals the original.
        val builder = oldHttpUrl.newBuilder().scheme(oldHttpUrl.scheme).host(oldHttpUrl.host)
        // header() replaces any earlier value of the same name instead of adding a second one.
        val requestBuilder = request.newBuilder()
            .header("token", AccountUtils.getInstance().token)
            .header("appId", "MACIO_CASA") //添加头部请求协议
            .header("devType", getDevType())//添加头部请求协议
            .method(request.method, request.body)
            .url(builder.build())

        return chain.proceed(requestBuilder.build())
    }

    private fun getDevType():String{
       return if (APPUtils.isHDVersions) "android_pad" else "android_phone"
    }
}
