/*
 * Loads the light list for the selected room, or for the whole mesh when no room is selected, and
 * forwards on/off, lightness and colour temperature commands to SendUtils. Each send reads the
 * room, the selected and unselected devices and the current percent from the view at call time, so
 * the view's selection decides which devices a command reaches. Both loads deliver their list to
 * onLoadDevice.
 */
package com.calbenor.ble.mghome.mvp.presenter.fgm;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.MyBleModel;
import com.calbenor.ble.mghome.mvp.ivew.fgm.ILight;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.SendUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class LightPresenter extends BasePresenter<ILight> {

    private static final String TAG = "LightPresenter ==>";
    private MyBleModel model;
    private Disposable lightnessDisposable, tempDisposable;
    boolean isCreate = false;

    public LightPresenter() {
        model = new MyBleModel();
    }

    /**
     * Returns false without any message when the mesh connection is down, and shows a toast and
     * returns false when no device is selected. Otherwise it returns true whatever needCheckRoom
     * is. Being synchronized, concurrent callers run these checks one at a time on this presenter.
     */
    private synchronized boolean canSentInfoToMesh(boolean needCheckRoom) {
        if (!MeshService.getInstance().API_get_connection_status()) {
            return false;
        }

        if (mView.getSelDevice().size() <= 0) {
            mView.showToast("请先选择设备");
            return false;
        }

        if (needCheckRoom) {
            return true;
        }

        return true;
    }

    /**
     * 发送灯的百分比到MESH
     */
    public void sentLight(boolean ack, int deviceCount) {
        // ack is forwarded, and the lightness percent is taken from the view when the call is
        // made.
        SendUtils.getInstance().sentLight(ack, mView.getSelRoom(), mView.getSelDevice(),
                mView.getUnSelDevice(), mView.getLightnessPercent());

    }

    /**
     * 发送灯的色温到MESH
     */
    public void sentTemperature(boolean ack, int deviceCount) {
        // This mirrors sentLight, except that the view's temperature percent goes to sentTemp.
        SendUtils.getInstance().sentTemp(ack, mView.getSelRoom(), mView.getSelDevice(),
                mView.getUnSelDevice(), mView.getTemperaturePercent());

    }

    /**
     * 点击开关按钮，发送消息到MESH
     */
    public void sentBleOnOff(boolean onOff, int deviceCount) {
        // Only the room, both selections and onOff reach sentOnOff.
        SendUtils.getInstance().sentOnOff(mView.getSelRoom(), mView.getSelDevice(),
                mView.getUnSelDevice(), onOff);
    }

    /**
     * A null room loads every device of lightType in the mesh; otherwise only the devices of the
     * selected room are loaded.
     */
    public void getDataFromGroup(int lightType) {
        RoomBean roomBean = mView.getSelRoom();
        if (roomBean == null) {
            getAllData(lightType);
            return;
        }

        String userId = BaseApplication.getInstance().getUserId_2();
        String meshId = MeshUtils.getMeshId();

        model.getMyBleListFromRoom(userId, meshId, roomBean.getRoomId(), lightType)
                .subscribe(new Observer<List<MyBleBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.onLoadDevice(myBleBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors print the stack trace and then show the message, or a default
                        // text when the message is empty.
                        e.printStackTrace();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备信息失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Whole-mesh load used when no room is selected; it differs from the room query only by the
     * missing room id.
     */
    private void getAllData(int lightType) {
        String userId = BaseApplication.getInstance().getUserId_2();
        String meshId = MeshUtils.getMeshId();

        model.getMyBleList(userId, meshId, lightType)
                .subscribe(new Observer<List<MyBleBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<MyBleBean> myBleBeans) {
                        mView.onLoadDevice(myBleBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取设备信息失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
