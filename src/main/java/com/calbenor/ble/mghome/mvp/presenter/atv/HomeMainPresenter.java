/*
 * Backs the home screen: builds the tag bar from a string resource merged with the saved tag
 * order, connects to a mesh with a timeout, and loads the floor list. initTagData reconciles
 * stored tags with the resource and saves the result through MySPUtils. onConnectMesh and
 * stopConnectTimer share the connectTimer field, so at most one timeout runs at a time. Disposing
 * the timer before it ends prevents connectOverTime.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IHomeMain;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeMainPresenter extends BasePresenter<IHomeMain> {

    private FloorModel floorModel;

    private Disposable connectTimer;

    public HomeMainPresenter() {
        floorModel = new FloorModel();
    }

    public void initTagData() {
        String[] strings = mView.getMyContext().getResources().getStringArray(R.array.homeTagListName);
        List<String> tagList = Arrays.asList(strings);
        List<String> homeTags = MySPUtils.getHomeTags();
        // Nothing has been saved yet, so the resource order is used as is and is not written back
        // here.
        if (homeTags==null){
            LogUtils.e("说明还未实例化，直接采用最新的");
            mView.initTagRecycler(tag2TagBean(tagList));
        }else {
            // Keeps saved tags that still exist, in saved order, then appends new resource tags in
            // resource order. For example, resource [A, B, C] with saved [C, X, A] becomes [C, A,
            // B], and that result is saved.
            List<String> newTags = new ArrayList<>();
            for (String homeTag : homeTags) {
                if (tagList.contains(homeTag)){
                    newTags.add(homeTag);
                }
            }
            for (String s : tagList) {
                if (!newTags.contains(s)){
                    newTags.add(s);
                }
            }
            saveLastTagsState(newTags);
            mView.initTagRecycler(tag2TagBean(newTags));
        }
    }

    private List<HomeTagBean> tag2TagBean(List<String> tagList) {
        List<HomeTagBean> list = new ArrayList<>();
        for (String s : tagList) {
            list.add(new HomeTagBean(s,false));
        }
        // The first tag starts selected and all others start unselected.
        list.get(0).setCheck(true);
        return list;
    }

    public void saveLastTagsState(List<String> tags){
        MySPUtils.saveHomeTags(tags);
    }

    public void onConnectMesh(String meshId,String meshName,String pwd){
        // Returns silently when meshId or pwd is empty, but meshName may be empty. meshId must
        // parse as an int or Integer.parseInt throws.
        if (TextUtils.isEmpty(meshId)||TextUtils.isEmpty(pwd)) return;
        BaseApplication.MESH_NAME = meshName;
        BaseApplication.needReJoin = false;
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(meshId)),pwd.getBytes(),(byte)0xA6);
        MeshService.getInstance().API_auto_join_mesh();
        mView.onConnectMesh("正在连接mesh");
        // Any earlier timer is disposed first, so only the newest connection attempt can time out.
        stopConnectTimer();
        // Emits ten ticks, one per second starting at once, so it completes about nine seconds
        // later on the main thread and then reports the timeout unless disposed earlier.
        connectTimer = Flowable.intervalRange(0,10,0,1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {

                })
                .doOnComplete(() -> {
                    LogUtils.e("超时未连接");
                    mView.connectOverTime();
                })
                .subscribe();
    }

    public void stopConnectTimer(){
        if (connectTimer!=null&&!connectTimer.isDisposed()){
            connectTimer.dispose();
        }
    }

    public void getRoomList(){
        floorModel.getAllFloor2(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<FloorBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FloorBean> roomBeans) {
                        // Passes the floors returned by getAllFloor2 to onLoadGroupList; errors
                        // fall back to a fixed message.
                        mView.onLoadGroupList(roomBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取房间信息异常，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
