/*
 * Dialog listing floors in a RecyclerView and letting the user pick one and confirm it to a
 * callback. initAfter builds the adapter from whatever list setListFloor gave before; later calls
 * push new data straight into it. Item taps record the chosen floor and highlight its row, and
 * show resets both so each showing starts without a choice.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.ui.adapter.dialog.MoveToFloorAdapter;
import com.calbenor.ble.mghome.ui.custom.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class MoveToFloorDialog extends BaseDialog {

    RecyclerView mRecycler;
    private MoveToFloorAdapter adapter;
    private List<FloorBean> listFloor = new ArrayList<>();
    private OnSelectFloorCallBack callBack;
    /**
     * Null until a row is tapped; sure refuses to proceed while it is null.
     */
    private FloorBean selFloor;

    public MoveToFloorDialog(Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
    }

    public void setListFloor(List<FloorBean> listFloor) {
        // The field and the adapter share this list, so a tap position indexes the data being
        // shown.
        this.listFloor = listFloor;
        if (adapter != null)
            adapter.setNewData(this.listFloor);
    }

    public void setCallBack(OnSelectFloorCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int initLayout() {
        return R.layout.dialog_move_to_floor;
    }

    @Override
    protected void initAfter() {
        setClickOutsideDismissDialog(true);
        adapter = new MoveToFloorAdapter(listFloor);
        mRecycler.setAdapter(adapter);
        EmptyView emptyView = new EmptyView(getContext());
        emptyView.setHint("暂无可移动的楼层");
        adapter.setEmptyView(emptyView);
        // The lambda parameter shadows the field, hence this.adapter to reach the dialog's own
        // adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            selFloor = listFloor.get(position);
            this.adapter.setClickPosition(position);
        });
    }

    void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSure:
                if (selFloor == null) {
                    ToastUtils.showShort("请先选择需要移动的楼层");
                } else {
                    if (callBack != null) {
                        // The callback fires before dismiss; with no callback set the dialog still
                        // closes.
                        callBack.onSelectFloorBack(selFloor);
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        selFloor = null;
        // Skipped while adapter is null, before initAfter has run; -1 is a position no row has,
        // matching the cleared selFloor.
        if (adapter != null)
            adapter.setClickPosition(-1);
        super.show();
    }

    public interface OnSelectFloorCallBack {
        void onSelectFloorBack(FloorBean floorBean);
    }
}
