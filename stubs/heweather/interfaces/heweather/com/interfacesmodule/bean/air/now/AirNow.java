/*
 * Stand-in for the HeWeather SDK's air-now result (vendor jar, not on Maven Central): status, location, update
 * time and the city's air quality. mghome only logs it as JSON.
 */
package interfaces.heweather.com.interfacesmodule.bean.air.now;

import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;
import interfaces.heweather.com.interfacesmodule.bean.basic.Update;

public class AirNow {
    private String status;
    private Basic basic;
    private Update update;
    private AirNowCity air_now_city;

    public void setStatus(String status) {
        this.status = status;
    }
}
