/*
 * Lists the rooms that one unit of a device belongs to, so the user can pick a room to remove it
 * from. setBle reads the unit's group ids and matches them against the mesh's named groups. It
 * builds listRoom with a leading entry of id -1 for removing the unit from all rooms. Tapping a
 * row passes that RoomBean to the listener. The adapter is created on the first setBle that
 * reaches the end, and it is reused afterwards.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.ui.adapter.dialog.BleRoomAdapter;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import java.util.ArrayList;
import java.util.List;

public class BleRoomDialog extends BaseDialog {

    RecyclerView mRecycler;

    private BleRoomAdapter roomAdapter;
    private OnSelRemoveRoomListener listener;
    private MyBleBean ble;
    private List<RoomBean> listRoom = new ArrayList<>();


    public BleRoomDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    public void setBle(MyBleBean bleBean) {
        this.ble = bleBean;
        // The unit is chosen by the bean's loop index, so bleBean must be non-null and the index
        // must lie within unitInfoList.
        List<Integer> groupIds = ble.getDevice().unitInfoList.get(ble.getLoopIndex()).groupList;
        GroupNameManagement.MeshGroupNameInfo manaInfo = MeshService.getInstance().groupNameManagementGet(MeshUtils.getMeshId());
        // If the mesh has no group info, or either list is null or empty, the method returns
        // before clearing, so the dialog keeps whatever rooms it held last.
        if (manaInfo == null) {
            return;
        }
        List<GroupNameManagement.GroupNameInfo> groupInfos = manaInfo.groupList;
        if (groupIds == null || groupIds.size() == 0
                || groupInfos == null || groupInfos.size() == 0) {
            return;
        }
        this.listRoom.clear();
        // This entry is always first, so position 0 means removal from all rooms; for group ids
        // [3, 5] where only 5 is named in the mesh, the list is the -1 entry and then room 5.
        RoomBean defBean = new RoomBean();
        defBean.setRoomId(-1);
        defBean.setRoomName("所有房间移出");
        defBean.setVersion(0);
        this.listRoom.add(defBean);
        // Only groups that appear both in the device's list and in the mesh's named groups become
        // rooms, in the mesh's order. A groupId repeated in groupIds adds the same room twice.
        for (GroupNameManagement.GroupNameInfo groupInfo : groupInfos) {
            for (Integer groupId : groupIds) {
                if (groupId == groupInfo.groupId) {
                    RoomBean item = new RoomBean();
                    item.setRoomId(groupInfo.groupId);
                    item.setRoomName(groupInfo.name);
                    item.setVersion(groupInfo.version);
                    this.listRoom.add(item);
                }
            }
        }
        initRecycler();
    }

    private void initRecycler() {
        if (roomAdapter == null) {
            roomAdapter = new BleRoomAdapter(listRoom);
            mRecycler.setAdapter(roomAdapter);
            // The click handler reads listRoom by position, so it sees the list as rebuilt by the
            // latest setBle.
            roomAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (listener != null) {
                    listener.onSelRemoveRoomCallBack(listRoom.get(position));
                }
            });
        } else {
            // Later calls hand the adapter the same listRoom after it has been refilled.
            roomAdapter.setNewData(listRoom);
        }
    }

    public void setListener(OnSelRemoveRoomListener listener) {
        this.listener = listener;
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_ble_room;
    }

    @Override
    protected void initAfter() {

    }

    public interface OnSelRemoveRoomListener {
        void onSelRemoveRoomCallBack(RoomBean room);
    }
}
