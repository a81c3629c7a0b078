package com.calbenor.ble.mghome;

import static com.calbenor.ble.mghome.AppUser.*;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.model.db.daoutils.LowPowerDaoUtils;
import com.calbenor.ble.mghome.ui.atv.edit.BleMainAtv;
import com.calbenor.ble.mghome.ui.atv.edit.EditMainAtv;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** EditMainAtv → BleMainAtv, tab "new": add a light and a low-power sensor to the home mesh. */
@RunWith(RobolectricTestRunner.class)
public class AddDevicesTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        AppUser.end();
    }

    private AppUser u;

    @Test
    public void addsALightAndALowPowerSensor() {
        u = AppUser.joined(FLAT, "m_Flat");
        EditMainAtv edit = u.start(EditMainAtv.class);
        u.tap(edit.findViewById(R.id.itemDev));
        BleMainAtv ble = u.next(BleMainAtv.class);
        u.tap(ble.findViewById(R.id.rlAdd));
        // the tab tapped is named for the page it opens and lit
        TextView tab = AppUser.text(ble.findViewById(R.id.rlAdd), "New devices");
        assertEquals(ble.getResources().getColor(R.color.txtBlue), tab.getCurrentTextColor());
        u.tap(ble.findViewById(R.id.btnAdd));
        // the scan finds the sensor first: it is low-power, so the app asks before adding it
        u.tap(u.inDialog(R.id.btnSure));
        assertTrue(u.waitFor(() -> node("A4:C1:38:30:00:07") != null, 10000));
        LowPowerBleBean lp = new LowPowerDaoUtils().getLowPowerFromMac("admin", "0EB6138B", "A4:C1:38:30:00:07");
        assertNotNull(lp);
        assertEquals(4, lp.getProductId());
        // the page lists it once the app has reloaded its devices with the mesh joined again
        RecyclerView mine = ble.getSupportFragmentManager().findFragmentByTag("newFgm").getView().findViewById(R.id.mRecycler);
        assertTrue(u.waitFor(() -> listed(mine, "A4:C1:38:30:00:07"), 10000));

        // then the light: from the add dialog's list
        u.tap(ble.findViewById(R.id.btnAdd));
        RecyclerView found = u.inDialog(R.id.mRecycler);
        assertEquals("", shown(u.dialog().getWindow().getDecorView(), R.id.tvTitle)); // no placeholder title
        assertEquals(1, found.getAdapter().getItemCount());
        u.tapRow(found, 0, R.id.llDev);
        assertTrue(u.waitFor(() -> node("A4:C1:38:10:00:06") != null, 10000));
        DeviceBean light = node("A4:C1:38:10:00:06");
        assertEquals(Arrays.asList(0, 255), light.unitInfoList.get(0).groupList);
        assertTrue(u.waitFor(() -> listed(mine, "A4:C1:38:10:00:06"), 10000));
    }

    static boolean listed(RecyclerView list, String mac) {
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            MyBleBean b = (MyBleBean) o;
            if (b.getDevice() != null && mac.equals(b.getDevice().btAddrStr) || b.getLowPower() != null && mac.equals(b.getLowPower().getMac())) return true;
        }
        return false;
    }
}
