/*
 * Retrofit service for GET requests to addresses the caller supplies, each returning an RxJava
 * Observable of a ResultBean: one for weather data, one for product data.
 */
package com.calbenor.ble.mghome.model.network;

import com.calbenor.ble.mghome.entity.MyWeatherBean;
import com.calbenor.ble.mghome.entity.ProductBean;
import com.calbenor.ble.mghome.entity.ResultBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIServer {
    @GET
    Observable<ResultBean<MyWeatherBean>> loadWeatherInfo(@Url String loadPathUrl, @QueryMap Map<String,
            Object> map);

    @GET
    Observable<ResultBean<ProductBean>> loadProductBean(@Url String loadPathUrl);

}
