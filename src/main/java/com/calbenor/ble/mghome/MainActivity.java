/*
 * Shows a test screen with a light button, a vertical seek bar and a curtain button, and logs
 * every change they report. onCreate binds the views through ButterKnife, styles the status bar,
 * then attaches listeners and sets starting values. The two search handlers dump teacher records
 * from the database helper to the log as JSON.
 */
package com.calbenor.ble.mghome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.calbenor.ble.mghome.model.db.daoutils.TeacherDaoUtils;
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn;
import com.calbenor.ble.mghome.ui.custom.LightBtn;
import com.calbenor.ble.mghome.ui.custom.VerticalSeekBar;

public class MainActivity extends AppCompatActivity {

    /**
     * Database helper shared by the search handlers; created together with the activity.
     */
    TeacherDaoUtils utils = new TeacherDaoUtils();

    Button btnAdd;

    LightBtn mLightBtn;

    VerticalSeekBar vSeekBar;

    CurtainVerBtn mCurtainBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the views exist; it fills the view fields above, which
        // stay null until then.
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.colorPrimary)
                .init();

        mLightBtn.setBtnListener(lightBtnListener);
        mLightBtn.setLightness(30);
        mLightBtn.setTemperature(80);

        vSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is logged inverted, so a progress of 30 is logged as 70.
                LogUtils.e("=== >>> " + (100 - progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mCurtainBtn.setListener((percent, isLast, isUser) -> {
            // Percent is logged inverted as an opening percentage: a percent of 55 is logged as
            // 45.
            LogUtils.e("开启百分比: " + (100 - percent) + " 是否最后的数据: " + isLast + " 是否用户出发的: " + isUser);
        });

        mCurtainBtn.setPercent(55);

    }



    void onAddTea(View view) {
    }

    void onSearchAll(View view) {
        // Logs every teacher row as a single JSON string.
        LogUtils.json(GsonUtils.toJson(utils.getAllTea()));
    }

    void onSearchCardNotNullAll(View view) {
        // Same as onSearchAll, limited to rows whose card id is not null.
        LogUtils.json(GsonUtils.toJson(utils.getAllTeaCardIdNotNull()));
    }


    /**
     * Listener handed to the light button in onCreate; its callbacks only log the values they
     * receive.
     */
    private LightBtn.OnLightBtnChangerListener lightBtnListener = new LightBtn.OnLightBtnChangerListener() {
        @Override
        public void onLightBtnLightnessChanger(int lightness, boolean isLast, boolean isUser) {
            Log.e("MainATV == > ", " 亮度 === >>" + lightness);
        }

        @Override
        public void onLightBtnTemperatureChanger(int temperature, boolean isLast, boolean isUser) {
            Log.e("MainATV == > ", " 色温 === >>" + temperature);
        }

        @Override
        public int getSelBleCount() {
            return 0;
        }

        @Override
        public void onLightBtnClick() {
            Log.e("MainATV == > ", " 点击事件 === >>" );
        }
    };



}
