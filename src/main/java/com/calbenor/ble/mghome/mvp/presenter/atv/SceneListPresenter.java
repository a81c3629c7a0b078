/*
 * Presents the scene list. scanSceneFromMesh chooses between reading scenes already synced and
 * asking the mesh network for them, syncMeshData stores what the view collected from the mesh and
 * marks the sync done, and getScene loads the list for display. The application flag written by
 * saveSyncScene decides which path later scans take. Delete, rename and reorder act on individual
 * scenes, and delete reloads the list afterwards.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SyncSceneBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.model.deal.SceneModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.ISceneList;
import com.calbenor.ble.mghome.ui.atv.edit.AddSceneAtv;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SceneListPresenter extends BasePresenter<ISceneList> {

    /**
     * Scene data source for listing, syncing and deleting scenes.
     */
    private SceneModel model = new SceneModel();


    /**
     * 向MESH网络获取所有可用的场景
     */
    public void scanSceneFromMesh() {
        // Once a sync has been saved, scenes are read locally and the mesh is not queried again.
        if (BaseApplication.getInstance().isSyncScene()) {
            getScene();
        } else {
            if (MeshService.getInstance() == null) {
                mView.exitAtv("无法同步网络数据，请检查是否连接MESH网");
                return;
            }

            // The mesh is queried only while MeshService reports a connection; otherwise the
            // screen exits with a message.
            if (MeshService.getInstance().API_get_connection_status()) {
                List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
                if (deviceList == null || deviceList.size() == 0) {
                    mView.exitAtv("没有找到可用设备，请先添加设备");
                    return;
                }

                //获取需要更新的场景数量
                int size = 0;
                int devAppId;
                // Sums the unit entries of every device except APP_ID_INSONA_K7 ones; for example,
                // devices with 3 and 2 units plus one K7 device give 5, which is passed to
                // syncSize.
                for (DeviceBean bean : deviceList) {
                    devAppId = MGDeviceUtils.getDevAppId(bean);
                    if (devAppId != APPConstant.APP_ID_INSONA_K7) {
                        size+= bean.unitInfoList.size();
                    }
                }
                mView.syncSize(size);
                // Sends the scene request to the broadcast address with -1 as the second argument,
                // then shows progress; hideProgress is called from syncMeshData's observer.
                MeshService.getInstance().sceneGet(MeshService.broadcast_addr, -1);
                mView.showProgress("");

            } else {
                mView.exitAtv("无法同步网络数据，请检查是否连接MESH网");
            }
        }

    }

    /**
     * 获取到mesh网络中所有的场景数据之后，将其同步保存
     */
    public void syncMeshData() {
        // Reads the scene numbers and sync entries the view has gathered and hands both to the
        // model with the current user id.
        List<Integer> scenes = mView.getMeshSceneAll();
        List<SyncSceneBean> syncScenes = mView.getSyncList();
        model.onSyncMeshScene(scenes, syncScenes, BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer result) {
                        // Only a result of 200 saves the sync flag and reloads the list. Any other
                        // value leaves the flag unset, and onComplete still hides progress.
                        if (result == 200) {
                            mView.showToast("数据同步成功");
                            BaseApplication.getInstance().saveSyncScene(true);
                            getScene();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        // A failed sync closes the screen instead of leaving a partial list in
                        // place.
                        mView.exitAtv("同步数据异常，请退出重试");
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    /**
     * 获取场景列表
     */
    public void getScene() {
        model.getSceneList(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<SceneBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SceneBean> list) {
                        mView.loadSceneList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "场景列表获取失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 更新场景名称
     */
    public void onUpdateSceneName(SceneBean bean) {
        // Writes the renamed bean straight through the scene DAO helper rather than through
        // SceneModel, and does not reload the list.
        DaoUtils.getInstance().createSceneDaoUtils().updateSceneBean(bean);
    }

    /**
     * 查看或者编辑场景信息
     */
    public void openSceneDetails(final SceneBean scene) {
        // Emits 0 at once and 1 after one second, then completes. Progress is shown on 0; on
        // completion it is hidden and the scene editor opens for this scene's id, so navigation
        // waits about one second.
        Flowable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong == 0) {
                            mView.showProgress("");
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.hideProgress();
                        AddSceneAtv.updateScene(mView.getMyContext(), scene.getId());
                    }
                })
                .subscribe();

    }

    /**
     * 删除场景
     */
    public void onDelScene(SceneBean bean) {
        model.onDelScene(bean).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer id) {
                // The list is reloaded after both success and failure, so the view matches the
                // stored scenes either way.
                getScene();
            }

            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "场景删除失败，请重试" : e.getMessage());
                getScene();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 在长按✊拖拽情况方法后，更改场景顺序
     */
    public void updateSceneOrder(List<SceneBean> beans) {
        // Each scene's order is set to its index in the dropped list, then all scenes are written
        // in one DAO call; for example, A, B, C stores 0, 1, 2.
        for (int i = 0; i < beans.size(); i++) {
            beans.get(i).setOrder(i);
        }
        DaoUtils.getInstance().createSceneDaoUtils().updateScene(beans);
    }
}
