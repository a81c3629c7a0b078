/*
 * Stand-in for the HeWeather SDK's city air-quality block (vendor jar, not on Maven Central).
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

    public String getAqi() {
        return aqi;
    }

    public String getQlty() {
        return qlty;
    }

    public String getMain() {
        return main;
    }

    public String getPm10() {
        return pm10;
    }

    public String getPm25() {
        return pm25;
    }

    public String getNo2() {
        return no2;
    }

    public String getSo2() {
        return so2;
    }

    public String getCo() {
        return co;
    }

    public String getO3() {
        return o3;
    }

    public String getPub_time() {
        return pub_time;
    }
}
