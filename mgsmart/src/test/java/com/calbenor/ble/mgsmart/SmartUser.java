package com.calbenor.ble.mgsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirix.device.mg.serialport.service.MGSocketService;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calbenor.ble.mgsmart.base.BaseApplication;
import com.calbenor.ble.mgsmart.constant.IPConstant;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.AESUtil;
import com.calbenor.ble.mgsmart.utils.AccountUtils;
import com.calbenor.ble.mgsmart.utils.AppCommUtil;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.mgsmart.constant.ConnectMode;
import com.calbenor.ble.stubs.cloud.CloudServer;
import com.calbenor.ble.stubs.cloud.MqttBroker;
import com.calbenor.ble.stubs.gateway.GatewayStandIn;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A user of mgsmart under Robolectric, on the host stand-ins (cloud server, MQTT broker, gateway):
 * starts the app at a launcher, opens each screen the app starts, answers the system's permission
 * and Bluetooth prompts with "allow", taps views and (when given a folder) saves a PNG of each
 * screen reached.
 */
public final class SmartUser {
    /** The stand-ins: the broker and gateway are started once for the test JVM, the cloud server for each user. */
    public static CloudServer cloud;
    public static MqttBroker broker;
    public static GatewayStandIn gateway;
    /** The user of the test running: its screens close when the test ends (end) or another user starts. */
    private static SmartUser last;

    /** The stand-in deployment's AES key. */
    public static final String AES_KEY = "StandInAesKey016";

    public final List<String> chain = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> open = new LinkedHashMap<>();
    /** Screens of a process that ended (restart): stopped, still in this JVM until the test ends. */
    private final List<ActivityController<? extends Activity>> ended = new ArrayList<>();
    private final File screens;
    public Activity current;

