/*
 * Manages a user's floors: loads all floors and the rooms not yet placed on a floor, creates and
 * deletes floors, and renames or reorders them. Creation and deletion go through FloorModel
 * streams and call getFloorList on success, so the view is refreshed through loadFloorSuccess
 * rather than patched. Renaming and reordering change the FloorBean objects in the view's own list
 * and write each one back through updateFloor.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IFloor;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class FloorPresenter extends BasePresenter<IFloor> {

    private FloorModel model;
    private RoomModel roomModel;

    public FloorPresenter() {
        model = new FloorModel();
        roomModel = new RoomModel();
    }

    public void getFloorList(){
        model.getAllFloor2(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<FloorBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FloorBean> floorBeans) {
                         // Each emission replaces the whole floor list in the view; failures
                         // report the error's message or a fixed fallback.
                         mView.loadFloorSuccess(floorBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"获取楼层列表异常":e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getNotFloorRooms(){
        roomModel.getNotFloorRoomList2(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<RoomBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<RoomBean> roomBeans) {
                        // Only successful results reach the view; onError does nothing, so on
                        // failure the view gets no list.
                        mView.loadNotFloorRoomList(roomBeans);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void createFloor(String name){
        String meshId = MeshUtils.getMeshId();
        // A floor is tied to a mesh id, so creation stops with a warning when no mesh id is
        // available.
        if (TextUtils.isEmpty(meshId)){
            mView.showWrong("请先连接mesh");
            return;
        }
        FloorBean bean = new FloorBean();
        bean.setUserId(BaseApplication.getInstance().getUserId_2());
        bean.setFloorName(name);
        List<FloorBean> listFloor = mView.getListFloor();
        // New floors are appended: with three floors holding orders 0, 1 and 2, the new one gets
        // order 3.
        bean.setOrder(listFloor.size());
        bean.setMeshId(MeshUtils.getMeshId());
        model.createFloor(BaseApplication.getInstance().getUserId_2(),bean)
                .subscribe(new Observer<FloorBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(FloorBean floorBean) {
                        // On success the full list is fetched again instead of inserting the
                        // returned bean, so the view shows what the model now holds.
                        getFloorList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"新建楼失败，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    public void delSelFloor(){
        List<FloorBean> selFloor = mView.getSelFloor();
        // Deletion needs at least one selected floor; a null or empty selection only produces a
        // warning.
        if (selFloor==null||selFloor.size()==0){
            mView.showWrong("请先选择楼层");
            return;
        }
        model.delFloorList(selFloor)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(String s) {
                        getFloorList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage())?"楼层删除失败，请重试":e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    public void updateFloorName(int pos,String name){
        List<FloorBean> listFloor = mView.getListFloor();
        // pos indexes the view's list. The bean is renamed in place, so the view's copy changes
        // too, and then it is written through the model.
        FloorBean oldBean = listFloor.get(pos);
        oldBean.setFloorName(name);
        model.updateFloor(oldBean);
    }

    public void updateFloorOrder(){
        List<FloorBean> listFloor = mView.getListFloor();
        // Rewrites each floor's order to its current index, so after the view reorders its list,
        // positions 0, 1 and 2 become the stored orders. Every floor is written, whether or not it
        // moved.
        for (int i = 0; i < listFloor.size(); i++) {
            FloorBean bean = listFloor.get(i);
            bean.setOrder(i);
            model.updateFloor(bean);
        }
    }

}
