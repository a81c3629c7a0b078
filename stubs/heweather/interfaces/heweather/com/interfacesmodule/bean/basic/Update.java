/*
 * Stand-in for the HeWeather SDK's update-time block (vendor jar, not on Maven Central): when the data was made.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

public class Update {
    private String loc;
    private String utc;
}
