/*
 * Drives the home screen. It merges the tag names defined in resources with the order saved
 * through MySPUtils, hands the result to the view as HomeTagBean items, and saves the tag order
 * back when asked. It also runs a timed mesh scan and configures and joins a mesh from an id, name
 * and password. Finally, it loads the group names of the last saved mesh off the main thread, and
 * the results or errors reach the view through mView on the main thread.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IHome;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomePresenter extends BasePresenter<IHome> {

    public HomePresenter() {
    }

    public void initTagData() {

        // The resource array is the authority: a saved tag no longer in it is dropped below, and
        // any tag in it that was never saved is appended.
        List<String> homeNameList = Arrays.asList(mView.getMyContext().getResources().getStringArray(R.array.homeTagListName));

        List<String> lastTags = MySPUtils.getHomeTags();
        // Null means no order has been saved yet, so the resource order is used as it is and
        // nothing is written back.
        if (lastTags == null) {
            LogUtils.e("说明还未实例化，直接采用最新的");
            mView.initTagRecycler(tag2TagBean(homeNameList));
        } else {
            List<String> finalTagList = new ArrayList<>();

            // Example: saved [B, A, X] and resources [A, B, C]. This loop yields [B, A], the next
            // loop appends C to give [B, A, C], and that list is saved and shown.
            for (String lastTag : lastTags) {
                if (homeNameList.contains(lastTag))
                    finalTagList.add(lastTag);
            }

            for (String newTag : homeNameList) {
                if (!finalTagList.contains(newTag)) {
                    finalTagList.add(newTag);
                }
            }
            // Saving the merged list removes dropped tags from storage, so the next start begins
            // from the same order.
            saveLastTagsState(finalTagList);
            mView.initTagRecycler(tag2TagBean(finalTagList));
        }
    }

    /**
     * 将tag 转化成 tag 对象
     */
    private List<HomeTagBean> tag2TagBean(List<String> mTagList) {
        List<HomeTagBean> mTagBeans = new ArrayList<>();
        for (String tag : mTagList) {
            mTagBeans.add(new HomeTagBean(tag, false));
        }
        // Expects at least one tag, because the first item starts selected and get(0) throws
        // IndexOutOfBoundsException on an empty list.
        mTagBeans.get(0).setCheck(true);
        return mTagBeans;
    }

    public void saveLastTagsState(List<String> tags) {
        MySPUtils.saveHomeTags(tags);
    }


    /**
     * Saves the tag order as the view currently arranges it, keeping only each bean's name; the
     * checked state is not stored.
     */
    public void saveLastListTag(List<HomeTagBean> listTags) {
        List<String> list = new ArrayList<>();
        for (HomeTagBean tag : listTags) {
            list.add(tag.getTagName());
        }
        saveLastTagsState(list);
    }

    // ================================ 扫描连接网络 ================================

    public void scanMesh() {

        LogUtils.e("开始扫描mesh");
        MeshService.getInstance().API_scan_homeid(true);

        // Emits 0 to 4 one second apart, starting at once. Completion, and with it the call that
        // stops the scan, comes about four seconds after the scan starts; the ticks themselves
        // only log.
        Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtils.e("扫描时间 " + aLong);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.e("时间到，停止扫描mesh");
                        MeshService.getInstance().API_scan_homeid(false);
                    }
                }).subscribe();
    }

    public void onConnectMesh(String meshId, String meshName, String meshPass) {
        // These static fields are set before the join starts, so code that reads them sees the new
        // mesh name and no pending rejoin.
        BaseApplication.MESH_NAME = meshName;
        BaseApplication.needReJoin = false;
        // meshId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException, which nothing here catches.
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(meshId)), meshPass.getBytes(), (byte) -90);
        MeshService.getInstance().API_auto_join_mesh();
    }

    // ================================ 获取分组列表 ================================

    public void onGetGroupList() {

        Observable.create((ObservableOnSubscribe<List<GroupNameManagement.GroupNameInfo>>) emitter -> {
            try {
                // The saved mesh id is parsed as a decimal int, turned into bytes and then hex to
                // form the lookup key. A non-numeric id lands in the catch below.
                String lIdStr = Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(MySPUtils.getLastMeshId())));
                GroupNameManagement.MeshGroupNameInfo groupNames = MeshService.getInstance().groupNameManagementGet(lIdStr);
                // With no stored entry or no group list, nothing is emitted and only onComplete
                // runs, so the view gets no callback at all.
                if (groupNames != null && groupNames.groupList != null) {
                    // The sort works on a copy, so the library's own list keeps its order; groups
                    // arrive in ascending groupId order.
                    List<GroupNameManagement.GroupNameInfo> groupList = new ArrayList<>(groupNames.groupList);
                    Collections.sort(groupList, (o1, o2) -> Integer.compare(o1.groupId, o2.groupId));
                    emitter.onNext(groupList);
                }
                emitter.onComplete();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                emitter.onError(new Throwable("获取分组列表失败"));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GroupNameManagement.GroupNameInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<GroupNameManagement.GroupNameInfo> list) {
                        // An empty but non-null list is reported as "no groups", not as an error.
                        if (list == null || list.size() == 0) {
                            mView.showWrong("暂无分组信息");
                        } else {
                            mView.onLoadGroupList(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Falls back to the generic failure text when the error carries no
                        // message.
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取分组列表失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
