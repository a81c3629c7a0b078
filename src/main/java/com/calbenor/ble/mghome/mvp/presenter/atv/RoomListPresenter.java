/*
 * Presents the rooms of one floor. Each public method reads its inputs from the IRoomList view
 * (floor id, room list, selected rooms), calls RoomModel or FloorModel, and pushes the results or
 * error text back to the view. Create, move and delete all end by calling loadRoomList again, so
 * after every change the list is refreshed from the model. Rename and reorder instead edit the
 * beans the view already holds and save them without reloading. Each observer uses a fixed message
 * when the error has no text.
 */
package com.calbenor.ble.mghome.mvp.presenter.atv;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BasePresenter;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.deal.FloorModel;
import com.calbenor.ble.mghome.model.deal.RoomModel;
import com.calbenor.ble.mghome.mvp.ivew.atv.IRoomList;
import com.calbenor.ble.mghome.utils.MeshUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class RoomListPresenter extends BasePresenter<IRoomList> {
    /**
     * Room data source for loading, creating, renaming, reordering, moving and deleting rooms.
     */
    private RoomModel model = new RoomModel();
    /**
     * Used only by getFloorList to fetch the floors a room can be moved to.
     */
    private FloorModel floorModel = new FloorModel();

    /**
     * 加载房间列表
     */
    public void loadRoomList() {
        // Loads the current user's rooms on the floor the view reports. The spinner shown on
        // subscribe is hidden by either onError or onComplete, so onNext only hands the list over.
        model.getRoomList2(BaseApplication.getInstance().getUserId_2(), mView.getFloorId())
                .subscribe(new Observer<List<RoomBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(List<RoomBean> roomBeans) {
                        mView.onLoadRoomListSuccess(roomBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取房间失败" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.hideProgress();
                    }
                });
    }

    /**
     * 创建房间
     */
    public void createRoom(String roomName) {
        // A room cannot be created until a mesh id exists; with an empty id the view gets a
        // warning and no request is made.
        if (TextUtils.isEmpty(MeshUtils.getMeshId())) {
            mView.showWrong("请先加入网络");
            return;
        }
        model.onCreateGroup2(BaseApplication.getInstance().getUserId_2(), roomName, mView.getFloorId())
                .subscribe(new Observer<RoomBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RoomBean roomBean) {
                        // After a successful create the whole list is reloaded rather than
                        // inserting the returned bean, so the order shown comes from the model.
                        loadRoomList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "创建房间" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 修改房间名称
     */
    public void updateRoom(int pos, String roomName) {
        // pos must be a valid index into the view's current list. The bean is renamed in place, so
        // the view's copy shows the new name without a reload.
        RoomBean bean = mView.getRoomList().get(pos);
        bean.setRoomName(roomName);
        model.updateRoom(bean);
    }

    /**
     * 获取除当前楼层以外的楼层列表
     */
    public void getFloorList() {
        floorModel.getAllFloor2(BaseApplication.getInstance().getUserId_2())
                .subscribe(new Observer<List<FloorBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FloorBean> floorBeans) {
                        // Drops the floor the rooms currently sit on, so the picker offers only
                        // other floors; for example, floors 1, 2 and 3 with current floor 2 leave
                        // 1 and 3.
                        for (FloorBean bean : floorBeans) {
                            if (bean.getFloorId() == mView.getFloorId()) {
                                floorBeans.remove(bean);
                                // Stops right after the removal, because continuing a for-each
                                // over a list just changed this way would fail on the next step.
                                break;
                            }
                        }
                        mView.loadFloorListSuccess(floorBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "获取楼层列表异常" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 移动房间到其他楼层
     */
    public void moveToFloor(final FloorBean nFloor) {
        // The selection is read once here and passed to the model together with the target floor.
        final List<RoomBean> selList = mView.getSelRoom();
        model.onMoveRoom2(BaseApplication.getInstance().getUserId_2(), selList, nFloor)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mView.showProgress("");
                    }

                    @Override
                    public void onNext(String msg) {
                        // The progress shown in onSubscribe is not hidden on this path;
                        // loadRoomList starts its own request and hides progress when that request
                        // completes.
                        mView.showSuccess(msg);
                        loadRoomList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "房间移动失败，请重试" : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 房间间进行拖动之后，重新整理房间顺序
     */
    public void updateRoomOrder() {
        List<RoomBean> roomList = mView.getRoomList();
        RoomBean bean;
        // Each room's order becomes its position after the drag and is saved one room at a time;
        // for example, a list dragged into B, A, C stores B=0, A=1, C=2.
        for (int i = 0; i < roomList.size(); i++) {
            bean = roomList.get(i);
            bean.setOrder(i);
            model.updateRoom(bean);
        }
    }

    /**
     * 删除房间
     */
    public void delRoom() {
        List<RoomBean> selList = mView.getSelRoom();
        // Deletion needs exactly one selected room; more than one, or none, gives a warning and
        // sends nothing.
        if (selList.size() > 1) {
            mView.showWrong("每次只能删除一个房间");
            return;
        }
        if (selList.size() == 0) {
            mView.showWrong("请先选择房间");
            return;
        }

        model.onDelRoom(selList.get(0)).subscribe(new Observer<RoomBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RoomBean roomBean) {
                // The toast names the room from the bean the model returns, then the list is
                // reloaded so the deleted room disappears.
                mView.showToast("删除" + roomBean.getRoomName() + "成功");
                loadRoomList();
            }

            @Override
            public void onError(Throwable e) {
                mView.showErr(TextUtils.isEmpty(e.getMessage()) ? "删除房间失败，请重试" : e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
