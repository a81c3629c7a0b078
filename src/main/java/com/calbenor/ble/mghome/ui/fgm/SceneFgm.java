/*
 * Lists scenes under a header that shows the latest mesh message, and recalls a scene over the
 * mesh when its row is tapped. Data loads when the page becomes visible after init, or on a
 * refresh bus event while visible under HomeMainAtv. The presenter returns results through
 * loadSceneList. Taps closer than 500 ms to the previous tap are rejected with a toast.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.bus.BusBean;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IScene;
import com.calbenor.ble.mghome.mvp.presenter.fgm.ScenePresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.SceneListAdapter;
import com.calbenor.ble.mghome.ui.atv.HomeMainAtv;
import com.calbenor.ble.mghome.ui.custom.EmptyView;
import com.calbenor.ble.mghome.ui.custom.SceneMainTopLayout;
import com.calbenor.ble.mghome.utils.MeshMsgUtils;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景
 */
public class SceneFgm extends BaseFragment<IScene, ScenePresenter> implements IScene {
    RecyclerView mRecycler;
    /**
     * Time of the last tap, whether accepted or rejected. Starting at 0 lets the first tap
     * through.
     */
    private Long oldTime = 0L;
    SceneMainTopLayout topLayout;
    private SceneListAdapter sceneAdapter;
    private List<SceneBean> listScene = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_scene;
    }

    @Override
    protected ScenePresenter initPresenter() {
        return new ScenePresenter();
    }

    @Override
    protected void onBusEvent(BusBean busBean) {
        super.onBusEvent(busBean);
        switch (busBean.busId) {
            case R.id.fgm_light_refresh_list:
                // Reloads only when hosted by HomeMainAtv and this page is the visible one.
                if (getActivity() instanceof HomeMainAtv && getUserVisibleHint()) {
                    loadData();
                }
                break;
            case R.id.sent_mesh:
                // topLayout stays null until initRecycler has run.
                if (topLayout != null) {
                    String msg = busBean.getMsg();
                    topLayout.setMeshMsg(msg);
                }
                break;
        }
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        initRecycler();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isInit) loadData();
    }

    //初始化列表
    private void initRecycler() {
        if (sceneAdapter == null) {
            sceneAdapter = new SceneListAdapter(listScene);
            EmptyView view = new EmptyView(getContext());
            view.setHint("暂无场景信息，请检查网络或组建场景");
            sceneAdapter.setEmptyView(view);
            topLayout = new SceneMainTopLayout(getContext());
            topLayout.setMeshMsg(MeshMsgUtils.getLastMsg());
            sceneAdapter.setHeaderView(topLayout);
            // Keeps the header visible when the empty view is shown.
            sceneAdapter.setHeaderAndEmpty(true);
            sceneAdapter.setOnItemChildClickListener(listener);
            mRecycler.setAdapter(sceneAdapter);
        } else sceneAdapter.replaceData(listScene);
    }

    private BaseQuickAdapter.OnItemChildClickListener listener = (adapter, view, position) -> {
        if (view.getId() == R.id.llScene) {
            long nowTime = System.currentTimeMillis();
            // The time is updated even on rejected taps. For example, taps at 1000, 1300 and 1700
            // ms are accepted, rejected (300 ms gap), then rejected again (400 ms gap), so steady
            // fast tapping stays blocked.
            if (nowTime - oldTime > 500) {
                SceneBean bean = listScene.get(position);
                // The scene id is cast to byte, keeping only its low 8 bits, and sent to the mesh
                // broadcast address.
                MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -2147418113, (byte) bean.getMeshSceneId(), APPConstant.TRANSITIONTIME, APPConstant.DELAY, (byte) 2);
                MeshMsgUtils.executeScene(bean);
            } else showToast("您点击的太频繁了");
            oldTime = nowTime;
        }
    };

    /** 加载数据 */
    private void loadData() {
        // With no room selected in the host, all scenes load. Otherwise the presenter's filterData
        // runs.
        if (getSelRoom() == null) mPresenter.getScene();
        else mPresenter.filterData();
    }

    @Override
    public RoomBean getSelRoom() {
        // Requires the host to be HomeMainAtv, otherwise the cast throws.
        return ((HomeMainAtv) getActivity()).getSelRoom();
    }

    @Override
    public void loadSceneList(List<SceneBean> dataList) {
        // Refills the same list object, so the click handler's positions index the new data.
        listScene.clear();
        listScene.addAll(dataList);
        initRecycler();
    }

}
