/*
 * Configures what one key of a mesh switch panel does. The key index and panel id come in as
 * intent extras, the presenter loads the panel and a list of possible targets, and the user taps a
 * room, device or scene to assign. The activity holds the view state: the target type, the last
 * tapped room, device or scene, and the function code. The presenter reads that state back through
 * the ISwitchSetting getters when it saves. After a save, the screen closes once a vendor message
 * from the mesh reports a configuration entry at this key's index.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.K7SwitchTargetBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SwitchConfigBean;
import com.calbenor.ble.mghome.entity.SwitchFunctionBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISwitchSetting;
import com.calbenor.ble.mghome.mvp.presenter.atv.SwitchSettingPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SwitchFunctionTargetAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.dialog.BaseHintDialog;
import com.calbenor.ble.mghome.ui.dialog.ChooseFunctionDialog;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.ui.dialog.InputSceneIdDialog;
import com.calbenor.ble.mghome.ui.popup.PopSwitchType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields below are assigned by SwitchSettingAtv_ViewBinding, and the ISwitchSetting getters
 * expose this screen's state to the presenter.
 */
public class SwitchSettingAtv extends BaseBleActivity<ISwitchSetting, SwitchSettingPresenter>
        implements ISwitchSetting {

    TextView tvBack;
    TextView tvTitle;
    TextView tvMenu;
    TextView tvName;
    TextView tvSetId;
    TextView btType;
    RecyclerView mRecycler;

    private String mBleId;
    private MyBleBean ble;
    private PanelSwitchBean swBean;
    private int swIndex;   //开关着的索引

    private SwitchFunctionTargetAdapter contentAdapter;
    private List<MultiItemEntity> listData = new ArrayList<>();
    private PopSwitchType popSwitchType;
    /**
     * Changed only through the changeType popup. It selects which save call showFuncDialog makes
     * and is passed to the adapter on every list rebuild.
     */
    private int btnType = PopSwitchType.TYPE_DEVICE;
    /**
     * -1 for device and room targets, 6 for scene mode. The value 6 matches the swFun value that
     * onVendorDataReceived treats as a scene entry.
     */
    private int functionCode = -1;
    /**
     * The three click fields keep the last tapped item of each kind. Switching type or cancelling
     * a dialog does not clear them.
     */
    private RoomBean clickRoom;
    private MyBleBean clickBle;
    private SceneBean clickScene;
    private ChooseFunctionDialog funcDialog;
    private InputNameDialog nameDialog;
    private BaseHintDialog hintDialog;

    /**
     * Both extras are required. swIndex is read back with default -1, which initLayoutAfter treats
     * as missing.
     */
    public static void openSwitchSettingAtv(Context context, int swIndex, String bleId) {
        Intent intent = new Intent(context, SwitchSettingAtv.class);
        intent.putExtra("swIndex", swIndex);
        intent.putExtra("mBleId", bleId);
        context.startActivity(intent);
    }

    @Override
    protected SwitchSettingPresenter initPresenter() {
        return new SwitchSettingPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvTitle.setText("按键设置");
        ClickUtils.applyGlobalDebouncing(tvBack, this::onClickToolbarCallBack);
        // The save menu is hidden but still wired, so nothing reaches onSaveSwConfig unless it is
        // made visible.
        tvMenu.setVisibility(View.INVISIBLE);
        ClickUtils.applyGlobalDebouncing(tvMenu, view -> mPresenter.onSaveSwConfig());

        swIndex = getIntent().getIntExtra("swIndex", -1);
        // With a missing index, the dialog's dismiss finishes the activity, and the early return
        // keeps the presenter from loading data for an invalid key.
        if (swIndex == -1) {
            BaseHintDialog dialog = new BaseHintDialog(this)
                    .setMessage("数据异常，请退出重试")
                    .setPositiveButton("知道了", null);
            dialog.setOnDismissListener(dialog1 -> ActivityUtils.finishActivity(SwitchSettingAtv.this));
            dialog.show();
            return;
        }
        mBleId = getIntent().getStringExtra("mBleId");
        mPresenter.initData();
        mPresenter.getRecyclerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMeshCallBack();
    }

    /**
     * The adapter is built once, with an empty view whose tap reloads the list. Later calls only
     * pass the new data and current btnType to refreshData.
     */
    private void initRecycler() {
        if (contentAdapter == null) {
            contentAdapter = new SwitchFunctionTargetAdapter(listData, btnType);
            EmptyView emptyView = new EmptyView(this);
            emptyView.setHint("点击刷新");
            ClickUtils.applyGlobalDebouncing(emptyView,view ->
                    mPresenter.getRecyclerData());
            contentAdapter.setOnItemChildClickListener(clickListener);
            contentAdapter.setEmptyView(emptyView);
            mRecycler.setAdapter(contentAdapter);
        } else {
            contentAdapter.refreshData(listData, btnType);
        }
        // Expanding position 0 opens the first group after each load. An empty list is skipped.
        if (listData.size() > 0) {
            contentAdapter.expand(0);
        }
    }

    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.tvName:
                openChangeName();
                break;
            case R.id.btType:
                changeType();
                break;
            // A scene id typed by hand goes through the same onSaveScene path as choosing a scene
            // from the list.
            case R.id.tvSetId:
                InputSceneIdDialog idDialog =  new InputSceneIdDialog(this);
                idDialog.show();
                idDialog.setListener(inputId->{
                    mPresenter.onSaveScene(inputId);
                });
                break;
        }
    }


    /**
     * The checkbox id decides how the item is cast: mSCheckBox is a room group, mTCheckBox a
     * device entry, mSceneCheckBox a scene entry. The item's key goes to setClickId, and each
     * dialog's cancel path resets it to an empty string.
     */
    private BaseQuickAdapter.OnItemChildClickListener clickListener = (adapter, view, position) -> {
        VibrateUtils.vibrate(100);
        MultiItemEntity multiItemEntity = contentAdapter.getItem(position);
        if (multiItemEntity == null) return;
        String sId = contentAdapter.getBeanKey(multiItemEntity);
        switch (view.getId()) {
            case R.id.mSCheckBox:
                BleGroupSBean groupSBean = (BleGroupSBean) multiItemEntity;
                clickRoom = groupSBean.getRoom();
                showFuncDialog("房间:" + clickRoom.getRoomName());
                contentAdapter.setClickId(sId);
                break;
            case R.id.mTCheckBox:
                BleGroupTBean groupTBean = (BleGroupTBean) multiItemEntity;
                clickBle = groupTBean.getmBle();
                showFuncDialog("设备:" + MGDeviceUtils.getMyBleName(clickBle));
                contentAdapter.setClickId(sId);
                break;
            case R.id.mSceneCheckBox:
                BleGroupTBean sceneItem = (BleGroupTBean) multiItemEntity;
                clickScene = sceneItem.getmScene();
                showSureScene(clickScene.getSceneName());
                contentAdapter.setClickId(sId);
        }
    };

    /**
     * The dialog is created once. Its confirm routes on btnType at the time of the click: device
     * type goes to onSaveDev, group type to onSaveGroup, and any other type does nothing.
     */
    private void showFuncDialog(String info) {
        if (funcDialog == null) {
            funcDialog = new ChooseFunctionDialog(this);
            funcDialog.setListener(new ChooseFunctionDialog.OnChooseFuncBack() {
                @Override
                public void onClickCancel() {
                    contentAdapter.setClickId("");
                }

                @Override
                public void onClickSure(SwitchFunctionBean functionBean) {
                    if (btnType == PopSwitchType.TYPE_DEVICE) {
                        mPresenter.onSaveDev(functionBean);
                    } else if (btnType == PopSwitchType.TYPE_GROUP) {
                        mPresenter.onSaveGroup(functionBean);
                    }
                }
            });
        }
        // showFunc runs only when the dialog is not already open, but the info text is replaced on
        // every tap.
        if (!funcDialog.isShowing()) {
            funcDialog.showFunc(btnType,clickBle);
        }
        funcDialog.setTvInfo(info);
    }

    /**
     * The positive button reads clickScene when it is pressed, not when the dialog is created, so
     * it saves the most recently tapped scene.
     */
    private void showSureScene(String sceneName) {

        if (hintDialog == null) {
            hintDialog = new BaseHintDialog(this)
                    .setPositiveButton("确定", (dialog, which) -> {
                        mPresenter.onSaveScene(clickScene.getMeshSceneId());
                    }).setNegativeButton("返回", (dialog, which) -> {
                        contentAdapter.setClickId("");
                    });
        }
        if (!hintDialog.isShowing()) {
            hintDialog.show();
        }
        hintDialog.setNegativeButtonVisibility(View.VISIBLE);
        hintDialog.setMessage("确定按键执行场景: " + sceneName + " ?");
    }

    private void openChangeName() {
        if (nameDialog == null) {
            nameDialog = new InputNameDialog(this);
            nameDialog.setCallBack(newName -> {
                mPresenter.updateSwitchName(newName);
            });
        }

        if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
        nameDialog.setTitleOrHide("按键名称修改", "请输入按键名称");
        // The old name is prefilled only after initSwName has received a non-null bean.
        if (swBean!=null) {
            nameDialog.setOldName(swBean.getSwName());
        }

    }

    /**
     * Picking a type resets functionCode and reloads the list. loadRecyclerSuccess then rebuilds
     * the adapter with the new btnType.
     */
    private void changeType() {
        if (popSwitchType == null) {
            popSwitchType = new PopSwitchType(this);
            popSwitchType.setListener(type -> {
                btnType = type;
                switch (type) {
                    case PopSwitchType.TYPE_DEVICE:
                        btType.setText("设备");
                        functionCode = -1;
                        break;
                    case PopSwitchType.TYPE_GROUP:
                        btType.setText("房间");
                        functionCode = -1;
                        break;
                    case PopSwitchType.TYPE_SCENE:
                        btType.setText("场景模式");
                        functionCode = 6;
                }
                mPresenter.getRecyclerData();
            });
        }
        if (!popSwitchType.isShowing()) {
            popSwitchType.showAsDropDown(btType);
        }
    }


    @Override
    public int getSwIndex() {
        return swIndex;
    }

    @Override
    public int getBtnType() {
        return btnType;
    }

    @Override
    public String getMyBleId() {
        return mBleId;
    }

    /**
     * Needs a prior tap. With TYPE_DEVICE, clickBle must be set; with any other type, clickRoom
     * must be set.
     */
    @Override
    public int getGroupId() {
        if (btnType == PopSwitchType.TYPE_DEVICE) {
            return clickBle.getBindDev().getGroupId();
        }
        return clickRoom.getRoomId();
    }

    @Override
    public void initSwName(PanelSwitchBean swBean) {
  // With no bean, the 1-based key number is shown (swIndex 0 shows "1"), and any earlier swBean is
  // kept.
  if (swBean != null) {
      this.swBean = swBean;
      tvName.setText(swBean.getSwName());
  } else {
      tvName.setText(String.valueOf(getSwIndex() + 1));
  }
    }

    @Override
    public void initMyBle(MyBleBean myBle) {
        this.ble = myBle;
    }

    @Override
    public PanelSwitchBean getPanelSwitchBean() {
        return swBean;
    }

    @Override
    public MyBleBean getK7Panel() {
        return ble;
    }

    @Override
    public void loadMenuSuccess(List<MineMenuBean> menuBeans) {

    }

    @Override
    public void loadContentSuccess(List<K7SwitchTargetBean> groups) {

    }

    @Override
    public void loadRecyclerSuccess(List<MultiItemEntity> items) {
        // The adapter holds this same list instance, so its contents are replaced in place rather
        // than swapping the reference.
        listData.clear();
        listData.addAll(items);
        initRecycler();
    }

    @Override
    public RoomBean getSelRoom() {
        return clickRoom;   //按下要控制的房间
    }

    @Override
    public int getFunctionCode() {
        return functionCode;
    }

    @Override
    public MyBleBean getSelBle() {
        return clickBle;
    }

    @Override
    public SceneBean getSelScene() {
        return clickScene;
    }

    @Override
    public void onVendorDataReceived(byte src, byte[] dst, short vendorOpCode, byte[] params) {
        super.onVendorDataReceived(src, dst, vendorOpCode, params);
        // Only this opcode value, compared as a signed short, is handled, and only when the first
        // parameter byte is 2.
        if (vendorOpCode == -32763) {
            if (2 == params[0]) {
                byte index = params[1];
                int temNum = params.length - 2;
                // The bytes after the two header bytes must form whole 16-byte entries, otherwise
                // the message is ignored. For example, a length of 34 leaves 32 bytes: 2 entries,
                // the second starting at offset 18.
                if (temNum % 16 != 0) return;
                int num = temNum / 16;
                int i = 2, k;
                // The target buffer is reused and fully overwritten by the arraycopy for each
                // entry.
                byte[] tar = new byte[7];
                // each 16-byte entry: function, ack, type, 7-byte target, 2-byte scene id, 4-byte value
                for (int j = 0; j < num; j++) {
                    byte swFun = params[i++];
                    byte ack = params[i++];
                    byte swType = params[i++];
                    System.arraycopy(params, i, tar, 0, tar.length);
                    i += tar.length;
                    // k reads the 2-byte scene id and the 4-byte value, then i moves past them: 3
                    // + 7 + 2 + 4 = 16 bytes per entry.
                    k = i;
                    short sceneId = Util.byte2short(params,k);
                    k += 2;
                    int delay = Util.byte2int(params,k);
                    k += 4;
                    i = k;
                    // Type 0 with all seven target bytes zero builds config kind 0, an entry with
                    // no target.
                    if (swType == 0x00 && Util.byte2HexStr(tar).equals("00000000000000")) {
                        SwitchConfigBean configBean = new SwitchConfigBean(0);
                        // An entry's position j in the message is taken as its key index.
                        configBean.setSwIndex(j);
                        checkSetting(configBean);
                    } else if (swType == 0x00) { //添加的是设备
                        SwitchConfigBean configBean = new SwitchConfigBean(1);
                        configBean.setSwIndex(j);
                        configBean.setAck(ack == 0x01);
                        // The MAC is taken from the first six target bytes, reversed. The seventh
                        // byte is a bitmask whose lowest set bit gives the unit: 0x04 yields 2.
                        configBean.setDevMac(MeshUtils.byte2HexStrInv(tar, 0, 6));
                        configBean.setSwFun(swFun);
                        configBean.setSwType(swType);
                        configBean.setUnitIndex(Integer.numberOfTrailingZeros(tar[6] & 0xFF));
                        checkSetting(configBean);
                    } else {
                        // A non-zero type is a scene (kind 3) when swFun is 6, otherwise a room
                        // (kind 2) whose id comes from target bytes 1 and 2.
                        if (swFun == 6) {
                            SwitchConfigBean configBean = new SwitchConfigBean(3);
                            configBean.setSwSceneId(sceneId);
                            configBean.setSwIndex(j);
                            configBean.setAck(ack == 0x01);
                            checkSetting(configBean);

                        } else {
                            SwitchConfigBean configBean = new SwitchConfigBean(2);
                            configBean.setSwIndex(j);
                            configBean.setAck(ack == 0x01);
                            configBean.setRoomId(Util.byte2short(tar, 1));
                            checkSetting(configBean);
                        }

                    }
                }
            }
        }
    }

    /**
     * Every parsed entry passes through here, but only the one whose index equals this screen's
     * swIndex shows the toast and finishes. Both run on the UI thread.
     */
    private void checkSetting(SwitchConfigBean config) {
           runOnUiThread(() -> {
               if (getSwIndex() == config.getSwIndex()) {
            // saveSuccess
                   showToast("设置成功");
                   ActivityUtils.finishActivity(SwitchSettingAtv.this, true);
          }
           });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.atv_switch_setting;
    }
}
