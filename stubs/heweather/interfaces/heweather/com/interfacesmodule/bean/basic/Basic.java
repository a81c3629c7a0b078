/*
 * Stand-in for the HeWeather SDK's location block (vendor jar, not on Maven Central): the place a result is for.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

public class Basic {
    private String cid;
    private String location;
    private String parent_city;
    private String admin_area;
    private String cnty;
    private String lat;
    private String lon;
    private String tz;

    public String getLocation() {
        return location;
    }

    public String getParent_city() {
        return parent_city;
    }
}
