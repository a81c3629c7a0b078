/*
 * Stand-in for the HeWeather SDK's view.HeWeather (vendor jar, not on Maven Central). There is no weather server:
 * weather now and air now for the app's location come from a small data file (system property heweather.data, a
 * file path, else heweather-now.json on the class path), read off the main thread; the listener is called on the
 * main thread like the SDK's.
 */
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNow;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;

public class HeWeather {

    public interface OnResultWeatherNowBeanListener {
        void onError(Throwable throwable);

        void onSuccess(Now now);
    }

    public interface OnResultAirNowBeansListener {
        void onError(Throwable throwable);

        void onSuccess(AirNow airNow);
    }

    private static final Gson GSON = new Gson();

    /** Current weather where the app is. */
    public static void getWeatherNow(Context context, OnResultWeatherNowBeanListener listener) {
        run(() -> {
            JsonObject data = load(null);
            Now now = GSON.fromJson(data, Now.class);
            now.setStatus("ok");
            return now;
        }, listener::onSuccess, listener::onError);
    }

    /** Air quality now of a location (city id or name); null means where the app is. */
    public static void getAirNow(Context context, String location, OnResultAirNowBeansListener listener) {
        run(() -> {
            JsonObject data = load(location);
            AirNow airNow = GSON.fromJson(data, AirNow.class);
            airNow.setStatus("ok");
            return airNow;
        }, listener::onSuccess, listener::onError);
    }

    private interface Work<T> {
        T get() throws Exception;
    }

    private interface Result<T> {
        void accept(T value);
    }

    private static <T> void run(Work<T> work, Result<T> success, Result<Throwable> error) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                T value = work.get();
                main.post(() -> success.accept(value));
            } catch (Throwable t) {
                main.post(() -> error.accept(t));
            }
        }, "heweather");
        thread.setDaemon(true);
        thread.start();
    }

    private static JsonObject load(String location) throws IOException {
        if (!HeConfig.isInitialized()) {
            throw new IllegalStateException("HeConfig.init has not been called");
        }
        JsonObject data;
        try (Reader reader = new InputStreamReader(open(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        if (data == null || !data.has("basic")) {
            throw new IOException("weather data has no location");
        }
        if (location != null && !location.isEmpty()) {
            JsonObject basic = data.getAsJsonObject("basic");
            if (!location.equals(text(basic, "cid")) && !location.equals(text(basic, "location"))
                    && !location.equals(text(basic, "parent_city"))) {
                throw new IOException("unknown location: " + location);
            }
        }
        return data;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static InputStream open() throws IOException {
        String path = System.getProperty("heweather.data");
        if (path != null && !path.isEmpty()) {
            return new FileInputStream(path);
        }
        InputStream in = HeWeather.class.getClassLoader().getResourceAsStream("heweather-now.json");
        if (in == null) {
            throw new IOException("heweather-now.json not found");
        }
        return in;
    }
}
