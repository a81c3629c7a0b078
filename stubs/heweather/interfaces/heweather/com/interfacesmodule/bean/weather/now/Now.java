/*
 * Stand-in for the HeWeather SDK's weather-now result (vendor jar, not on Maven Central): status, location,
 * update time and current conditions.
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.now;

import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

public class Now {
    private String status;
    private Basic basic;
    private Update update;
    private NowBase now;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Basic getBasic() {
        return basic;
    }

    public NowBase getNow() {
        return now;
    }
}
