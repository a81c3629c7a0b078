/*
 * Stand-in for the HeWeather SDK's view.HeConfig (vendor jar, not on Maven Central): keeps the account given to
 * init and the chosen server node; HeWeather refuses requests until init has been called.
 */
package interfaces.heweather.com.interfacesmodule.view;

public class HeConfig {

    private static volatile String publicId;
    private static volatile String key;
    private static volatile boolean freeNode;

    public static void init(String publicId, String key) {
        HeConfig.publicId = publicId;
        HeConfig.key = key;
    }

    public static void switchToFreeServerNode() {
        freeNode = true;
    }

    static boolean isInitialized() {
        return publicId != null && !publicId.isEmpty() && key != null && !key.isEmpty();
    }
}