    public SmartUser(File screens) {
        if (last != null) last.leave();
        last = this;
        this.screens = screens;
        Application app = RuntimeEnvironment.getApplication();
        startHosts();
        // The sandbox keeps static state from test to test: the utilcode app, the stored settings, the
        // click debouncing, the account and the mesh service start again as on a fresh install.
        Utils.init(app);
        try {
            ((Map<?, ?>) field(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        setStatic(ClickUtils.class.getName() + "$OnDebouncingClickListener", "mEnabled", true);
        // the album's own double-tap guard keeps its last tap time (each test's clock starts again)
        setStatic("com.luck.picture.lib.utils.DoubleUtils", "lastClickTime", 0L);
        setStatic(MeshService.class.getName(), "sInstance", null);
        setStatic(MeshUtil.class.getName(), "currentMesh", null);
        MeshUtil.Companion.setConnectMode(ConnectMode.NetWord);
        AccountUtils.Companion.getInstance().clearUserInfo();
        // nor the role it last fetched (another user's, or another home's)
        try {
            field(AccountUtils.class, "roleBean").set(AccountUtils.Companion.getInstance(), null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // the app asks for Bluetooth on the homes and home screens once per process
        setStatic("com.calbenor.ble.mgsmart.utils.MyPermissionUtils", "isUserInfoAsk", false);
        setStatic("com.calbenor.ble.mgsmart.utils.MyPermissionUtils", "isHomeAsk", false);
        BaseApplication.Companion.setBindServer(false);
        AppCommUtil.INSTANCE.changeOffline(false);
        // The app's own server setting (IPConstant) points it at the cloud stand-in on this machine.
        IPConstant.Companion.obtainInstance().saveHttpIp("127.0.0.1");
        IPConstant.Companion.obtainInstance().saveHttpPort(String.valueOf(cloud.port()));
        // The source holds a placeholder for the deployment's AES key (QR cards, mesh passwords on the
        // server); the stand-ins' deployment uses this one (cloud-data.json's m_Home password is under it).
        setStatic(AESUtil.class.getName(), "AESKey", AES_KEY);
        // a real process id, whose /proc entry utilcode and Bugly read for the process name
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // the phone's location is on (the app asks for it before a Bluetooth scan)
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // The system creates a service before handing its binder to whoever binds it.
        bindable(MeshService.class);
        bindable(MGSocketService.class);
    }

    private static void bindable(Class<? extends Service> c) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, c);
        Service s = Robolectric.buildService(c, i).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), s.onBind(i));
    }

    private static synchronized void startHosts() {
        try {
            // each user meets the cloud as its data file seeds it
            if (cloud != null) cloud.stop();
            cloud = CloudServer.start(0, "../stubs/cloudserver/cloud-data.json");
            if (gateway != null) {
                cloud.setGateway(gateway);
                return;
            }
            // another test run on this machine may hold the broker's port for a while
            for (int k = 0; gateway == null; k++) {
                try {
                    broker = MqttBroker.start(1883);
                    gateway = GatewayStandIn.start("AA:BB:CC:DD:EE:FF", broker.uri(), 0, 0, 0);
                } catch (Exception e) {
                    if (k == 120) throw e;
                    if (broker != null) broker.stop();
                    broker = null;
                    Thread.sleep(1000);
                }
            }
            cloud.setGateway(gateway);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(String cls, String name, Object value) {
        try {
            field(Class.forName(cls), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The process ends (its screens stop, the mesh service and the app's in-memory state go) and
     * the user starts the app again at a launcher; stored settings stay.
     */
    public <T extends Activity> T restart(Class<T> launcher) {
        // the user leaves the app (its screens stop) and the system ends the process (no onDestroy)
        for (ActivityController<? extends Activity> ctl : open.values()) ended.add(ctl.pause().stop());
        open.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        setStatic(MeshService.class.getName(), "sInstance", null);
        setStatic(MeshUtil.class.getName(), "currentMesh", null);
        MeshUtil.Companion.setConnectMode(ConnectMode.NetWord);
        BaseApplication.Companion.setBindServer(false);
        bindable(MeshService.class);
        return launch(launcher);
    }

    /** The test ends: its user's screens close and what was posted for them runs or is dropped now. */
    public static void end() {
        if (last != null) last.leave();
        last = null;
    }

    /** The screens still open close (a later test's clock would otherwise fire their timers), then those of an ended process. */
    private void leave() {
        for (ActivityController<? extends Activity> ctl : open.values()) close(() -> ctl.pause().stop().destroy());
        open.clear();
        for (ActivityController<? extends Activity> ctl : ended) close(ctl::destroy);
        ended.clear();
        // the app's process ends with its test: what its Rx timers still hold for later (a scan's end, a
        // reconnect) is dropped with their threads, before it would reach the next test's set-up
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> { });
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler(e -> { });
        io.reactivex.schedulers.Schedulers.computation().shutdown();
        io.reactivex.rxjava3.schedulers.Schedulers.computation().shutdown();
        io.reactivex.schedulers.Schedulers.computation().start();
        io.reactivex.rxjava3.schedulers.Schedulers.computation().start();
        settle();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setErrorHandler(null);
    }

    private static void close(Runnable closing) {
        try {
            closing.run();
        } catch (RuntimeException e) {
            // a screen of a test that failed may not close cleanly; the next test starts anyway
        }
    }

    /**
     * The main thread runs what the app, its threads and the stand-ins still post until nothing more has come for
     * half a second (a task that fails on a closed screen is dropped). Robolectric tells a connection unbound at
     * destroy that it was disconnected, with a null name the app's Kotlin listeners refuse (Android itself does
     * not call it on unbind). What is posted for later is dropped with the looper when the test ends.
     */
    private static void settle() {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quiet = System.currentTimeMillis(), end = quiet + 10000;
        while (System.currentTimeMillis() - quiet < 500 && System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                try {
                    main.idle();
                } catch (RuntimeException e) {
                    // dropped: the screen it was meant for is closed
                }
                quiet = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts a launcher activity as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> c) {
        return (T) open(new Intent(RuntimeEnvironment.getApplication(), c).setAction(Intent.ACTION_MAIN));
    }

    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            current = ctl.get();
            open.put(current, ctl);
            chain.add(c.getSimpleName());
            idle(0);
            shot(c.getSimpleName());
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for ms of clock time, then closes what the app finished. */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity a : new ArrayList<>(open.keySet())) {
            if (a.isFinishing()) {
                open.remove(a).pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    public void idle() {
        idle(1100);
    }

    /** Waits (real time: the app's network calls run on their own threads) until cond holds, answering prompts. */
    public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(100);
            answerSystem();
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return cond.getAsBoolean();
    }

    /** Waits until the app starts an activity of the given class, opens it and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> c, long timeoutMs) {
        Intent[] got = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(c.getName())) return false;
            got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return true;
        }, timeoutMs);
        if (got[0] == null) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            throw new AssertionError("expected " + c.getSimpleName() + ", next started: " + i + "; chain " + chain);
        }
        return (T) open(got[0]);
    }

    /**
     * The system's side: the runtime permission prompt (XXPermissions asks through a headless
     * fragment) and the Bluetooth-enable prompt, both answered with "allow" as the user would.
     */
    public void answerSystem() {
        Application app = RuntimeEnvironment.getApplication();
        for (Activity a : new ArrayList<>(open.keySet())) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null) continue;
            shadowOf(app).grantPermissions(req.requestedPermissions);
            forgetRequest(a);
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent i = shadowOf(app).peekNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            // the system's permission screen, asked for through a fragment (XXPermissions): all allowed
            shadowOf(app).getNextStartedActivity();
            String[] names = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(names);
            for (Activity a : new ArrayList<>(open.keySet())) {
                for (Fragment f : fragments(a)) {
                    f.onRequestPermissionsResult(intField(f, "requestCode"), names, new int[names.length]);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            i = shadowOf(app).peekNextStartedActivity();
        }
        if (i != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            for (Activity a : open.keySet()) {
                if (!a.isFinishing()) shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The request is answered: the shadow forgets it. */
    private static void forgetRequest(Activity a) {
        try {
            field(org.robolectric.shadows.ShadowActivity.class, "lastRequestedPermission").set(shadowOf(a), null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** XXPermissions' headless request fragments on an activity. */
    @SuppressWarnings("deprecation")
    private static List<Fragment> fragments(Activity a) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof com.hjq.permissions.XXPermissions.RequestFragment) out.add(f);
        }
        return out;
    }

    private static int intField(Object o, String name) {
        try {
            return field(o.getClass(), name).getInt(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog last shown of those still showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            if (shown.get(k).isShowing()) return shown.get(k);
        }
        return null;
    }

    /** Taps a view and lets the debouncing of the app's click helpers pass. */
    public void tap(View v) {
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) throw new AssertionError("no click on " + v);
        idle();
    }

    public void type(TextView v, String text) {
        v.setText(text);
        idle(0);
    }

    public <T extends View> T view(Activity a, int id) {
        T v = a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + a);
        return v;
    }

    /** The view id of the dialog the app shows (waiting for it). */
    @SuppressWarnings("unchecked")
    public <T extends View> T inDialog(int id) {
        View[] v = new View[1];
        waitFor(() -> dialog() != null && (v[0] = dialog().findViewById(id)) != null, 10000);
        if (v[0] == null) throw new AssertionError("no dialog with view " + id);
        return (T) v[0];
    }

    /** Finds a view whose text is the given words under root. */
    public static TextView text(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(words)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int k = 0; k < g.getChildCount(); k++) {
                TextView t = text(g.getChildAt(k), words);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether the dialog showing says these words. */
    public boolean dialogSays(String words) {
        return dialog() != null && text(dialog().getWindow().getDecorView(), words) != null;
    }

    /** Taps the child view id (-1: the row itself) in the row of a list that shows these words. */
    public void tapRow(androidx.recyclerview.widget.RecyclerView list, String words, int id) {
        View[] row = new View[1];
        sure(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            for (int k = 0; k < list.getChildCount(); k++) {
                if (text(list.getChildAt(k), words) != null) row[0] = list.getChildAt(k);
            }
            return row[0] != null;
        });
        tap(id == -1 ? row[0] : row[0].findViewById(id));
    }

    /** Waits for cond; fails when it does not come. */
    public void sure(BooleanSupplier cond) {
        sure(cond, 15000);
    }

    public void sure(BooleanSupplier cond, long ms) {
        if (!waitFor(cond, ms)) {
            shot("not-reached");
            throw new AssertionError("not reached; chain " + chain);
        }
    }

    /** First start: the agreement ticked and accepted; the app goes on to its log-in screen. */
    public LoginAtv agree(Class<? extends Activity> launcher) {
        launch(launcher);
        // the pad program asks for Bluetooth first and shows the agreement once it is on
        sure(() -> dialog() != null && (dialog().findViewById(R.id.ivCheck) != null || dialog().findViewById(R.id.btnHintRight) != null));
        if (dialog().findViewById(R.id.ivCheck) == null) allow();
        tap(inDialog(R.id.ivCheck));
        shot("ProtocolDialog");
        tap(inDialog(R.id.btnSure));
        return next(LoginAtv.class, 15000);
    }

    /** From the first start to the homes list of a user of the cloud's data file, Bluetooth allowed. */
    public UserInfoAtv homes(String phone, String password) {
        logIn(agree(Splash2Activity.class), phone, password);
        UserInfoAtv homes = next(UserInfoAtv.class, 15000);
        allow();
        return homes;
    }

    /** On from there as MgsmartStart goes: m_Home connected over BLE, back on the home screen. */
    public HomeAtv home(String phone, String password) {
        UserInfoAtv homes = homes(phone, password);
        pickHome(homes, "m_Home");
        back(homes);
        return next(HomeAtv.class, 20000);
    }

    /** The app explains why it asks for a permission; the user goes on ("好的"), the system asks, the user allows. */
    public void allow() {
        tap(inDialog(R.id.btnHintRight));
        idle();
        answerSystem();
        idle();
    }

    /** On the homes list: local Bluetooth on, the scan finds the home, the user picks it. */
    public void pickHome(UserInfoAtv homes, String name) {
        android.widget.CompoundButton ble = view(homes, R.id.bleSwitch);
        if (!ble.isChecked()) {
            tap(ble);
            allow();
        }
        androidx.recyclerview.widget.RecyclerView list = view(homes, R.id.mRecycler);
        sure(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            return text(list, name) != null && text(list, "不在连接范围内") == null;
        });
        shot("UserInfoAtv-scan");
        tapRow(list, name, -1);
        // a link through the gateway may wait out the app's own MQTT reconnect guard (15 s, then a retry 5 s later)
        sure(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            return text(list, "已连接") != null;
        }, 30000);
        shot("UserInfoAtv-connected");
    }

    /** The screen left open under the ones that closed comes to the front again. */
    public void backTo(Activity a) {
        open.get(a).pause().resume();
        idle();
    }

    /** The user presses the Back key on a screen. */
    public void back(Activity a) {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Logs in on the log-in screen as a user of the cloud stand-in's data file. */
    public void logIn(LoginAtv login, String phone, String password) {
        type(view(login, R.id.edtAccount), phone);
        type(view(login, R.id.edtPassword), password);
        tap(view(login, R.id.btnLogin));
    }

    /** Saves the screen (with the dialog showing over it) as a PNG when a folder was given. */
    public void shot(String name) {
        if (screens == null || current == null) return;
        screens.mkdirs();
        View decor = current.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080, h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        decor.draw(c);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            c.save();
            c.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            dv.draw(c);
            c.restore();
        }
        String file = String.format("%02d-%s.png", chain.size(), name);
        try (FileOutputStream out = new FileOutputStream(new File(screens, file))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
