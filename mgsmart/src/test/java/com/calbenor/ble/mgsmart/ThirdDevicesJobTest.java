package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.AddThirdDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.LifeDevListAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.ThirdDevConfigAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.ThirdDeviceListAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LifeFgm;
import com.calbenor.ble.stubs.thirddevices.JieCangDesk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** S17 third-party devices added and managed, S18 their control on the life tab: through the gateway or straight over TCP. */
@RunWith(RobolectricTestRunner.class)
public class ThirdDevicesJobTest {

    @Test
    public void deviceAddedFromTheLifeListIsTriedSavedAndMappedOnTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        LifeDevListAct list = ThirdJobs.lifeList(u);
        u.tap(u.view(list, R.id.btnAdd));
        Intent addAsked = ThirdJobs.asked(list);
        AddThirdDevAtv add = u.next(AddThirdDevAtv.class, 10000);
        u.tap(u.view(add, R.id.llType));
        Intent typeAsked = ThirdJobs.asked(add);
        ThirdDeviceListAtv types = u.next(ThirdDeviceListAtv.class, 10000);
        u.tapRow(u.view(types, R.id.mRecycler), "Lifting desk", -1);
        ThirdJobs.answer(u, add, typeAsked, types);
        assertEquals("Lifting desk", ((TextView) u.view(add, R.id.tvProduct)).getText().toString());
        u.type(u.view(add, R.id.edtDeviceName), "Study desk");
        u.type(u.view(add, R.id.edtIp), desk.address());
        u.type(u.view(add, R.id.edtPort), String.valueOf(desk.port()));

        // its test commands before it is saved: not on the gateway, so straight to its address; again after leaving
        ThirdDevConfigAtv config = config(u, add);
        u.tapRow(u.view(config, R.id.rvCommand), "上升/左移", -1);
        u.sure(() -> desk.height() == 300 + JieCangDesk.STEP);
        u.tap(u.view(config, R.id.tvBack));
        config = config(u, add);
        u.tapRow(u.view(config, R.id.rvCommand), "下降/右移", -1);
        u.sure(() -> desk.height() == 300);
        u.tap(u.view(config, R.id.tvBack));

        // saved on the server; the gateway is told its address under its id and links to it
        u.tap(u.view(add, R.id.btnSave));
        u.sure(add::isFinishing);
        ThirdJobs.answer(u, list, addAsked, add);
        u.sure(() -> ThirdJobs.rows("Study desk").size() == 1);
        Map<String, Object> row = ThirdJobs.rows("Study desk").get(0);
        assertEquals(103, ((Number) row.get("productId")).intValue());
        assertEquals(desk.port(), ((Number) row.get("devicePort")).intValue());
        u.sure(() -> ("127.0.0.1:" + desk.port()).equals(ThirdJobs.gateway.tcpNames().get(String.valueOf(row.get("id")))));
        u.sure(() -> SmartUser.text(ThirdJobs.shownList(u.view(list, R.id.mRecycler)), "Study desk") != null);
    }

    @Test
    public void lifeTabRunsTheDeskToTheChosenMemoryThroughTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        ThirdJobs.gatewayKnows(ThirdJobs.device("Study desk", 103, 0, desk.port()));
        HomeAtv home = HomeJobs.home(u);
        // the life tab shows once a room holds a third-party device
        TextView tab = u.view(home, R.id.tvMain);
        for (int k = 0; k < 5 && !"生活".equals(tab.getText().toString()); k++) u.tap(u.view(home, R.id.ivNext));
        assertEquals("生活", tab.getText().toString());
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, LifeFgm.class).getView();
        u.sure(() -> SmartUser.text(HomeJobs.list(page, R.id.rvDevice), "Study desk") != null);
        u.tapRow(HomeJobs.list(page, R.id.rvDevice), "Study desk", -1);

        for (int pos : new int[]{2, 4}) {
            u.tap(page.findViewById(R.id.tvRunRecord));
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            u.tapRow(HomeJobs.list(pop.getContentView(), R.id.rvData), "记忆位置" + pos, -1);
            u.sure(() -> desk.recalled() == pos);
        }
        assertEquals(desk.memory(4), desk.height());
    }

    /** The saved device's command screen: the TCP fallback and the gateway both keep their socket callbacks. */
    @Test
    public void afterADirectSendTheGatewaysPushStillReachesTheCommandScreen() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        Map<String, Object> row = ThirdJobs.device("Study desk", 103, 0, desk.port());
        LifeDevListAct list = ThirdJobs.lifeList(u);

        // not yet on the gateway: straight over TCP
        AddThirdDevAtv edit = edit(u, list, "Study desk");
        ThirdDevConfigAtv config = config(u, edit);
        u.tapRow(u.view(config, R.id.rvCommand), "上升/左移", -1);
        u.sure(() -> desk.height() == 300 + JieCangDesk.STEP);
        u.tap(u.view(config, R.id.tvBack));
        u.tap(u.view(edit, R.id.btnSave));
        u.sure(edit::isFinishing);
        ThirdJobs.answer(u, list, editAsked, edit);
        u.sure(() -> ThirdJobs.gateway.tcpNames().containsKey(String.valueOf(row.get("id"))));

        // on the gateway: through it, and the desk's answer comes back on the gateway's TCP link
        ThirdDevConfigAtv config2 = config(u, edit(u, list, "Study desk"));
        u.tap(u.view(config2, R.id.btnConnect));
        u.sure(() -> ((CardView) u.view(config2, R.id.cvState)).getCardBackgroundColor().getDefaultColor() == android.graphics.Color.GREEN);
        u.tapRow(u.view(config2, R.id.rvCommand), "下降/右移", -1);
        u.sure(() -> desk.height() == 300);
        TextView msg = u.view(config2, R.id.tvMsg);
        u.sure(() -> msg.getText().toString().replace(" ", "").equals("F2F20103012C0F407E"));
    }

    private static Intent editAsked;

    /** The life list in edit mode: the device's row opens its edit screen. */
    static AddThirdDevAtv edit(SmartUser u, LifeDevListAct list, String name) {
        u.tap(u.view(list, R.id.tvMenu));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.rvData), "编辑", -1);
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.tapRow(rows, name, R.id.llDevName);
        editAsked = ThirdJobs.asked(list);
        AddThirdDevAtv edit = u.next(AddThirdDevAtv.class, 10000);
        u.sure(() -> ((TextView) u.view(edit, R.id.edtDeviceName)).getText().toString().equals(name));
        return edit;
    }

    static ThirdDevConfigAtv config(SmartUser u, AddThirdDevAtv add) {
        u.tap(u.view(add, R.id.tvConfig));
        return u.next(ThirdDevConfigAtv.class, 10000);
    }
}
