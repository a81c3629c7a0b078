/*
 * Drives the device screen: loads the menu of rooms a device can move to, moves the view's chosen
 * devices into a room and keeps the mesh group name in step, and registers a low-power device
 * before rejoining the mesh. Each action subscribes to an RxJava stream from one of three models
 * and reports progress, toasts and errors back to the view. moveBleToRoom2 shares lowCount between
 * its onNext and onComplete callbacks, so the counter must be reset before each subscription,
 * which the method does itself.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.ProductBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.LowPowerModel;
import com.calbenor.ble.mghome.model.deal.MineDeviceModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleMain;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BleMainPresenter extends BasePresenter<IBleMain> {

    private MineDeviceModel mineModel;
    private RoomModel roomModel;
    private LowPowerModel lowPowerModel;
    /**
     * Reset at the start of moveBleToRoom2, then incremented for each moved device of type 4.
     */
    private int lowCount = 0;

    public BleMainPresenter() {
        mineModel = new MineDeviceModel();
        roomModel = new RoomModel();
        lowPowerModel = new LowPowerModel();
    }

    /**
     * Results go from onNext straight to loadMenuSuccess; the progress dialog opened in
     * onSubscribe is closed in onComplete.
     */
    public void getCanSelRoomList(){
        mineModel.getMenuList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<MineMenuBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("数据加载中...");
                    }

                    @Override
                    public void onNext(List<MineMenuBean> mineMenuBeans) {
                        mView.loadMenuSuccess(mineMenuBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取分类菜单异常":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    @Deprecated
    public void moveBleToRoom(RoomBean roomBean){
        // Marked deprecated in favour of moveBleToRoom2, which reports each moved device by name;
        // this version shows one generic toast per emitted string.
        roomModel.onBleMoveToRoom(mView.getMoveBle(),roomBean)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The progress dialog only appears for batches of more than ten devices,
                        // e.g. eleven devices show it and ten do not; hideProgress is still called
                        // on completion either way.
                        if (mView.getMoveBle()!=null&&mView.getMoveBle().size()>10){
                            mView.showProgress("");
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        mView.showToast("移动成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"移动失败，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    public void moveBleToRoom2(RoomBean roomBean){
        // The list is captured once so the count of low-power devices can be compared against this
        // same batch when the stream completes.
        List<MyBleBean> canMoveBle = mView.getMoveBle();
        // Reset before subscribing because the counter is a field shared with the callbacks below
        // and would otherwise carry over from the previous move.
        lowCount = 0;
        roomModel.onBleMoveToRoom2(canMoveBle,roomBean)
                .subscribe(new Observer<MyBleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (mView.getMoveBle()!=null&&mView.getMoveBle().size()>10){
                            mView.showProgress("");
                        }
                    }

                    @Override
                    public void onNext(MyBleBean myBleBean) {
                        // Each low-power device that moves triggers a refresh of the child
                        // fragment data and adds one to lowCount. Every device, of any type, gets
                        // its own success toast.
                        if (myBleBean.getBleType()==MyBleBean.BLE_DEV_LOW) {
                            mView.onRefreshChildFgmData();
                            lowCount++;
                        }
                        mView.showToast(MGDeviceUtils.getMyBleName(myBleBean) + " 移动成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"移动失败，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();

                        // Reads the mesh's stored group names to decide whether the room's name
                        // must be broadcast after the move.
                        String meshId = MeshUtils.getMeshId();
                        boolean saveMeshName = false;
                        GroupNameManagement.MeshGroupNameInfo groupNameInfo = MeshService.getInstance().groupNameManagementGet(meshId);
                        // With no group names recorded, the name is sent unless every moved device
                        // was low-power. For example, moving 3 devices of which 3 are low-power
                        // gives lowCount 3 equal to size 3, so nothing is sent, while 2 of 3 would
                        // send it.
                        if (groupNameInfo.groupList==null||groupNameInfo.groupList.size()==0){
                            if (lowCount!=canMoveBle.size()){
                                saveMeshName = true;
                            }
                        }else {
                            // With names recorded, the name is sent only when an entry for this
                            // room id exists and its name differs from the room's current name. A
                            // room with no entry triggers nothing.
                            for (GroupNameManagement.GroupNameInfo info : groupNameInfo.groupList) {
                                if (info.groupId==roomBean.getRoomId()){
                                    if (!info.name.equals(roomBean.getRoomName())){
                                        saveMeshName = true;
                                    }
                                }
                            }
                        }
                        if (saveMeshName){
                            // Sends to the broadcast address with the room id narrowed to a byte,
                            // the next name version that GroupNameManagement gives for that id,
                            // and the room name encoded as UTF-8.
                            MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,(byte) roomBean.getRoomId(),(short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) roomBean.getRoomId()),Util.toUtf8(roomBean.getRoomName()),(byte)2);
                        }
                    }
                });
    }

    public void enterLowPowerBle() {
        String mac = mView.getLowPowerMac();
        ProductBean.BodyBean body = mView.getLowPowerProductInfo();
        // Builds the record from the MAC and product info the view supplies. The room id is set to
        // -1 instead of a real room, and the device type is written to both devType and
        // deviceType.
        LowPowerBleBean bean = new LowPowerBleBean();
        bean.setMac(mac);
        bean.setRoomId(-1);
        bean.setMeshId(MeshUtils.getMeshId());
        bean.setDevType(body.getDeviceType());
        bean.setUserId(BaseApplication.getInstance().getUserId_2());
        bean.setProductId(body.getProductId());
        bean.setDeviceType(body.getDeviceType());
        bean.setLowPower(body.getAttributes().isLowPower());
        bean.setSwitches(body.getAttributes().getSwitches());
        bean.setTimeSet(body.getAttributes().isTimeSet());
        bean.setBackgroundBrightness(body.getAttributes().isBackgroundBrightness());
        bean.setGatewayType(body.getAttributes().getGatewayType());
        // The stream's Long result is not used. Success and failure both end by clearing
        // needReJoin and asking MeshService to rejoin the mesh automatically; the failure path
        // also shows an error.
        lowPowerModel.insertLowPower(bean)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        LogUtils.e("BleMainAtv ==>> 低功耗蓝牙设备添加成功，重连mesh网");
                        BaseApplication.needReJoin = false;
                        MeshService.getInstance().API_auto_rejoin_mesh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr("低功耗蓝牙设备加入失败，请重试");
                        BaseApplication.needReJoin = false;
                        MeshService.getInstance().API_auto_rejoin_mesh();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
