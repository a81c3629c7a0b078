package com.calbenor.ble.mghome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.calbenor.ble.mghome.model.db.GreenDaoManager;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The state mghome's first steps leave, set the way the app sets it: the agreement read, the
 * permissions and Bluetooth allowed, the local user logged in (LoginAtv.onLoginSuccess) and the
 * home mesh joined and stored (MeshManagerAtv.saveMeshInfo, HomeMainPresenter.onConnectMesh), on
 * the simulated mesh of mesh-nodes-jobs.json. Also a user's hands: start, tap, wait.
 */
public final class JoinedHome {
    public static final String HOME_ID = "123456789"; // mesh 075BCD15
    public static final String PWD = "1234";

    public JoinedHome() {
        Application app = RuntimeEnvironment.getApplication();
        OPEN.clear();
        // the sandbox keeps static state between tests: start from a fresh install
        Utils.init(app);
        SPUtils.getInstance().clear();
        GreenDaoManager.getInstance().closeDao();
        // a fresh simulated mesh read from this test data, the property left as it was
        String nodes = System.getProperty("mesh.nodes");
        System.setProperty("mesh.nodes", getClass().getResource("/mesh-nodes-jobs.json").getFile());
        try {
            Field f = MeshService.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
            MeshService.getInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            if (nodes == null) System.clearProperty("mesh.nodes");
            else System.setProperty("mesh.nodes", nodes);
        }
        BaseApplication.needReJoin = false;
        BaseApplication.isAddDeviceMode = false;
        BaseApplication.isUpdateMeshName = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MySPUtils.saveLookProtocol(true);
        BaseApplication.getInstance().saveUserId("admin");
        MySPUtils.saveMeshId(HOME_ID);
        MySPUtils.saveMeshPwd(PWD);
        MySPUtils.saveMeshName("Home");
        BaseApplication.MESH_NAME = "Home";
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(HOME_ID)), PWD.getBytes(), (byte) 0xA6);
        MeshService.getInstance().API_auto_join_mesh();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Starts an activity as the app does (an intent to the class) and lets it settle. */
    public static <T extends Activity> T start(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    private static final Map<Activity, ActivityController<?>> OPEN = new HashMap<>();

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        OPEN.put(ctl.get(), ctl);
        idle();
        return ctl.get();
    }

    /** The user is back on a, from the screen it started: it stops and starts again. */
    public static void back(Activity a) {
        OPEN.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /** The intent of the screen opened last by next(). */
    public static Intent lastIntent;

    /** Opens the activity the app started last, if it is of class c. */
    public static <T extends Activity> T next(Class<T> c) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent i = lastIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || !c.getName().equals(i.getComponent().getClassName())) throw new AssertionError("started " + i);
        return open(c, i);
    }

    /** Taps a view, then lets the click debouncing and the posted work pass. */
    public static void tap(View v) {
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) throw new AssertionError("nothing on " + v);
        idle();
    }

    /** Waits until the list's adapter holds n rows of data (not counting headers or the empty view). */
    public static void rows(RecyclerView list, int n) {
        if (!waitFor(() -> list.getAdapter() != null && ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == n, 10000)) {
            throw new AssertionError("not " + n + " rows in " + list);
        }
    }

    /** Taps the child view id (-1: the row itself) in row pos of a list. */
    public static void tapRow(RecyclerView list, int pos, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        tap(id == -1 ? row : row.findViewById(id));
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view id of the dialog the app shows next (waiting for its data to load). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inDialog(int id) {
        View[] v = new View[1];
        waitFor(() -> dialog() != null && (v[0] = dialog().findViewById(id)) != null, 10000);
        if (v[0] == null) throw new AssertionError("no dialog with view " + id);
        return (T) v[0];
    }

    /** Waits (real time: the app's timers run on Rx threads) until cond holds. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * What H6 leaves: floor "Ground" with room "Living" (group 1), made by the app's models, with
     * the given nodes moved into the room as BleMainAtv moves them.
     */
    public static RoomBean room(String... macs) {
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
    public static Object result(io.reactivex.Observable<?> o) {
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
}
