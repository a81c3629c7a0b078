/*
 * Edits one panel's settings: normal level, motion level and motion duration through three
 * sliders, plus a per-key screen for each of eight keys. The device id arrives as the "devId"
 * extra and getDevId exposes it; loadBle stores the MyBleBean the rest of the screen uses.
 * Vendor-data replies fill paneData (first byte 11) and the switch list (first byte 2). The
 * sliders send nothing until paneData exists, and slider moves reach the presenter as
 * changeLightness or changeTime calls.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelDataBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.SwitchConfigBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IPanelSetting;
import com.calbenor.ble.mghome.mvp.presenter.atv.PanelSettingPresenter;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import butterknife.BindView;
import butterknife.OnClick;

public class PanelSettingAtv extends BaseBleActivity<IPanelSetting, PanelSettingPresenter> implements IPanelSetting {
    @BindView(R.id.tvNormal)
    TextView tvNormal;
    @BindView(R.id.sbNormal)
    SeekBar sbNormal;
    @BindView(R.id.tvNPercent)
    TextView tvNPercent;
    @BindView(R.id.tvMovement)
    TextView tvMovement;
    @BindView(R.id.sbMovement)
    SeekBar sbMovement;
    @BindView(R.id.tvMPercent)
    TextView tvMPercent;
    @BindView(R.id.tvMovementTime)
    TextView tvMovementTime;
    @BindView(R.id.sbMovementTime)
    SeekBar sbMovementTime;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvSw1)
    TextView tvSw1;
    @BindView(R.id.tvSw2)
    TextView tvSw2;
    @BindView(R.id.tvSw3)
    TextView tvSw3;
    @BindView(R.id.tvSw4)
    TextView tvSw4;
    @BindView(R.id.tvSw5)
    TextView tvSw5;
    @BindView(R.id.tvSw6)
    TextView tvSw6;
    @BindView(R.id.tvSw7)
    TextView tvSw7;
    @BindView(R.id.tvSw8)
    TextView tvSw8;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Switch configs decoded from command-2 replies, in the order received; addSwitch creates the
     * list on first use.
     */
    private List<SwitchConfigBean> listSwitch;
    private String devId;
    private MyBleBean myBle;
    /**
     * Normal level saved at the start of a motion-slider drag; -1 means no drag is in progress.
     */
    private int normalPercent = -1;
    /**
     * Null until the first command-11 reply; every slider callback returns early while it is null.
     */
    private PanelDataBean paneData;
    private Map<String, PanelSwitchBean> swMap;

    /**
     * Starts this screen for one panel. The id goes in under the "devId" key, which
     * initLayoutAfter reads back.
     */
    public static void openPanelSettingAtv(Context context, String devId) {
        Intent i = new Intent(context, PanelSettingAtv.class);
        i.putExtra("devId", devId);
        context.startActivity(i);
    }


    @Override
    protected PanelSettingPresenter initPresenter() {
        return new PanelSettingPresenter();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_panel_setting;
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
        devId = getIntent().getStringExtra("devId");

        sbNormal.setOnSeekBarChangeListener(seekListener);
        sbMovement.setOnSeekBarChangeListener(seekListener);
        sbMovementTime.setOnSeekBarChangeListener(seekListener);
        mPresenter.getBleBean();
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerMeshCallBack();
        // Panel data is requested only after loadBle has set myBle; while it is null this step is
        // skipped.
        if (myBle != null) {
            mPresenter.loadPanelData(myBle);
        }
    }


    @OnClick({R.id.tvSw1, R.id.tvSw2, R.id.tvSw3, R.id.tvSw4, R.id.tvSw5,
            R.id.tvSw6, R.id.tvSw7, R.id.tvSw8})
    void onClickSw(View v) {
        // Each key maps to a zero-based index, tvSw1 to 0 through tvSw8 to 7, and is passed with
        // the panel id. myBle must already be set.
        VibrateUtils.vibrate(100);
        switch (v.getId()) {
            case R.id.tvSw1:
                SwitchSettingAtv.openSwitchSettingAtv(this, 0, myBle.getId());
                break;
            case R.id.tvSw2:
                SwitchSettingAtv.openSwitchSettingAtv(this, 1, myBle.getId());
                break;
            case R.id.tvSw3:
                SwitchSettingAtv.openSwitchSettingAtv(this, 2, myBle.getId());
                break;
            case R.id.tvSw4:
                SwitchSettingAtv.openSwitchSettingAtv(this, 3, myBle.getId());
                break;
            case R.id.tvSw5:
                SwitchSettingAtv.openSwitchSettingAtv(this, 4, myBle.getId());
                break;
            case R.id.tvSw6:
                SwitchSettingAtv.openSwitchSettingAtv(this, 5, myBle.getId());
                break;
            case R.id.tvSw7:
                SwitchSettingAtv.openSwitchSettingAtv(this, 6, myBle.getId());
                break;
            case R.id.tvSw8:
                SwitchSettingAtv.openSwitchSettingAtv(this, 7, myBle.getId());
                break;
        }
    }


    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress in initData also fires this listener, with fromUser false. This check
            // keeps those loaded values from being sent back to the panel.
            if (!fromUser) {
                return;
            }
            if (paneData == null) {
                return;
            }
            switch (seekBar.getId()) {
                case R.id.sbNormal://常规模式
                    // The normal slider sends its new level paired with the stored motion level.
                    mPresenter.changeLightness(progress, paneData.getMotionPercent());
                    tvNPercent.setText(String.format("%s%%", progress));
                    break;
                case R.id.sbMovement://移动模式

                    // While dragging, both levels are set to the motion value as a live preview.
                    // onStopTrackingTouch restores normal and keeps this motion level.
                    paneData.setMotionPercent(progress);
                    mPresenter.changeLightness(progress, progress);
                    tvMPercent.setText(String.format("%s%%", progress));
                    break;
                case R.id.sbMovementTime://移动时间

                    // The motion-time slider sends its raw progress, which tvTime shows as
                    // seconds.
                    mPresenter.changeTime(progress);

                    tvTime.setText(String.format("%s秒", progress));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (paneData == null) {
                return;
            }
            if (seekBar.getId() == R.id.sbMovement) {
                // Captured only when not already saved, so the value from before the drag survives
                // the preview calls that set both levels to the motion value.
                if (normalPercent == -1) normalPercent = paneData.getNormalPercent();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (paneData == null) {
                return;
            }
            if (seekBar.getId() == R.id.sbMovement) {
                // Sends the saved normal level with the final motion level, then resets the
                // sentinel for the next drag.
                mPresenter.changeLightness(normalPercent, paneData.getMotionPercent());
                normalPercent = -1;
            }
        }
    };

    /**
     * Fills the title and sliders from myBle and paneData. It runs when the first command-11 reply
     * creates paneData.
     */
    private void initData() {
        tvTitle.setText(myBle.getDevice().deviceName);
        if (paneData == null) {
            return;
        }
        sbNormal.setProgress(paneData.getNormalPercent());
        sbMovement.setProgress(paneData.getMotionPercent());
        sbMovementTime.setProgress(paneData.getMotionDuration());
        tvNPercent.setText(String.format("%s%%", paneData.getNormalPercent()));
        tvMPercent.setText(String.format("%s%%", paneData.getMotionPercent()));
        tvTime.setText(String.format("%s秒", paneData.getMotionDuration()));
    }

    /**
     * Appends to the list, creating it on first use; duplicates are not checked.
     */
    public void addSwitch(SwitchConfigBean bean) {
        if (listSwitch == null) {
            listSwitch = new ArrayList<>();
        }
        listSwitch.add(bean);
    }

    @Override
    public String getDevId() {
        return this.devId;
    }

    @Override
    public void loadBle(MyBleBean ble) {
        this.myBle = ble;
    }

    @Override
    public MyBleBean getBleBean() {
        return this.myBle;
    }

    @Override
    public void clearSwitchInfo() {
        // Empties the list but keeps it, so later addSwitch calls reuse the same object.
        if (listSwitch != null) {
            listSwitch.clear();
        }
    }

    @Override
    public void initSwitchName(Map<String, PanelSwitchBean> swMap) {
        this.swMap = swMap;
        // The map is stored even when null or empty; in that case the labels keep their current
        // text.
        if (this.swMap == null || this.swMap.size() <= 0) {
            return;
        }
        Set<Map.Entry<String, PanelSwitchBean>> entries = swMap.entrySet();
        for (Map.Entry<String, PanelSwitchBean> entry : entries) {
            PanelSwitchBean bean = entry.getValue();
            int index = bean.getSwNumber();
            // swNumber 0–7 picks tvSw1–tvSw8 and other numbers are ignored. A later entry with the
            // same number overwrites the earlier label.
            switch (index) {
                case 0:
                    tvSw1.setText(bean.getSwName());
                    break;
                case 1:
                    tvSw2.setText(bean.getSwName());
                    break;
                case 2:
                    tvSw3.setText(bean.getSwName());
                    break;
                case 3:
                    tvSw4.setText(bean.getSwName());
                    break;
                case 4:
                    tvSw5.setText(bean.getSwName());
                    break;
                case 5:
                    tvSw6.setText(bean.getSwName());
                    break;
                case 6:
                    tvSw7.setText(bean.getSwName());
                    break;
                case 7:
                    tvSw8.setText(bean.getSwName());
                    break;
            }
        }
    }

    @Override
    public void onVendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data) {
        super.onVendorDataReceived(srcType, addr, opcode, data);
        // Decodes replies with opcode -32763. data[0] selects the layout: 11 for levels, 2 for
        // switch records.
        if (opcode == -32763) {
            byte command_type = data[0];
            int index = 1;
            // Bytes 1–8 are four 16-bit values read as unsigned. The two levels are turned into UI
            // percentages by Util.plLevel2Percent; the key and motion times are kept raw.
            if (11 == command_type) {
                int normalPercent = Util.byte2short(data, 1) & 0xFFFF;
                int motionPercent = Util.byte2short(data, 3) & 0xFFFF;
                int keyTime = Util.byte2short(data, 5) & 0xFFFF;
                int motionTime = Util.byte2short(data, 7) & 0xFFFF;
                // This index is used only inside this branch. The command-2 branch runs only when
                // data[0] is 2, so there index still starts at 1.
                index = 7;
                //转换为百分比
                int uiNormal = Util.plLevel2Percent(normalPercent);
                int uiMotion = Util.plLevel2Percent(motionPercent);

                // The first reply creates paneData and fills the views on the main thread. Later
                // replies only update the bean, so the sliders keep showing the earlier values.
                if (paneData == null) {
                    paneData = new PanelDataBean();
                    paneData.setKeyLevel(keyTime);
                    paneData.setNormalPercent(uiNormal);
                    paneData.setMotionPercent(uiMotion);
                    paneData.setMotionDuration(motionTime);
                    runOnUiThread(this::initData);
                } else {
                    paneData.setKeyLevel(keyTime);
                    paneData.setNormalPercent(uiNormal);
                    paneData.setMotionPercent(uiMotion);
                    paneData.setMotionDuration(motionTime);
                }
            }

            //读取开关信息回复
            if (2 == command_type) {
                // data[1] is read as a version byte and not used further; records start at
                // data[2].
                int cmdVer = data[index];
                index ++;
                int remain = (data.length - index);
                // Each record is 16 bytes: 1 function, 1 ack, 1 type, 7 parameters, 2 scene id and
                // 4 light. A 34-byte reply gives remain 32 and two switches; a remainder that is
                // not a multiple of 16 skips the whole reply.
                if (remain % 16 == 0) {
                    int swCount = remain / 16;
                    int swFun;
                    int swAck;
                    int swType;
                    // One buffer is reused for every record; each iteration overwrites all seven
                    // bytes before use.
                    byte[] swParm = new byte[7];
                    short swSceneId;
                    int swLight;
                    for (int i = 0; i < swCount; i++) {
                        swFun = data[index];                index++; //1
                        swAck = data[index];                index++; //1
                        swType = data[index];               index++; //1

                        System.arraycopy(data, index, swParm, 0, 7);
                        index = index + 7;

                        swSceneId = Util.byte2short(data, index);   index = index + 2; //2
                        // swLight is read to move index past its four bytes but is not stored.
                        swLight = Util.byte2int(data, index);       index = index + 4; //4
                        // Records are sorted into four SwitchConfigBean kinds: type 0 with all
                        // seven parameter bytes zero, type 0 otherwise, function 6, and everything
                        // else. The record's position i becomes the switch index.
                        if ((swType == 0) && Util.byte2HexStr(swParm).equals("00000000000000")) {
                            SwitchConfigBean bean = new SwitchConfigBean(0);
                            bean.setSwIndex(i);
                            addSwitch(bean);
                        } else if (swType == 0) {
                            SwitchConfigBean bean = new SwitchConfigBean(1);
                            bean.setSwIndex(i);
                            bean.setAck(1 == swAck);
                            // The unit is the position of the lowest set bit of parameter byte 6:
                            // 0x04 gives 2, and a zero byte gives 32.
                            int unitId = Integer.numberOfTrailingZeros(swParm[6] & 0xFF);
                            // Parameter bytes 0–5 become the device MAC string via
                            // MeshUtils.byte2HexStrInv.
                            String mac = MeshUtils.byte2HexStrInv(swParm, 0, 6);
                            bean.setDevMac(mac);
                            bean.setUnitIndex(unitId);
                            bean.setSwFun((byte) swFun);
                            bean.setSwType((byte) swType);
                            addSwitch(bean);
                        } else if (swFun == 6) {
                            SwitchConfigBean bean = new SwitchConfigBean(3);
                            bean.setSwSceneId(swSceneId);
                            bean.setSwIndex(i);
                            bean.setAck(1 == swAck);
                            addSwitch(bean);
                        } else {
                            SwitchConfigBean bean = new SwitchConfigBean(2);
                            bean.setAck(1 == swAck);
                            bean.setSwIndex(i);
                            // The room id is read as a short from parameter bytes 1–2.
                            bean.setRoomId(Util.byte2short(swParm, 1));
                            addSwitch(bean);
                        }

                    }
                }
            }
        }
    }


}
