/*
 * Shows the system management menu. A single click handler sends each menu row to its own screen
 * or web page. The handler also counts rapid taps on the toolbar to open another settings screen.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.mvp.ivew.atv.IEditMain;
import com.calbenor.ble.mghome.mvp.presenter.atv.EditMainPresenter;
import com.calbenor.ble.mghome.ui.atv.MeshManagerAtv;
import com.calbenor.ble.mghome.ui.atv.WebAtv;

import butterknife.BindView;
import butterknife.OnClick;

public class EditMainAtv extends BaseBleActivity<IEditMain, EditMainPresenter> implements IEditMain {

    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected EditMainPresenter initPresenter() {
        return new EditMainPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_edit_main;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("系统管理");
        // The back button gets a global debounce, so taps in quick succession are ignored.
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
    }

    /**
     * Tap-counter state for the toolbar. clickTime holds the time of the last counted tap in
     * milliseconds, and clickCount holds how many taps in a row were each within 300 ms of the one
     * before.
     */
    private long clickTime = 0;
    private int clickCount = 0;

    /**
     * Wired up by the binding class, which wraps every listed id in a debouncing listener before
     * calling this method.
     */
    @OnClick({R.id.itemFloorRoom, R.id.itemDev, R.id.itemGroup,
            R.id.itemScene, R.id.itemPanel, R.id.itemAuto,
            R.id.itemNet,
            R.id.mToolbar,
            R.id.tvUser, R.id.tvPrivacy, R.id.tvFeedback})
    void onClickItem(View view) {
        switch (view.getId()) {
            case R.id.itemFloorRoom:
                ActivityUtils.startActivity(FloorAtv.class);
                break;
            case R.id.itemDev:
                ActivityUtils.startActivity(BleMainAtv.class);
                break;
            case R.id.itemGroup:
                ActivityUtils.startActivity(BleBindListAtv.class);
                break;
            case R.id.itemScene:
                ActivityUtils.startActivity(SceneListAtv.class);
                break;
            case R.id.itemPanel:
                ActivityUtils.startActivity(PanelListAtv.class);
                break;
            case R.id.itemAuto:

                break;
            case R.id.itemNet:
                ActivityUtils.startActivity(MeshManagerAtv.class);
                break;
            case R.id.mToolbar:
                // five quick taps on the toolbar open the hidden settings
                long now = System.currentTimeMillis();
                // A gap of more than 300 ms resets the count and moves clickTime to now. The check
                // below then sees a gap of 0 and counts this tap as 1. Taps at 0, 200, 400, 600
                // and 800 ms give counts 1 to 5.
                if (now - clickTime > 300) {
                    clickCount = 0;
                    clickTime = now;
                }
                if (now - clickTime <= 300) {
                    ++clickCount;
                    clickTime = now;
                }
                // The screen opens only when the count equals exactly 5. A sixth quick tap makes 6
                // and does not open it again; the count restarts only after a gap of more than 300
                // ms.
                if (clickCount == 5) {
                    ActivityUtils.startActivity(OtherSettingAtv.class);
                }
                break;
            case R.id.tvUser:
                // WebAtv picks the page from the number: PAGE_USER_AGREEMENT here,
                // PAGE_PRIVACY_POLICY for the privacy item.
                WebAtv.openWebAtv(this, WebAtv.PAGE_USER_AGREEMENT);
                break;
            case R.id.tvPrivacy:
                WebAtv.openWebAtv(this, WebAtv.PAGE_PRIVACY_POLICY);
                break;
            case R.id.tvFeedback:
                ActivityUtils.startActivity(FeedbackAtv.class);
                break;
        }
    }
}
