/*
 * Presenter that runs two timed operations on the shared MeshService singleton: a scan for nearby
 * mesh home ids, and the creation of a new mesh. Each operation is paced by an RxJava interval
 * timer. The timer's Disposable is kept in a field, and each start first cancels its own earlier
 * timer so only one of each kind runs. Creating a mesh draws a random four-digit id that differs
 * from the ids the view has already found, and records the name. It then leaves any current mesh,
 * sets the new id and password, and turns on auto-rejoin. The view is called back when the timer
 * ends.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.MeshBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IMeshManager;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeshManagerPresenter extends BasePresenter<IMeshManager> {
    /**
     * Timer handles, kept so a later start or stop can cancel them; each is null until its
     * operation first starts.
     */
    private Disposable findDisposable, createMeshDisposable;

    /**
     * 扫描mesh
     */
    public void scanMesh() {
        LogUtils.e("开始扫描mesh");
        // Cancels any earlier scan timer first, so its completion cannot switch scanning off in
        // the middle of this new scan.
        stopFindHome();
        MeshService.getInstance().API_scan_homeid(true);

        // Emits 0 to 5, one per second starting at once, and completes after the sixth tick, so
        // scanning runs about five seconds before it is switched off and the view is told.
        findDisposable = Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> LogUtils.e("扫描时间 " + aLong))
                .doOnComplete(() -> {
                    LogUtils.e("时间到，停止扫描mesh");
                    MeshService.getInstance().API_scan_homeid(false);
                    mView.onScanMeshFinish();
                })
                .subscribe();
    }

    /**
     * 停止寻找mesh
     */
    public void stopFindHome() {
        if (findDisposable != null) {
            findDisposable.dispose();
        }
        MeshService.getInstance().API_scan_homeid(false);
    }

    /**
     * 创建MESH
     */
    public void onCreateMesh(String meshName, String meshPwd) {
        // The ids the view has found so far are the ones the new id must not repeat; a null list
        // is treated as no ids.
        List<MeshBean> findMesh = mView.getFindMesh();
        List<String> idList = new ArrayList<>();
        if (findMesh != null) {
            for (MeshBean bean : findMesh) {
                idList.add(bean.getMeshId());
            }
        }
        String meshId = getNewMeshId();
        // A candidate is redrawn until it matches none of the found ids; with no found ids the
        // first draw is kept.
        meshId = createMeshId(idList, meshId);
        LogUtils.e("==>> 新建的MESH_ID ：" + meshId);
        // Global state is set before the mesh calls: rejoin flag cleared, the new name stored in
        // BaseApplication and saved to preferences.
        BaseApplication.needReJoin = false;
        //记下建立中的网络名称
        BaseApplication.MESH_NAME = meshName;
        MySPUtils.onSaveAddMeshName(meshName);

        //如果本身已经连接在一个mesh网络
        if (MeshService.getInstance().API_get_connection_status()) {
            // Leaves the current mesh before the new id and password are set, so the settings
            // apply to the new network.
            MeshService.getInstance().API_exit_mesh();
        }
        // The decimal string is parsed to an int before conversion to bytes, so "0427" is sent as
        // the number 427.
        byte[] mesh_id4byte = BleUtil.int2byte(Integer.parseInt(meshId));
        //设置meshId、密码、等级
        MeshService.getInstance().API_set_mesh_info(mesh_id4byte, meshPwd.getBytes(), (byte) 0xa6);
        //开启自动加入mesh网络
        MeshService.getInstance().API_auto_rejoin_mesh();
        //停止创建MESH的定时器
        onStopCreate();
        //显示创建进度，计时结束后回调
        createMeshDisposable = Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    // Ticks 0 to 4 come one second apart: progress shows on tick 0 and hides on
                    // tick 4, and completion then hands control back to the view.
                    if (aLong == 0) {
                        mView.showProgress("正在创建网络...");
                    }
                    if (aLong == 4) {
                        mView.hideProgress();
                    }
                })
                .doOnComplete(() -> mView.onCreateMeshFromAddDevice())
                .subscribe();
    }

    /**
     * 停止创建
     */
    public void onStopCreate() {
        // Does nothing when no create timer has started or it has already ended.
        if (createMeshDisposable != null && !createMeshDisposable.isDisposed()) {
            createMeshDisposable.dispose();
        }
    }

    /**
     * Recurses with a fresh random id for each rejected candidate until one is not in idList.
     */
    private String createMeshId(List<String> idList, String currentMeshId) {
        if (idList.contains(currentMeshId)) {
            //若果当前新建的mesh id号有相同的，则重新生成一个mesh id
            return createMeshId(idList, getNewMeshId());
        }
        return currentMeshId;
    }

    /**
     * Builds four random decimal digits, each 0 to 9; draws of 0, 4, 2, 7 give "0427", with the
     * leading zero kept in the string.
     */
    private String getNewMeshId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append((int) (Math.random() * 10));
        }
        return sb.toString();
    }
}
