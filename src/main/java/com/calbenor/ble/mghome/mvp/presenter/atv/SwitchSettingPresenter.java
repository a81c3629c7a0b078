/*
 * Backs the screen that configures one key of a panel: it loads the panel bean and the stored key
 * name, saves a renamed key, lists the devices, groups or scenes a key can target, and sends the
 * chosen binding to the panel through VendorInsona.configInsonaSw. Every input is read from the
 * view (mView) at call time, so the view must already hold the panel, key index, button type and
 * selection before a save method runs. Every save builds a 7-byte target address and sends it to
 * the panel's mesh address vAddr. Device targets use bytes taken from the device's MAC plus a loop
 * byte, group targets start with 1 followed by a group id, and scene targets start with 0xFF.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.K7SwitchTargetBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SwitchFunctionBean;
import com.calbenor.ble.mghome.model.deal.MineDeviceModel;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.model.deal.PanelModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISwitchSetting;
import com.calbenor.ble.mghome.ui.popup.PopSwitchType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SwitchSettingPresenter extends BasePresenter<ISwitchSetting> {

    /**
     * Created once per presenter: bleModel resolves BLE beans, panelModel reads and writes key
     * names and target lists, and mineModel loads the menu list.
     */
    private MyBleModel bleModel;
    private PanelModel panelModel;
    private MineDeviceModel mineModel;

    public SwitchSettingPresenter() {
        bleModel = new MyBleModel();
        panelModel = new PanelModel();
        mineModel = new MineDeviceModel();
    }

    public void initData() {
        // Resolves the bean by the view's BLE id, then reads the stored name for this panel MAC
        // and key index. On failure an error message is shown and the view is not initialised.
        bleModel.getPanelFromBleId(mView.getMyBleId()).subscribe(new Observer<MyBleBean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyBleBean bleBean) {
                String userId = BaseApplication.getInstance().getUserId_2();
                String meshId = MeshUtils.getMeshId();

                // The name is looked up by user, mesh, panel MAC and key index, the same four
                // fields updateSwitchName fills when it creates a bean, so a name saved there is
                // found here.
                PanelSwitchBean panelBean = panelModel.getPanelSwitchInfo(userId, meshId,
                        bleBean.getDevice().btAddrStr, mView.getSwIndex());
                // initMyBle runs before initSwName, so the view holds the panel bean by the time
                // the name arrives.
                mView.initMyBle(bleBean);
                mView.initSwName(panelBean);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取面板信息异常" : e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reuses the view's bean when it has one, otherwise creates one keyed by mesh, panel MAC, key
     * index and user; that path needs getK7Panel to be set in the view.
     */
    public void updateSwitchName(String name) {
        PanelSwitchBean panelSwitchBean = mView.getPanelSwitchBean();

        if (panelSwitchBean == null) {
            panelSwitchBean = new PanelSwitchBean();
            panelSwitchBean.setMeshId(MeshUtils.getMeshId());
            panelSwitchBean.setPanelMac(mView.getK7Panel().getDevice().btAddrStr);
            panelSwitchBean.setSwNumber(mView.getSwIndex());
            panelSwitchBean.setUserId(BaseApplication.getInstance().getUserId_2());
        }

        panelSwitchBean.setSwName(name);
        PanelSwitchBean switchBean = panelModel.onUpdateSwitchInfo(panelSwitchBean);

        // The bean returned by the model, not the local one, goes back to the view.
        mView.initSwName(switchBean);
    }

    @Deprecated
    public void getMenuList() {
        String userId = BaseApplication.getInstance().getUserId_2();
        // Loads the current user's menu list into loadMenuSuccess; an error shows its message, or
        // a default text when the message is empty.
        mineModel.getMenuList(userId).subscribe(new Observer<List<MineMenuBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The progress shown here is hidden in onComplete or onError.
                mView.showProgress("数据加载中...");
            }

            @Override
            public void onNext(List<MineMenuBean> menuBeans) {
                mView.loadMenuSuccess(menuBeans);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgress();
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取分类菜单异常" : e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgress();
            }
        });
    }

    @Deprecated
    public void getRightRecyclerData() {
        // Nothing loads without a selected room. A btnType other than TYPE_DEVICE or TYPE_SCENE
        // also loads nothing.
        if (mView.getSelRoom() == null) return;

        if (mView.getBtnType() == PopSwitchType.TYPE_DEVICE) {
            getRoomBle();
        } else if (mView.getBtnType() == PopSwitchType.TYPE_SCENE) {
            getRoomScene();
        }
    }

    @Deprecated
    private void getRoomBle() {
        // Errors are ignored here, so a failed load leaves the view without any callback.
        panelModel.getBleK7Target(mView.getSelRoom().getRoomId(), mView.getBtnType())
                .subscribe(new Observer<List<K7SwitchTargetBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<K7SwitchTargetBean> k7SwitchTargetBeans) {
                        mView.loadContentSuccess(k7SwitchTargetBeans);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Deprecated
    private void getRoomScene() {
        // Unlike getRoomBle, this query takes the user id and the whole room bean, not only the
        // room id.
        panelModel.getSceneK7Target(BaseApplication.getInstance().getUserId_2(), mView.getSelRoom(),
                mView.getBtnType())
                .subscribe(new Observer<List<K7SwitchTargetBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<K7SwitchTargetBean> k7SwitchTargetBeans) {
                        mView.loadContentSuccess(k7SwitchTargetBeans);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getRecyclerData() {
        // Loads the selectable entries for the current button type as multi-type items for the
        // view's list; on error only a message is shown.
        panelModel.getCanChooseBleInfo(BaseApplication.getInstance().getUserId_2(), mView.getBtnType())
                .subscribe(new Observer<List<MultiItemEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MultiItemEntity> beans) {
                        mView.loadRecyclerSuccess(beans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备列表异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 点击保存，配置逻辑开关
     */
    public void onSaveSwConfig() {
        // Panel, key index and function code are read once at the start and used by every branch
        // below.
        MyBleBean k7Panel = mView.getK7Panel();
        int swNum = mView.getSwIndex();
        int funCode = mView.getFunctionCode();

        // -1 means no function has been picked, and it stops the save before any target check.
        if (funCode == -1) {
            mView.showWrong("请选择功能");
            return;
        }

        int swType = mView.getBtnType();
        MyBleBean myBleBean = mView.getSelBle();
        SceneBean sceneBean = mView.getSelScene();

        // TYPE_DEVICE needs a device and TYPE_SCENE a scene. TYPE_GROUP takes the group id from
        // the view instead.
        if (swType == PopSwitchType.TYPE_DEVICE && myBleBean == null) {
            mView.showWrong("请选择设备");
            return;
        } else if (swType == PopSwitchType.TYPE_SCENE && sceneBean == null) {
            mView.showWrong("请选择场景");
            return;
        }

        // Function code 6 takes its own path ahead of the group/device split: it sends the same
        // frame as onSaveScene, with the selected scene's mesh scene id as the parameter.
        if (funCode == 6) {
            // Only byte 0 is set; bytes 1 to 6 stay 0 because Java zero-fills new arrays.
            byte[] btAddr = new byte[7];
            btAddr[0] = (byte) 0xFF;

            int sceneId = sceneBean.getMeshSceneId();
            VendorInsona.getInstance().configInsonaSw(k7Panel.getDevice().vAddr,
                    (byte) 1, btAddr, (byte) swNum, (byte) funCode, false, sceneId);
            return;
        }

        // Group target: byte 0 is 1 and byte 1 is the group id cut to a byte, e.g. id 300 becomes
        // 44. The parameter is a fixed 0xffff.
        if (mView.getBtnType() == PopSwitchType.TYPE_GROUP) {
            byte[] btAddr = new byte[7];
            btAddr[0] = 1;
            btAddr[1] = (byte) mView.getGroupId();

            VendorInsona.getInstance().configInsonaSw(k7Panel.getDevice().vAddr,
                    (byte) 1, btAddr, (byte) swNum, (byte) funCode, true, 0xffff);

            return;
        } else {
            // This branch reads the selected device, which the check above enforces for
            // TYPE_DEVICE.
            int loopIndex = myBleBean.getLoopIndex();
            String btAddr = myBleBean.getDevice().btAddrStr;
            int appId = MGDeviceUtils.getDevAppId(myBleBean.getDevice());

            // devIndex is a one-bit mask for the loop, e.g. loopIndex 2 gives 1 << 2 = 4.
            // MAGE_LIGHT6 devices use 255 instead, which sets every bit of the byte.
            int devIndex = 1 << loopIndex;
            if (appId == APPConstant.MAGE_LIGHT6) {
                devIndex = 255;
            }

            // The address type is 0 here, against 1 in the scene and group branches.
            byte addrType = 0;
            byte[] btAddrByte = new byte[7];

            // Bytes 0 to 5 are the first six bytes Util.hexStringToBytesInv makes from the MAC
            // string, and byte 6 is the loop mask, e.g. 0x01 for loopIndex 0.
            System.arraycopy(Util.hexStringToBytesInv(btAddr), 0, btAddrByte, 0, 6);
            btAddrByte[6] = (byte) devIndex;
            // Curtain models map codes 1, 2 and 3 to 14, 15 and 16. The new values match none of
            // the later tests, so each code is remapped at most once, and other codes pass
            // unchanged.
            if (appId == APPConstant.INSONA_CURTAIN || appId == APPConstant.INSONA_CURTAIN2) {
                if (funCode == 1) funCode = 14;
                if (funCode == 2) funCode = 15;
                if (funCode == 3) funCode = 16;
            }

            // Device bindings send a fixed parameter of 0x1996 with true as the sixth argument.
            VendorInsona.getInstance()
                    .configInsonaSw(k7Panel.getDevice().vAddr, addrType, btAddrByte,
                            (byte) swNum, (byte) funCode, true, 0x1996);
        }
    }

    /**
     * Address type, function code and parameter come from bean, while the target address is built
     * from the selected device as in onSaveSwConfig. A selected BLE group is handed to onSaveGroup
     * instead.
     */
    public void onSaveDev(SwitchFunctionBean bean) {
        MyBleBean selBle = mView.getSelBle();

        // getSelBle is dereferenced here before any check, so a device or group must already be
        // selected.
        if (selBle.getBleType() == MyBleBean.BLE_GROUP) {
            onSaveGroup(bean);
            return;
        }

        int loopIndex = selBle.getLoopIndex();
        String btAddr = selBle.getDevice().btAddrStr;
        int appId = MGDeviceUtils.getDevAppId(selBle.getDevice());

        // This is the same loop mask as in onSaveSwConfig: 1 << loopIndex, or 255 for MAGE_LIGHT6.
        int devIndex = 1 << loopIndex;
        if (appId == APPConstant.MAGE_LIGHT6) {
            devIndex = 255;
        }

        byte[] btAddrByte = new byte[7];
        System.arraycopy(Util.hexStringToBytesInv(btAddr), 0, btAddrByte, 0, 6);
        btAddrByte[6] = (byte) devIndex;

        byte addrType = (byte) bean.getAddr_type();
        // No curtain remapping happens on this path; the bean's func is sent as given.
        int funCode = bean.getFunc();
        byte swNum = (byte) mView.getSwIndex();
        int para = bean.getPara();

        VendorInsona.getInstance().configInsonaSw(mView.getK7Panel().getDevice().vAddr,
                addrType, btAddrByte, swNum, (byte) funCode, true, para);
    }

    /**
     * Targets the group whose id is the view's group id plus the bean's device type code, e.g.
     * group 16 with type code 2 puts 18 in byte 1. Sums above 255 wrap when cast to a byte.
     */
    public void onSaveGroup(SwitchFunctionBean bean) {
        int typeCode = bean.getDevType();

        int grpId = mView.getGroupId() + typeCode;

        byte addrType = (byte) bean.getAddr_type();
        byte[] btAddr = new byte[7];
        btAddr[0] = 1;
        btAddr[1] = (byte) grpId;

        int funCode = bean.getFunc();
        byte swNum = (byte) mView.getSwIndex();
        int para = bean.getPara();

        VendorInsona.getInstance().configInsonaSw(mView.getK7Panel().getDevice().vAddr,
                addrType, btAddr, swNum, (byte) funCode, true, para);
    }

    /**
     * Binds the key to a mesh scene using fixed function code 6, address type 1, the address 0xFF
     * followed by six zero bytes, and false as the sixth argument; sceneId is sent as the
     * parameter.
     */
    public void onSaveScene(int sceneId) {
        MyBleBean k7Panel = mView.getK7Panel();
        int swNum = mView.getSwIndex();

        byte[] btAddr = new byte[7];
        btAddr[0] = (byte) 0xFF;

        VendorInsona.getInstance().configInsonaSw(k7Panel.getDevice().vAddr,
                (byte) 1, btAddr, (byte) swNum, (byte) 6, false, sceneId);
    }

}
