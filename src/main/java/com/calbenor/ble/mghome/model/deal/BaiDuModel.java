/*
 * Requests weather data from the Baidu weather web service through the shared baseAPI and hands
 * the parsed MyWeatherBean to the callback.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.entity.MyWeatherBean;
import com.calbenor.ble.mghome.model.network.BaseRequestBack;

import java.util.Map;

public class BaiDuModel extends BaseModel {

    /**
     * 获取 天气
     */
    public void getWeatherInfo(Map<String,Object> map, Object tag, BaseRequestBack<MyWeatherBean> baseRequestBack){
        // map supplies the query parameters; tag is passed to request together with the callback.
        request(baseAPI.loadWeatherInfo("http://api.map.baidu.com/weather/v1/",map),tag,baseRequestBack);
    }
}
