/*
 * Stand-in for the HeWeather SDK's city air-quality block (vendor jar, not on Maven Central). mghome only logs it
 * as JSON, so it has no accessors.
 */
package interfaces.heweather.com.interfacesmodule.bean.air.now;

public class AirNowCity {
    private String aqi;
    private String qlty;
    private String main;
    private String pm10;
    private String pm25;
    private String no2;
    private String so2;
    private String co;
    private String o3;
    private String pub_time;
}
