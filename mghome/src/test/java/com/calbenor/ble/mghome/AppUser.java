package com.calbenor.ble.mghome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.calbenor.ble.mghome.base.BaseApplication;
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
    public final List<String> chain = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> open = new LinkedHashMap<>();
    private final File screens;
    public Activity current;

    public AppUser(File screens) {
        this.screens = screens;
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage is there (the backups folder is on it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a real process id, whose /proc entry utilcode's log reads for the process name
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The sandbox keeps static state from test to test: the utilcode app, the stored settings,
        // the click debouncing, the database and the mesh service start again as on a fresh install.
        Utils.init(app);
        try {
            ((Map<?, ?>) field(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        setStatic(ClickUtils.class.getName() + "$OnDebouncingClickListener", "mEnabled", true);
        GreenDaoManager.getInstance().closeDao();
        setStatic(MeshService.class.getName(), "sInstance", null);
        BaseApplication.needReJoin = false;
        BaseApplication.MESH_NAME = "";
        BaseApplication.isUpdateMeshName = false;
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
        if (!v.performClick()) throw new AssertionError("no click on " + v);
        idle(1100);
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
