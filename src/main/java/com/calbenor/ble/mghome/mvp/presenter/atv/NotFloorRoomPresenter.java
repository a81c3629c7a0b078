/*
 * Presenter for rooms not yet placed on a floor. It loads those rooms and the list of floors for
 * the current user, and moves the rooms the view has selected onto a chosen floor. Each call reads
 * the user id at call time, subscribes to a model stream and passes the result to the view. Errors
 * go to the view as the exception's message when it has one, or as a fixed text otherwise. After a
 * successful move, the unassigned room list is fetched again so the view reflects the move.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.INotFloorRoom;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class NotFloorRoomPresenter extends BasePresenter<INotFloorRoom> {
    private RoomModel roomModel = new RoomModel();
    private FloorModel floorModel = new FloorModel();

    /**
     * 获取未分配楼层的房间列表
     */
    public void getNotFloorRoomList() {
        String userId = BaseApplication.getInstance().getUserId_2();
        roomModel.getNotFloorRoomList2(userId)
                .subscribe(new Observer<List<RoomBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<RoomBean> roomBeans) {

                        // Each list the model emits replaces what the view shows for unassigned
                        // rooms.
                        mView.loadNotFloorSuccess(roomBeans);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception whose message is null or empty falls back to the fixed
                        // text.
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ?
                                "获取未分配楼层房间异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void getFloorList() {
        String userId = BaseApplication.getInstance().getUserId_2();
        floorModel.getAllFloor2(userId)
                .subscribe(new Observer<List<FloorBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FloorBean> floorBeans) {
                        // Floors loaded here are the targets the view can offer for moveToFloor.
                        mView.loadFloorListSuccess(floorBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ?
                                "获取楼层列表异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 移至楼层
     * @param floorBean 目标楼层
     */
    public void moveToFloor(FloorBean floorBean) {
        // The selection is read from the view when the move starts, and that same list goes to the
        // model together with the target floor.
        List<RoomBean> roomBeans = mView.getSelRoom();

        String userId = BaseApplication.getInstance().getUserId_2();
        roomModel.onMoveRoom2(userId,roomBeans,floorBean)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Progress is shown, with empty text, as soon as the move request is
                        // subscribed.
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(String s) {
                        // On success the model's message is shown and the unassigned list is
                        // reloaded, which starts a new, separate subscription.
                        mView.showSuccess(s);
                        getNotFloorRoomList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ?
                                "房间移动失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
