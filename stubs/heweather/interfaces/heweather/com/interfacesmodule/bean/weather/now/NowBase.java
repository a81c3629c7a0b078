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

    public String getCond_code() {
        return cond_code;
    }

    public String getCond_txt() {
        return cond_txt;
    }

    public String getTmp() {
        return tmp;
    }

    public String getFl() {
        return fl;
    }

    public String getHum() {
        return hum;
    }

    public String getWind_deg() {
        return wind_deg;
    }

    public String getWind_dir() {
        return wind_dir;
    }

    public String getWind_sc() {
        return wind_sc;
    }

    public String getWind_spd() {
        return wind_spd;
    }

    public String getPcpn() {
        return pcpn;
    }

    public String getPres() {
        return pres;
    }

    public String getVis() {
        return vis;
    }

    public String getCloud() {
        return cloud;
    }
}
