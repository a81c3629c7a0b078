package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The homes on the account screen: list, in-range mark, connect, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class HomesJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    static final long M_HOME = 123456789L;

    /** A user on a fresh install. */
    static SmartUser user() {
        return new SmartUser(null);
    }

    /** Whether the list shows these words (laid out as on a phone screen). */
    static boolean shows(RecyclerView list, String words) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return SmartUser.text(list, words) != null;
    }

    /** The status line of the list's row that shows this home. */
    static String status(RecyclerView list, String home) {
        shows(list, home);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (SmartUser.text(row, home) != null) return ((TextView) row.findViewById(R.id.tvStatus)).getText().toString();
        }
        return null;
    }

    @Test
    public void homesListConnectRenameAndDelete() throws InterruptedException {
        // a home of the first user with no devices yet
        Map<String, Object> empty = new LinkedHashMap<>();
        empty.put("id", 777000001L);
        empty.put("meshName", "Empty home");
        empty.put("password", "TVyOR2GitwQVkt/jVFV5QQ==");
        empty.put("encrypt", false);
        empty.put("role", "0");
        empty.put("userId", 1);
        empty.put("userMeshId", "777000001");
        SmartUser u = HomesJobTest.user();
        SmartUser.cloud.store().insert("mesh", empty);
        Map<String, Object> mHome = SmartUser.cloud.store().byId("mesh", M_HOME);
        try {
            // the server's list comes while the scan re-sorts the list shown (still empty) each second
            CountDownLatch listed = new CountDownLatch(1);
            SmartUser.cloud.answerAfter("mesh/findList", listed);
            UserInfoAtv homes = u.homes("13800000001", "123456");
            RecyclerView list = u.view(homes, R.id.mRecycler);
            listed.countDown();
            // the answer and the scan's next round both wait for the main thread
            Thread.sleep(1500);
            // the scan finds m_Home in range; with Bluetooth scanning off it is out of range
            u.sure(() -> "蓝牙连接范围内，点击进行连接".equals(status(list, "m_Home")));
            u.tap(u.view(homes, R.id.bleSwitch));
            assertEquals("不在连接范围内", status(list, "m_Home"));
            assertEquals("请先添加设备", status(list, "Empty home"));

            u.tap(u.view(homes, R.id.bleSwitch));
            u.answerSystem();
            u.pickHome(homes, "m_Home");
            assertEquals("已连接", status(list, "m_Home"));
            assertEquals(String.valueOf(M_HOME), MeshUtil.Companion.getInstance().getConnectRecord().getId());
            assertTrue(MeshService.getInstance().API_get_connection_status());

            u.tap(u.view(homes, R.id.tvEdit));
            u.tapRow(list, "m_Home", R.id.llName);
            u.type(u.inDialog(R.id.edtName), "Villa");
            u.tap(u.inDialog(R.id.btnSure));
            u.sure(() -> "Villa".equals(mHome.get("meshName")) && shows(list, "Villa"));

            u.tapRow(list, "Empty home", R.id.ivDelete);
            u.tap(u.inDialog(R.id.btnHintRight));
            u.sure(() -> SmartUser.cloud.store().byId("mesh", 777000001L) == null && !shows(list, "Empty home"));
        } finally {
            mHome.put("meshName", "m_Home");
            SmartUser.cloud.store().remove("mesh", 777000001L);
        }
    }

    @Test
    public void aHomeWithDevicesIsNotDeletedAndNoneConnectsWithScanningOffAndNoGateway() {
        SmartUser u = HomesJobTest.user();
        UserInfoAtv homes = u.homes("13800000001", "123456");
        RecyclerView list = u.view(homes, R.id.mRecycler);
        u.sure(() -> shows(list, "m_Home"));
        u.tap(u.view(homes, R.id.bleSwitch));
        u.tapRow(list, "m_Home", -1);
        assertNull(MeshUtil.Companion.getInstance().getConnectRecord());

        u.tap(u.view(homes, R.id.tvEdit));
        u.tapRow(list, "m_Home", R.id.ivDelete);
        u.sure(() -> u.dialogSays("请先移除Mesh网络下的所有设备！"));
        u.idle(2000);
        assertNotNull(SmartUser.cloud.store().byId("mesh", M_HOME));
    }
}
