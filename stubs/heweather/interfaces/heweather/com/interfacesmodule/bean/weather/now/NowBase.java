/*
 * Stand-in for the HeWeather SDK's current-conditions block (vendor jar, not on Maven Central).
 */
package interfaces.heweather.com.interfacesmodule.bean.weather.now;

public class NowBase {
    private String cond_code;
    private String cond_txt;
    private String tmp;
    private String fl;
    private String hum;
    private String wind_deg;
    private String wind_dir;
    private String wind_sc;
    private String wind_spd;
    private String pcpn;
    private String pres;
    private String vis;
    private String cloud;

    public String getCond_txt() {
        return cond_txt;
    }

    public String getTmp() {
        return tmp;
    }

    public String getHum() {
        return hum;
    }
}
