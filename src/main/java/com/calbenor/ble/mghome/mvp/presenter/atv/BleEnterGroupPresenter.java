/*
 * Loads the devices a user can pick for a group as a four-level tree of group beans, pre-ticks the
 * ones the view already has selected, and later collects the ticked devices for saving. getData
 * fetches the tree and hands it to filterSel. filterSel sets check flags by device id through
 * isCheck and then passes the list to the view. onSaveSelData walks the same tree read back from
 * the view's adapter, gathers the checked leaf devices and stores them in TemporaryDataUtils
 * before telling the view it succeeded.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.model.deal.BleGroupModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IBleEnterGroup;
import com.calbenor.ble.mghome.utils.TemporaryDataUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BleEnterGroupPresenter extends BasePresenter<IBleEnterGroup> {

    private BleGroupModel model;


    public BleEnterGroupPresenter() {
        model = new BleGroupModel();
    }

    public void getData(){
        // The third argument is a fresh empty list on every call. The tree arrives through onNext,
        // and each emission is filtered before it reaches the view.
        model.getCanChooseBleInfo(BaseApplication.getInstance().getUserId_2(),false,new ArrayList<>())
                .subscribe(new Observer<List<MultiItemEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(List<MultiItemEntity> multiItemEntities) {
                        filterSel(multiItemEntities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Falls back to a fixed message when the error carries none.
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取数据分类异常":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    private void filterSel(List<MultiItemEntity> list) {
        List<MyBleBean> selData = mView.getSelBle();
        // With nothing selected, or nothing loaded, the tree goes to the view with its check flags
        // untouched.
        if (selData==null||selData.size()==0||list==null||list.size()==0){
            mView.loadDataBack(list);
            return;
        }
        // Only top-level BleGroupFBean items are walked; any other item type in the list passes
        // through unchanged.
        for (MultiItemEntity multiItemEntity : list) {
            if (multiItemEntity instanceof BleGroupFBean){
                BleGroupFBean f= (BleGroupFBean) multiItemEntity;
                if (f.getSubItems()!=null){
                    for (BleGroupSBean sBean : f.getSubItems()) {
                        if (sBean.getSubItems()!=null){
                            for (BleGroupTBean tBean : sBean.getSubItems()) {
                                // A third-level node without children is itself the selectable
                                // device, so its own id decides its flag.
                                if (tBean.getSubItems()==null){
                                    tBean.setCheck(isCheck(selData,tBean.getmBle()));
                                }else {
                                    List<BleGroupFourBean> fourBeans = tBean.getSubItems();
                                    // If the parent device is selected, every child is ticked
                                    // whatever its own id. For example, with selection {A} and a
                                    // node for A holding children B and C, both B and C end up
                                    // checked.
                                    if (isCheck(selData,tBean.getmBle())){
                                        for (BleGroupFourBean fourBean : fourBeans) {
                                            fourBean.setCheck(true);
                                        }
                                    }else {
                                        // Otherwise each child is ticked only when its own id is
                                        // in the selection, which also clears flags left from an
                                        // earlier pass.
                                        for (BleGroupFourBean fourBean : fourBeans) {
                                            fourBean.setCheck(isCheck(selData,fourBean.getmBle()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        mView.loadDataBack(list);
    }

    /**
     * Linear scan comparing ids with equals, so each call costs one pass over the selection and
     * matching is by id, not by object identity.
     */
    private boolean isCheck(List<MyBleBean> selBle, MyBleBean mBle) {
        for (MyBleBean myBleBean : selBle) {
            if (myBleBean.getId().equals(mBle.getId())){
                return true;
            }
        }
        return false;
    }


    public void onSaveSelData() {
        List<MultiItemEntity> items = mView.getAdapterData();
        // An empty adapter means nothing can be checked, so the save stops with an error before
        // building the list.
        if (items==null||items.size()==0){
            mView.showErr("请先选择设备");
            return;
        }
        List<MyBleBean> saveList = new ArrayList<>();
        for (MultiItemEntity item : items) {
            if (item instanceof BleGroupFBean){
                BleGroupFBean f = (BleGroupFBean)item;
                if (f.getSubItems()!=null){
                    for (BleGroupSBean sBean : f.getSubItems()) {
                        if (sBean.getSubItems()!=null){
                            for (BleGroupTBean tBean : sBean.getSubItems()) {
                                // Mirrors filterSel: a childless node contributes its own device.
                                // For a node with children, only the checked children are saved
                                // and the node's own flag is ignored.
                                if (tBean.getSubItems()==null){
                                    if (tBean.isCheck()){
                                        saveList.add(tBean.getmBle());
                                    }
                                }else {
                                    List<BleGroupFourBean> fourBeans = tBean.getSubItems();
                                    for (BleGroupFourBean fourBean : fourBeans) {
                                        if (fourBean.isCheck()){
                                            saveList.add(fourBean.getmBle());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The view is told of success only when at least one device was collected; otherwise it
        // gets the same error as for an empty adapter.
        if (saveList.size()==0){
            mView.showErr("请先选择设备");
            return;
        }
        // Stores the gathered devices in the TemporaryDataUtils singleton before the view is
        // notified, so the data is in place when onSaveDataSuccess runs.
        TemporaryDataUtils.getInstance().onSaveMyBleBeanList(saveList);
        mView.onSaveDataSuccess();

    }
}
