/*
 * Settings screen for a low-power sensor. A caller hands the sensor record over through
 * TemporaryDataUtils and starts the activity, which reads the record back in initLayoutAfter.
 * Every onResume re-registers the mesh callback, and it also asks the presenter to wake the sensor
 * when a record was found. onDestroy always asks the presenter to discard the sensor. The back
 * key, the toolbar back view and the save menu all route through showHintSave.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.ILowPowerSensorSetting;
import com.calbenor.ble.mghome.mvp.presenter.atv.LowPowerSensorSettingPresenter;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;

/**
 * Function: 低功耗感应器设置
 */
public class LowPowerSensorSettingAtv extends BaseBleActivity<ILowPowerSensorSetting,LowPowerSensorSettingPresenter> implements ILowPowerSensorSetting
{
    /**
     * Filled by LowPowerSensorSettingAtv_ViewBinding and cleared by its unbind; package-visible so
     * that binding can assign them.
     */
    ImageView ivHelp;
    RecyclerView mRecycler;
    SeekBar sbDie;
    SeekBar sbInterval;
    TextView tvBack;
    TextView tvDie;
    TextView tvInterval;
    TextView tvMenu;
    TextView tvName;
    TextView tvTitle;
    /*==================================其他============================================*/
    private MyBleBean sensorBean;

    /**
     * The bean travels through the shared TemporaryDataUtils holder rather than the Intent, so the
     * holder is filled before startActivity.
     */
    public static void openLowPowerSensorSettingAtv(Context context, MyBleBean bean)
    {
        TemporaryDataUtils.getInstance().onSaveTemporaryBean(bean);
        Intent intent = new Intent(context, LowPowerSensorSettingAtv.class);
        context.startActivity(intent);
    }

    @Override protected LowPowerSensorSettingPresenter initPresenter()
    {
        return new LowPowerSensorSettingPresenter();
    }

    @Override protected int setLayoutId()
    {
        return R.layout.atv_lowpower_sensor_setting;
    }

    @Override protected void initLayoutAfter(Bundle savedInstanceState)
    {
        // Both toolbar views open the same dialog with different messages, so leaving and saving
        // share one path.
        ClickUtils.applyGlobalDebouncing(tvBack, view -> showHintSave("退出前是否要保存当前设置?"));
        ClickUtils.applyGlobalDebouncing(tvMenu, view -> showHintSave("确认保存当前设置?"));
        tvMenu.setText("保存");
        tvTitle.setText("感应器设置");
        // Null when nothing was saved before launch; then a dialog whose single button finishes
        // this activity is shown, and onResume skips the wake request.
        sensorBean = TemporaryDataUtils.getInstance().getTemporaryBean();
        if (sensorBean == null)
        {
            new BaseHintDialog(this).setMessage("传感器数据异常，请退出重试")
                                    .setPositiveButton("好的",
                                                       (dialog, which) -> ActivityUtils.finishActivity(
                                                               LowPowerSensorSettingAtv.this)).show();
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Runs on every resume even when sensorBean is null; only the wake request depends on the
        // record.
        registerMeshCallBack();
        if (sensorBean != null)
        {
            mPresenter.wakeSensor();
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Called regardless of whether sensorBean was found, after the base class's onDestroy.
        mPresenter.discardSensor();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed by returning true, so it does not finish the activity directly;
        // leaving happens through the dialog's negative button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showHintSave("退出前是否要保存当前设置?");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showHintSave(String message)
    {
        // The negative button finishes this activity through ActivityUtils.finishActivity with the
        // true flag; dismissing the dialog any other way leaves the screen open.
        new BaseHintDialog(this).setMessage(message).setPositiveButton("保存", (dialog, which) -> {})
                                .setNegativeButton("不保存退出", (dialog, which) -> ActivityUtils.finishActivity(this,
                                                                                                              true))
                                .show();
    }
}
