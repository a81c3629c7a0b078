/*
 * Drives a screen for creating a new lighting or curtain scene, or editing an existing one, for
 * mesh devices. The activity keeps the device list (sceneBleList) and the child rows built from it
 * (listChildAll, listChildShow), and the AddScenePresenter reads and fills these through the
 * IAddScene callbacks. The presenter also hands back the scene (loadSceneBean) and the room
 * choices (loadSelRoomData). A device-type switch swaps one of three lazily inflated control
 * panels. Row selection feeds that panel's displayed state, and panel gestures go to the presenter
 * for the checked devices. Saving opens a room picker, and success returns to SceneListAtv.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IAddScene;
import com.calbenor.ble.mghome.mvp.presenter.atv.AddScenePresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SceneChildAdapter;
import com.calbenor.ble.mghome.ui.custom.CurtainHorizontalBtn;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.custom.LayoutCurtainHor;
import com.calbenor.ble.mghome.ui.custom.LayoutCurtainVer;
import com.calbenor.ble.mghome.ui.custom.LayoutLight;
import com.calbenor.ble.mghome.ui.custom.LightBtn;
import com.calbenor.ble.mghome.ui.dialog.InputNameDialog;
import com.calbenor.ble.mghome.ui.dialog.SceneSelRoomDialog;
import com.calbenor.ble.mghome.ui.popup.PopSelBtnType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AddSceneAtv extends BaseBleActivity<IAddScene, AddScenePresenter> implements IAddScene {


    LinearLayout llMain;
    TextView tvName;
    RelativeLayout llBtn;
    TextView btType;
    TextView btnAdd;
    TextView btAllSel, btAllUnSel;
    RecyclerView mRecycler;
    TextView tvBack, tvMenu, tvTitle;


    /**
     * Each stub is inflated at most once, on the first switch to its type; afterwards its panel
     * field is non-null and only toggled between VISIBLE and GONE.
     */
    private ViewStub vsLight, vsCurtainHor, vsCurtainVer;
    private SceneSelRoomDialog selRoomDialog;
    private InputNameDialog nameDialog;
    private PopSelBtnType popType;

    private LayoutLight llLightBtn;
    private LayoutCurtainHor llCurtainBtnHor;
    private LayoutCurtainVer llCurtainBtnVer;


    /**
     * Created on the first initRecycler call, so it stays null until initLayoutAfter has run that
     * far.
     */
    private SceneChildAdapter childAdapter;
    private SceneBleBean clickItem;
    /**
     * Read from the "isAdd" extra; false means edit mode, where the scene id comes from the
     * "sceneId" extra instead.
     */
    private boolean isAddMode = false;

    private List<MineMenuBean> selRoomData;
    private List<SceneBleBean> listChildAll = new ArrayList<>();
    /**
     * This exact list instance is given to the adapter, so refreshShowList clears and refills it
     * in place rather than replacing it.
     */
    private List<SceneBleBean> listChildShow = new ArrayList<>();
    /**
     * Devices making up the scene; null until initSelBle is called, which the save button and the
     * row-delete handler depend on.
     */
    private List<MyBleBean> sceneBleList;
    /**
     * 选中按钮的类型：1：灯光；2：卷帘；3：开合帘
     */
    private int btnType = PopSelBtnType.BTN_LIGHT;

    /**
     * withDev true makes initLayoutAfter pre-fill the scene from every device in
     * TemporaryDataUtils, without going through device selection first.
     */
    public static void openAddSceneAtv(Context context,boolean withDev) {
        Intent intent = new Intent(context, AddSceneAtv.class);
        intent.putExtra("isAdd", true);
        intent.putExtra("withDev",withDev);
        context.startActivity(intent);
    }

    /**
     * sceneId is stored as a long extra and read back with -1 as the default when absent.
     */
    public static void updateScene(Context context, Long sceneId) {
        Intent intent = new Intent(context, AddSceneAtv.class);
        intent.putExtra("isAdd", false);
        intent.putExtra("sceneId", sceneId);
        context.startActivity(intent);
    }

    /**
     * Relies on sceneBean having been delivered through loadSceneBean, since both the callback and
     * the old-name lookup dereference it.
     */
    private void openUpdateNameDialog() {
        if (nameDialog == null) {
            nameDialog = new InputNameDialog(this);
        }
        // The callback is reassigned on every open; a confirmed name updates both the bean and the
        // label, but nothing is saved until the room dialog completes.
        nameDialog.setCallBack(name -> {
            sceneBean.setSceneName(name);
            tvName.setText(name);
        });
        if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
        if (!TextUtils.isEmpty(sceneBean.getSceneName())) {
            nameDialog.setOldName(sceneBean.getSceneName());
        }
        nameDialog.setTitleOrHide("场景名称", "请输入场景名称");
    }


    /**
     * The type listener is attached only when the popup is first built; each later pick stores
     * btnType and reruns initBtnType.
     */
    private void openPopSelType() {
        if (popType == null) {
            popType = new PopSelBtnType(this);
            popType.setListener(type -> {
                btnType = type;
                initBtnType();
            });
        }
        if (!popType.isShowing()) {
            popType.showAsDropDown(btType);
        }
    }

    /**
     * Any value other than the three listed constants leaves the panels and label untouched but
     * still clears the selection and refreshes the list.
     */
    private void initBtnType() {
        switch (btnType) {
            case PopSelBtnType.BTN_LIGHT:
                initLightBtn();
                btType.setText("灯光");
                break;
            case PopSelBtnType.BTN_CURTAIN_VER:
                initCurtainVerBtn();
                btType.setText("卷帘");
                break;
            case PopSelBtnType.BTN_CURTAIN_HOR:
                initCurtainHorBtn();
                btType.setText("开合帘");
                break;
        }
        // Selection is cleared on every type switch so rows checked under the old type cannot
        // drive the new panel.
        if (childAdapter != null) {
            childAdapter.clearSel();
        }
        mPresenter.refreshAdapterData();
    }

    private void initLightBtn() {
        //设置灯光背景
        llMain.setBackgroundResource(R.mipmap.ic_light_bg);
        // ViewStub.inflate removes the stub from its parent, so getParent() returning null marks
        // an already inflated panel and sends control to the else branch.
        if (vsLight != null && vsLight.getParent() != null) {
            View view = vsLight.inflate();
            llLightBtn = view.findViewById(R.id.llLight);
            llLightBtn.setListener(new LightBtn.OnLightBtnChangerListener() {
                @Override
                public void onLightBtnLightnessChanger(int lightness, boolean fromUser, boolean finished) {
                    if (fromUser) {
                        mPresenter.onSettingBleLevel(lightness,finished);
                    }
                }

                @Override
                public void onLightBtnTemperatureChanger(int temperature, boolean fromUser, boolean finished) {
                    if (fromUser){
                        mPresenter.onTemper(temperature,finished);
                    }
                }

                @Override
                public void onLightBtnClick() {
                    // Does nothing when no device is checked.
                    List<MyBleBean> checkMyBle = mPresenter.getCheckMyBle();
                    if (checkMyBle.size() == 0) {
                        return;
                    }
                    // Toggle rule: if any checked unit is on, everything is switched off; only
                    // when all are off is everything switched on. Example: two checked units, one
                    // on, gives onOff(false) and lightness 0.
                    boolean onoff = true;
                    for (MyBleBean myBle : checkMyBle) {
                        if (myBle.getDevice().unitInfoList.get(myBle.getLoopIndex()).onoff){
                            onoff = false;
                            break;
                        }
                    }
                    mPresenter.onOff(onoff);
                    // When switching on, the slider shows the stored lightness of the first
                    // checked device's loop, not an average of all.
                    if (onoff) {
                        MyBleBean ble = checkMyBle.get(0);
                        int bleLightness = MGDeviceUtils.getDeviceLightness(ble, ble.getLoopIndex());
                        llLightBtn.setLightness(bleLightness);
                    } else {
                        llLightBtn.setLightness(0);
                    }
                }

                @Override
                public int getSelBleCount() {
                    return 1;
                }
            });
        } else {
            llLightBtn.setVisibility(View.VISIBLE);
        }

        if (llCurtainBtnHor != null) {
            llCurtainBtnHor.setVisibility(View.GONE);
        }

        //卷帘
        if (llCurtainBtnVer != null) {
            llCurtainBtnVer.setVisibility(View.GONE);
        }
    }

    private void initCurtainHorBtn() {
        //设置开合帘
        llMain.setBackgroundResource(R.mipmap.ic_curtain_hor_bg);
        if (vsCurtainHor != null && vsCurtainHor.getParent() != null) {
            View view = vsCurtainHor.inflate();
            llCurtainBtnHor = view.findViewById(R.id.llCurtainHor);
            llCurtainBtnHor.setCurtainHorListener(new CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener() {
                @Override
                public void onCurtainHorizontalBtnChanger(int level, boolean fromUser, boolean finished) {
                    // Logs the level after MGDeviceUtils conversion, then forwards the raw level
                    // and the finished flag.
                    LogUtils.e("窗帘开启： " + MGDeviceUtils.getLightnessOrTemperature(level));
                    mPresenter.onSettingcurtainLevel(level,finished);
                }

                @Override
                public int getSelBleCount() {
                    return childAdapter.getSelId().size();
                }
            });
        } else {
            llCurtainBtnHor.setVisibility(View.VISIBLE);
        }
        if (llLightBtn != null) {
            llLightBtn.setVisibility(View.GONE);
        }
        //卷帘
        if (llCurtainBtnVer != null) {
            llCurtainBtnVer.setVisibility(View.GONE);
        }
    }

    private void initCurtainVerBtn() {
        //设置卷帘
        llMain.setBackgroundResource(R.mipmap.ic_curtain_ver_bg);
        if (vsCurtainVer != null && vsCurtainVer.getParent() != null) {
            View view = vsCurtainVer.inflate();
            llCurtainBtnVer = view.findViewById(R.id.llCurtainBtnVer);
            // Every level change is forwarded whatever fromUser is, unlike the light listener,
            // which filters on it.
            llCurtainBtnVer.setListener((level, fromUser, finished) -> mPresenter.onSettingcurtainLevel(level, finished));
        } else {
            llCurtainBtnVer.setVisibility(View.VISIBLE);
        }
        if (llLightBtn != null) {
            llLightBtn.setVisibility(View.GONE);
        }
        if (llCurtainBtnHor != null) {
            llCurtainBtnHor.setVisibility(View.GONE);
        }
    }

    /**
     * First call builds and binds the adapter; later calls only push listChildShow back into it.
     */
    private void initRecycler() {
        if (childAdapter == null) {
            childAdapter = new SceneChildAdapter(listChildShow);
            ((DefaultItemAnimator) Objects.requireNonNull(mRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
            childAdapter.setOnItemClickListener(listener);
            childAdapter.setOnItemChildClickListener(childListener);
            EmptyView view = new EmptyView(this);
            view.setHint("请添加设备或者切换设备类型");
            childAdapter.setEmptyView(view);
            mRecycler.setAdapter(childAdapter);
        } else {
            childAdapter.replaceData(listChildShow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so status callbacks such as onOnoffStatus keep reaching this
        // screen.
        registerMeshCallBack();
    }

    /**
     * Toggles the tapped row's id in the adapter's selection set, then syncs only the panel for
     * the current btnType to the new selection.
     */
    protected BaseQuickAdapter.OnItemClickListener listener = (adapter, view, position) -> {
        clickItem = listChildShow.get(position);
        if (childAdapter.getSelId().contains(clickItem.getSBleId())) {
            childAdapter.getSelId().remove(clickItem.getSBleId());
        } else {
            childAdapter.getSelId().add(clickItem.getSBleId());
        }
        childAdapter.notifyItemChanged(position);
        // With nothing selected, the active panel is reset to zero.
        if (childAdapter.getSelId().size() == 0) {
            if (btnType == PopSelBtnType.BTN_LIGHT) {
                if (llLightBtn != null) {
                    llLightBtn.setLightBtnState(0,0);
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_HOR) {
                if (llCurtainBtnHor != null) {
                    llCurtainBtnHor.setOpenPercent(0);
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_VER) {
                if (llCurtainBtnVer != null) {
                    llCurtainBtnVer.setOpenPercent(0);
                }
            }
        } else if (childAdapter.getSelId().size() == 1) {
            //一个地址，进行响应操作
            if (btnType == PopSelBtnType.BTN_LIGHT) {
                // With exactly one row selected, the panel shows that row's stored values.
                if (llLightBtn != null) {
                    int lightness = childAdapter.getSelChild().get(0).getLightness();
                    int temperature = childAdapter.getSelChild().get(0).getTemperature();
                    llLightBtn.setLightBtnState(lightness,temperature);
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_HOR) {
                if (llCurtainBtnHor != null) {
                    llCurtainBtnHor.setOpenPercent(childAdapter.getSelChild().get(0).getOpenPercent());
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_VER) {
                if (llCurtainBtnVer != null) {
                    llCurtainBtnVer.setOpenPercent(childAdapter.getSelChild().get(0).getOpenPercent());
                }
            }
        } else {
            // With several rows selected, the panel takes its values from the first open row in
            // selection order, or 0 when none is open. Example: rows A (closed) and B (open,
            // lightness 60) show 60.
            if (btnType == PopSelBtnType.BTN_LIGHT) {
                if (llLightBtn != null) {
                    int temperature = 0;
                    int lightness = 0;
                    for (SceneBleBean ble : childAdapter.getSelChild()) {
                        if (ble.getIsOpen()) {
                            lightness = ble.getLightness();
                            temperature = ble.getTemperature();
                            break;
                        }
                    }
                    llLightBtn.setLightBtnState(lightness,temperature);
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_HOR) {
                if (llCurtainBtnHor != null) {
                    int grade = 0;
                    for (SceneBleBean ble : childAdapter.getSelChild()) {
                        if (ble.getIsOpen()) {
                            grade = ble.getOpenPercent();
                            break;
                        }
                    }
                    llCurtainBtnHor.setOpenPercent(grade);
                }
            }
            if (btnType == PopSelBtnType.BTN_CURTAIN_VER) {
                if (llCurtainBtnVer != null) {
                    int grade = 0;
                    for (SceneBleBean ble : childAdapter.getSelChild()) {
                        if (ble.getIsOpen()) {
                            grade = ble.getOpenPercent();
                            break;
                        }
                    }
                    llCurtainBtnVer.setOpenPercent(grade);
                }
            }
        }
    };

    /**
     * Two-pass flow: the first call with no room data asks the presenter for it and returns;
     * loadSelRoomData stores the result and calls back in here to show the dialog.
     */
    private void openSelRoom() {
        if (selRoomData == null) {
            mPresenter.getCanSelRoomList();
            return;
        }
        if (selRoomDialog == null) {
            selRoomDialog = new SceneSelRoomDialog(this);
            // Confirming rooms in the dialog is what starts the save; success comes back through
            // onSaveSceneSuccess.
            selRoomDialog.setListener(list -> mPresenter.onSaveSceneMesh(list));
        }
        if (!selRoomDialog.isShowing()) {
            // Rooms already bound to the scene are requested only when the dialog is first shown;
            // they arrive later in loadAlreadySceneRoom.
            mPresenter.getSceneRoom();
            selRoomDialog.show();
        }
        // Runs on every call, so data delivered while the dialog is already open still refreshes
        // its list.
        selRoomDialog.setListMenu(selRoomData);
    }


    /**
     * Set only in add mode; onSaveSceneSuccess also reads it to decide whether this activity
     * finishes itself.
     */
    private boolean withDev = false;

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        tvMenu.setText("保存");
        ClickUtils.applyGlobalDebouncing(tvBack, view -> onClickToolbarCallBack(view));
        // Saving is blocked while sceneBleList is null or empty, which keeps the room picker from
        // opening for a scene with no devices.
        ClickUtils.applyGlobalDebouncing(tvMenu, view -> {
            if (sceneBleList == null || sceneBleList.size() == 0) {
                showWrong("请先添加设备");
                return;
            }
            openSelRoom();
        });
        vsLight = findViewById(R.id.vsLight);
        vsCurtainHor = findViewById(R.id.vsCurtainHor);
        vsCurtainVer = findViewById(R.id.vsCurtainVer);

        isAddMode = getIntent().getBooleanExtra("isAdd", false);
        if (isAddMode) {
            tvTitle.setText("新增场景");
            withDev = getIntent().getBooleanExtra("withDev",false);
            // Builds the scene straight from the stored device list. Group entries are expanded
            // into their bound devices and skipped themselves. MAGE_LIGHT6 devices become one bean
            // per loop via createLoopMyBle, and others go through createBleBeanByRoom with index
            // 0.
            if (withDev){
                //不用选择设备就可以创建
                List<MyBleBean> list = TemporaryDataUtils.getInstance().getListMyBle();
                List<MyBleBean> myBleBeanList = new ArrayList<>();
                for (MyBleBean myBleBean : list) {
                    if (myBleBean.getBleType() == MyBleBean.BLE_GROUP ){
                        for (MyBleBean ble : myBleBean.getBindDev().getListBle()) {
                            if (MGDeviceUtils.getDevAppId(ble.getDevice()) == APPConstant.MAGE_LIGHT6){
                                List<MyBleBean> loopMyBle = MGDeviceUtils.createLoopMyBle(ble.getDevice());
                                myBleBeanList.addAll(loopMyBle);
                            } else {
                                myBleBeanList.addAll(MGDeviceUtils.createBleBeanByRoom(ble.getDevice(), 0));
                            }
                        }
                        continue;
                    }
                    if (MGDeviceUtils.getDevAppId(myBleBean.getDevice()) == APPConstant.MAGE_LIGHT6){
                        List<MyBleBean> loopMyBle = MGDeviceUtils.createLoopMyBle(myBleBean.getDevice());
                        myBleBeanList.addAll(loopMyBle);
                    } else {
                        myBleBeanList.addAll(MGDeviceUtils.createBleBeanByRoom(myBleBean.getDevice(), 0));
                    }
                }
                // initSelBle must come before myBle2SceneChild, because the presenter reads the
                // list back through getSceneBleList.
                initSelBle(myBleBeanList);
                mPresenter.myBle2SceneChild();
            }
        } else {
            tvTitle.setText("场景设置");
            // scenedId stays null in add mode and is -1 when the extra is missing.
            scenedId = getIntent().getLongExtra("sceneId", -1);

        }
        // Order matters: the adapter must exist before presenter callbacks refill it, and
        // initBtnType needs the stubs found above.
        initRecycler();
        mPresenter.getSceneInfo();
        initBtnType();
    }


    /**
     * Select-all and clear only change the adapter's selection; unlike a row tap, they do not
     * resync the control panel.
     */
    void clickView(View view) {
        switch (view.getId()) {
            case R.id.tvName:
                openUpdateNameDialog();
                break;
            case R.id.btType:
                openPopSelType();
                break;
            case R.id.btnAdd:
                // The current devices are handed over through TemporaryDataUtils before opening
                // selection, and onActivityResult reads the edited list back from the same place.
                TemporaryDataUtils.getInstance().onSaveMyBleBeanList(sceneBleList);
                BleSelEnterEnterGroupAtv.openBleSelEnterEnterGroupAtv(this);
                break;
            case R.id.btAllSel:
                //全选
                childAdapter.selAll();
                break;
            case R.id.btAllUnSel:
                //清除选中效果
                childAdapter.clearSel();
                break;
        }
    }

    /**
     * Only the delete button is handled. It drops the row and the first sceneBleList entry that
     * matches both the row's MAC and its unit index.
     */
    private BaseQuickAdapter.OnItemChildClickListener childListener = (adapter, view, position) -> {
        if (view.getId() == R.id.btnDel) {
            SceneBleBean bean = listChildShow.remove(position);
            MyBleBean ble = null;
            for (MyBleBean myBle : sceneBleList) {
                if (myBle.getDevice().btAddrStr.equals(bean.getSBleMac()) && myBle.getLoopIndex() == bean.getUnitIndex()) {
                    ble = myBle;
                    break;
                }
            }
            if (ble != null) {
                sceneBleList.remove(ble);
            }
            // A full data-set notify is issued only when the last row is removed, so the adapter
            // can switch to its empty view.
            if (listChildShow.size() == 0) {
                childAdapter.notifyDataSetChanged();
            }
            // The presenter is re-run after every removal so the child rows follow the shortened
            // device list.
            mPresenter.myBle2SceneChild();
            return;
        }
    };

    private SceneBean sceneBean;

    /**
     * Boxed so edit mode can pass it through getSceneId while add mode leaves it null.
     */
    private Long scenedId;

    @Override
    protected int setLayoutId() {
        return R.layout.atv_add_scene;
    }

    @Override
    protected AddScenePresenter initPresenter() {
        return new AddScenePresenter();
    }

    @Override
    public boolean isAddMode() {
        return isAddMode;
    }

    @Override
    public int getBtnType() {
        return btnType;
    }

    @Override
    public Long getSceneId() {
        return scenedId;
    }

    @Override
    public void loadSceneBean(SceneBean sceneBean) {
        this.sceneBean = sceneBean;
        if (!TextUtils.isEmpty(this.sceneBean.getSceneName()))
            tvName.setText(this.sceneBean.getSceneName());
        // Selection syncing is started only after the bean is stored, since the presenter may read
        // it back through getSceneBean.
        mPresenter.changerSelBle();
    }

    @Override
    public SceneBean getSceneBean() {
        return sceneBean;
    }


    @Override
    public void initSelBle(List<MyBleBean> sceneBleList) {
        this.sceneBleList = sceneBleList;
    }

    @Override
    public List<SceneBleBean> getSceneAll() {
        return listChildAll;
    }

    @Override
    public void initSceneChildAll(List<SceneBleBean> listChildAll) {
        // Replaces the whole list reference, then asks the presenter to recompute which rows are
        // shown.
        this.listChildAll = listChildAll;
        mPresenter.refreshAdapterData();
    }

    @Override
    public void refreshShowList(List<SceneBleBean> bleBeans) {
        // Refills the shared list in place; initRecycler then binds it or pushes it to the
        // existing adapter.
        listChildShow.clear();
        listChildShow.addAll(bleBeans);
        initRecycler();
    }

    @Override
    public List<MyBleBean> getSceneBleList() {

        return sceneBleList;
    }

    @Override
    public List<SceneBleBean> getCheckBle() {
        return childAdapter.getSelChild();
    }

    @Override
    public void loadSelRoomData(List<MineMenuBean> selRoomData) {
        // Re-enters openSelRoom, which now finds the data and shows the dialog.
        this.selRoomData = selRoomData;
        openSelRoom();
    }

    @Override
    public void loadAlreadySceneRoom(Map<String, List<String>> map) {
        // Ignored if the dialog was never created.
        if (selRoomDialog != null) {
            selRoomDialog.setSelRoom(map);
        }
    }

    @Override
    public void onSaveSceneSuccess() {
        Intent intent = new Intent(this, SceneListAtv.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above SceneListAtv when it is already in
        // the task, which removes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // In withDev mode this activity finishes itself explicitly after starting the scene list.
        if (withDev) {
            ActivityUtils.finishActivity(this,true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BleSelEnterEnterGroupAtv's REQUEST_CODE with RESULT_OK is handled. The chosen
        // devices come from TemporaryDataUtils, not from the result intent.
        if (resultCode == RESULT_OK && requestCode == BleSelEnterEnterGroupAtv.REQUEST_CODE) {
            initSelBle(TemporaryDataUtils.getInstance().getListMyBle());
            mPresenter.myBle2SceneChild();
        }
    }


    @Override
    public void onOnoffStatus(byte srcType, byte[] addr, byte unit, byte onoffStatus) {
        super.onOnoffStatus(srcType, addr, unit, onoffStatus);
        // Each mesh status report (on/off here, level and CTL below) is passed to the base class
        // first, then the presenter refreshes the rows.
        mPresenter.refreshItem();
    }

    @Override
    public void onLevelStatus(byte srcType, byte[] addr, byte unit, short level) {
        super.onLevelStatus(srcType, addr, unit, level);
        //刷新当前界面
        mPresenter.refreshItem();
    }

    @Override
    public void onCTLStatus(byte srcType, byte[] addr, byte unit, short lightness, short temperature, short deltaUV) {
        super.onCTLStatus(srcType, addr, unit, lightness, temperature, deltaUV);
        mPresenter.refreshItem();
    }

    @Override
    protected void onDestroy() {
        // Presenter refreshing is stopped before the base teardown runs.
        mPresenter.stopRefresh();
        super.onDestroy();
    }
}
