package com.calbenor.ble.mghome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.calbenor.ble.mghome.model.db.GreenDaoManager;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.calbenor.ble.mghome.ui.atv.login.LoginAtv;
import com.calbenor.ble.mghome.ui.atv.SplashActivity;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
 * A user of mghome under Robolectric: starts the app at its launcher, opens each screen the app
 * starts, answers the system's permission and Bluetooth prompts with "allow", taps views, and
 * (when given a folder) saves a PNG of every screen reached.
 */
public final class AppUser {
    /** The user of the test running: its screens close when the test ends (end) or another user starts. */
    private static AppUser last;

    public final List<String> chain = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> open = new LinkedHashMap<>();
    private final File screens;
    public Activity current;

    public AppUser(File screens) {
        end();
        last = this;
        this.screens = screens;
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage is there (the backups folder is on it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a real process id, whose /proc entry utilcode's log reads for the process name
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The sandbox keeps static state from test to test: the utilcode app, the stored settings,
        // the click debouncing (utilcode's, ButterKnife's), the database and the mesh service start again
        // as on a fresh install.
        Utils.init(app);
        try {
            ((Map<?, ?>) field(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        setStatic(ClickUtils.class.getName() + "$OnDebouncingClickListener", "mEnabled", true);
        setStatic("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        GreenDaoManager.getInstance().closeDao();
        setStatic(MeshService.class.getName(), "sInstance", null);
        BaseApplication.needReJoin = false;
        BaseApplication.MESH_NAME = "";
        BaseApplication.isUpdateMeshName = false;
        BaseApplication.isAddDeviceMode = false;
    }

    /** The home "m_Home", full of devices (the start command's), and "m_Flat": a light and a curtain. */
    public static final String HOME = "123456789", FLAT = "246813579";

    /**
     * The state mghome's first steps leave, set the way the app sets it: the agreement read, the
     * permissions and Bluetooth allowed, the local user logged in (LoginAtv.onLoginSuccess) and the
     * home mesh joined and stored (MeshManagerAtv.saveMeshInfo, HomeMainPresenter.onConnectMesh).
     */
    public static AppUser joined(String meshId, String name) {
        AppUser u = new AppUser(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MySPUtils.saveLookProtocol(true);
        BaseApplication.getInstance().saveUserId("admin");
        MySPUtils.saveMeshId(meshId);
        MySPUtils.saveMeshPwd("1234");
        MySPUtils.saveMeshName(name);
        BaseApplication.MESH_NAME = name;
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(meshId)), "1234".getBytes(), (byte) 0xA6);
        MeshService.getInstance().API_auto_join_mesh();
        u.idle(1100);
        return u;
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(String cls, String name, Object value) {
        try {
            field(Class.forName(cls), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The process ends (its screens close, the mesh service goes) and the user starts the app
     * again from the launcher; stored settings and the database stay.
     */
    public SplashActivity restart() {
        for (ActivityController<? extends Activity> ctl : open.values()) ctl.pause().stop().destroy();
        open.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        setStatic(MeshService.class.getName(), "sInstance", null);
        BaseApplication.needReJoin = false;
        BaseApplication.MESH_NAME = "";
        return launch();
    }

    /** The test ends: its user's screens close and what was posted for them runs or is dropped now. */
    public static void end() {
        if (last == null) return;
        for (ActivityController<? extends Activity> ctl : last.open.values()) {
            try {
                ctl.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen of a test that failed may not close cleanly; the next test starts anyway
            }
        }
        last.open.clear();
        last = null;
        // the app's process ends with its test: what its Rx timers still hold for later is dropped with their threads
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> { });
        io.reactivex.schedulers.Schedulers.computation().shutdown();
        io.reactivex.schedulers.Schedulers.computation().start();
        settle();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
    }

    /**
     * The main thread runs what the app, its threads and the mesh stand-in still post until nothing more has come
     * for half a second (a task that fails on a closed screen is dropped); what is posted for later is dropped with
     * the looper when the test ends.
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

    /** Starts the launcher activity as the system does; the agreement dialog shows. */
    public SplashActivity launch() {
        return (SplashActivity) open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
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
                ActivityController<? extends Activity> ctl = open.remove(a);
                ctl.pause().stop().destroy();
                idle0();
            }
        }
    }

    private void idle0() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time, the app's timers run on their own threads) until cond holds, answering prompts. */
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

    /** The intent of the screen opened last by next(). */
    public Intent lastIntent;

    /** Waits until the app starts an activity of the given class, opens it and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> c, long timeoutMs) {
        Intent[] got = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i == null || i.getComponent() == null) return false;
            if (!i.getComponent().getClassName().equals(c.getName())) {
                return false;
            }
            got[0] = lastIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return true;
        }, timeoutMs);
        if (got[0] == null) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            throw new AssertionError("expected " + c.getSimpleName() + ", next started: " + i + "; chain " + chain);
        }
        return (T) open(got[0]);
    }

    /**
     * The system's side: the runtime permission prompt and the Bluetooth-enable prompt, both
     * answered with "allow" as the user would.
     */
    public void answerSystem() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            // the system's permission screen, answered below through the activity that asked
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
        if (i == null) return;
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            for (Activity a : open.keySet()) {
                if (!a.isFinishing()) shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
            }
            idle0();
        } else if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.blankj.")) {
            // utilcode's permission screen (a see-through androidx activity) asks the system in its
            // onCreate; the user allows all it asks for. Its androidx window decor can't be built
            // beside support 28's layouts, so it is created only.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(
                    com.blankj.utilcode.util.UtilsTransActivity.class, i).create();
            idle0();
            Activity a = ctl.get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
                int[] res = new int[req.requestedPermissions.length];
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, res);
            }
            idle0();
            if (!a.isDestroyed()) ctl.destroy();
            idle0();
        }
    }

    /** Whether the last toast (utilcode's, a text in a view of its own) says these words. */
    public static boolean toasted(String words) {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t != null && (words.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                || t.getView() != null && text(t.getView(), words) != null);
    }

    /** The dialog last shown of those still showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            if (shown.get(k).isShowing()) return shown.get(k);
        }
        return null;
    }

    /** Taps a view and lets the debouncing of the app's click helpers pass. */
    public void tap(View v) {
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) throw new AssertionError("no click on " + v);
        idle(1100);
    }

    public void idle() {
        idle(1100);
    }

    /** Waits for cond; fails when it does not come. */
    public void sure(BooleanSupplier cond) {
        if (!waitFor(cond, 10000)) throw new AssertionError("not reached");
    }

    /** Starts an activity as the app does (an intent to the class) and lets it settle. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> c) {
        T a = (T) open(new Intent(RuntimeEnvironment.getApplication(), c));
        idle();
        return a;
    }

    public <T extends Activity> T next(Class<T> c) {
        T a = next(c, 10000);
        idle();
        return a;
    }

    /** The user is back on a, from the screen it started: it stops and starts again. */
    public void back(Activity a) {
        open.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /** Waits until the list's adapter holds n rows of data (not counting headers or the empty view). */
    public void rows(RecyclerView list, int n) {
        if (!waitFor(() -> list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == n, 10000)) {
            throw new AssertionError("not " + n + " rows in " + list);
        }
    }

    /** Taps the child view id (-1: the row itself) in row pos of a list. */
    public void tapRow(RecyclerView list, int pos, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        tap(id == -1 ? row : row.findViewById(id));
    }

    /** The view id of the dialog the app shows next (waiting for its data to load). */
    @SuppressWarnings("unchecked")
    public <T extends View> T inDialog(int id) {
        View[] v = new View[1];
        waitFor(() -> dialog() != null && (v[0] = dialog().findViewById(id)) != null, 10000);
        if (v[0] == null) throw new AssertionError("no dialog with view " + id);
        return (T) v[0];
    }

    /**
     * What the floors-and-rooms job leaves: floor "Ground" with room "Living" (group 1), made by the app's models, with
     * the given nodes moved into the room as BleMainAtv moves them.
     */
    public RoomBean room(String... macs) {
        FloorBean floor = new FloorBean();
        floor.setUserId("admin");
        floor.setFloorName("Ground");
        floor.setMeshId(MeshUtils.getMeshId());
        new FloorModel().createFloor("admin", floor).subscribe();
        waitFor(() -> floor.getFloorId() > 0, 10000);
        RoomBean[] room = new RoomBean[1];
        new RoomModel().onCreateGroup2("admin", "Living", floor.getFloorId()).subscribe(r -> room[0] = r);
        waitFor(() -> room[0] != null, 10000);
        List<MyBleBean> in = new ArrayList<>();
        for (String mac : macs) in.addAll(MGDeviceUtils.createBleBean(node(mac)));
        new RoomModel().onBleMoveToRoom2(in, room[0]).subscribe();
        waitFor(() -> macs.length == 0 || node(macs[macs.length - 1]).unitInfoList.get(0).groupList.contains(room[0].getRoomId()), 10000);
        return room[0];
    }

    /** What an app model's Observable delivers on the main thread: its value, or its error. */
    public Object result(io.reactivex.Observable<?> o) {
        Object[] r = new Object[1];
        o.subscribe(v -> r[0] = v, e -> r[0] = e);
        waitFor(() -> r[0] != null, 10000);
        return r[0];
    }

    /** The node with this MAC in the joined mesh, as the mesh reports it. */
    public static DeviceBean node(String mac) {
        for (DeviceBean b : MeshService.getInstance().API_get_list()) if (b.btAddrStr.equals(mac)) return b;
        return null;
    }

    public void type(TextView v, String text) {
        v.setText(text);
        idle(0);
    }

    public <T extends View> T view(Activity a, int id) {
        return view(a.getWindow().getDecorView(), id);
    }

    public <T extends View> T view(View root, int id) {
        T v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + root);
        return v;
    }

    /** Finds a view whose text is the given words, on the screen or the dialog showing. */
    public static TextView text(View root, String words) {
        return text(root, words, false);
    }

    private static TextView text(View root, String words, boolean start) {
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (start ? t.startsWith(words) : t.equals(words)) return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int k = 0; k < g.getChildCount(); k++) {
                TextView t = text(g.getChildAt(k), words, start);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** What the views with these ids under root show, joined. */
    public static String shown(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(((TextView) root.findViewById(id)).getText());
        return b.toString();
    }

    /** The views of the dialog showing. */
    public <T extends View> T dialogView(int id) {
        return view(dialog().getWindow().getDecorView(), id);
    }

    /** First start: the agreement ticked and accepted, permissions and Bluetooth allowed; the log-in screen. */
    public LoginAtv agreeAndAllow() {
        launch();
        tap(dialogView(R.id.ivCheck));
        shot("ProtocolDialog");
        tap(dialogView(R.id.btnSure));
        return next(LoginAtv.class, 10000);
    }

    /** Logs in with the pair the log-in screen holds; no home yet, so the mesh manager comes. */
    public MeshManagerAtv logIn(LoginAtv login) {
        tap(view(login, R.id.btnLogin));
        MeshManagerAtv m = next(MeshManagerAtv.class, 10000);
        waitFor(() -> row(m, "m_Home(123456789)") != null, 10000);
        shot("MeshManagerAtv-scan");
        return m;
    }

    /** A new user up to the home screen, joined to the simulated home "m_Home"; then the settings hub. */
    public EditMainAtv settings() {
        return settings("m_Home(123456789)", "1234");
    }

    public EditMainAtv settings(String row, String password) {
        join(logIn(agreeAndAllow()), row, password);
        HomeMainAtv home = next(HomeMainAtv.class, 10000);
        tap(view(home, R.id.ivEdit));
        return next(EditMainAtv.class, 5000);
    }

    /** Whether the dialog showing says these words. */
    public boolean dialogSays(String words) {
        return dialogSays(words, false);
    }

    public boolean dialogSays(String words, boolean start) {
        return dialog() != null && text(dialog().getWindow().getDecorView(), words, start) != null;
    }

    /** The text of the dialog showing that starts with these words. */
    public String dialogText(String start) {
        return text(dialog().getWindow().getDecorView(), start, true).getText().toString();
    }

    /** The row of a home in the mesh manager's list, as the user reads it. */
    public static View row(Activity meshes, String name) {
        TextView t = text(meshes.getWindow().getDecorView(), name);
        return t == null ? null : (View) t.getParent();
    }

    /** Taps a home found by the scan and enters its password. */
    public void join(MeshManagerAtv meshes, String name, String password) {
        tap(row(meshes, name));
        type(view(dialog().getWindow().getDecorView(), R.id.edtName), password);
        shot("InputNameDialog");
        tap(dialogView(R.id.btnSure));
    }

    /** The first view of a type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T t = find(((ViewGroup) root).getChildAt(k), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the button or text with these words in the dialog showing. */
    public void tapInDialog(String words) {
        tap(text(dialog().getWindow().getDecorView(), words));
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
