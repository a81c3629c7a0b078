/*
 * Lists mesh devices and lets the user start group initialisation, or act on a single device,
 * through InitDevPresenter. Loading starts with the refresh spinner on and ends in loadBleSuccess,
 * which stops the spinner and refills listBle; a pull to refresh repeats the same request. The
 * menu and item clicks only trigger presenter methods, and the view exposes the device list and
 * the clicked device through getBleList and getMyBle.
 */
package com.calbenor.ble.mghome.ui.atv.edit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseBleActivity;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.mvp.ivew.atv.IInitDev;
import com.calbenor.ble.mghome.mvp.presenter.atv.InitDevPresenter;
import com.calbenor.ble.mghome.ui.adapter.atv.InitDevItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class InitDevAtv extends BaseBleActivity<IInitDev, InitDevPresenter>
    implements IInitDev {

  TextView tvBack;
  TextView tvTitle;
  TextView tvMenu;
  RecyclerView mRecycler;
  SwipeRefreshLayout mSwipe;

  private InitDevItemAdapter devAdapter;
  private List<MyBleBean> listBle = new ArrayList<>();
  /**
   * Device from the last item child click; it is stored before onUpdate is called, so getMyBle
   * returns it during that call.
   */
  private MyBleBean clickBle;

  @Override
  protected InitDevPresenter initPresenter() {
    return new InitDevPresenter();
  }

  @Override protected void initLayoutAfter(Bundle savedInstanceState) {
    this.tvTitle.setText("设备Group初始化");
    this.tvMenu.setText("初始化");

    mSwipe.setOnRefreshListener(
        () -> mPresenter.getMeshDev());
    ClickUtils.applyGlobalDebouncing(tvBack, v -> onClickToolbarCallBack(v));
    ClickUtils.applyGlobalDebouncing(tvMenu, v -> mPresenter.initDevGroupInfo());
    initRecycler();

    // The spinner is turned on here for the first load, since otherwise only a user pull shows it.
    mSwipe.setRefreshing(true);
    mPresenter.getMeshDev();
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerMeshCallBack();
  }

  /**
   * Creates the adapter on the first call; later calls refill the existing adapter from listBle.
   */
  private void initRecycler(){
    if(null == devAdapter){
      devAdapter = new InitDevItemAdapter(listBle);
      devAdapter.setOnItemChildClickListener(((adapter, view, position) -> {
        clickBle = listBle.get(position);
        mPresenter.onUpdate();
      }));
      mRecycler.setAdapter(devAdapter);
    }else{
      devAdapter.replaceData(listBle);
    }
  }

  @Override public void loadBleSuccess(List<MyBleBean> myBleList) {
    // Stops the spinner whether the load came from the initial request or from a pull.
    if(mSwipe.isRefreshing()){
      mSwipe.setRefreshing(false);
    }
    listBle.clear();
    listBle.addAll(myBleList);
    initRecycler();
  }

  /**
   * Returns the live list, so later loads change what callers hold.
   */
  @Override public List<MyBleBean> getBleList() {
    return listBle;
  }

  @Override public MyBleBean getMyBle() {
    return clickBle;
  }

  @Override protected int setLayoutId() {
    return R.layout.atv_init_dev;
  }
}
