/*
 * Shows a sync button that asks for confirmation before telling a registered listener to
 * resynchronize scenes. The click arrives through SyncSceneLayout_ViewBinding, which calls
 * onClickSyncScene. The listener set with setListener receives the result.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseLinearLayout;

public class SyncSceneLayout extends BaseLinearLayout {
    private OnSyncSceneLayoutCallBackListener listener;

    public void setListener(OnSyncSceneLayoutCallBackListener listener) {
        this.listener = listener;
    }

    public SyncSceneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SyncSceneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncSceneLayout(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_sync_scene;
    }

    @Override
    protected void initAfter() {

    }

    /**
     * Package-private so that the binding class in this package can call it. Only the positive
     * button notifies the listener, and nothing happens when no listener is set. The negative
     * button just dismisses the dialog.
     */
    void onClickSyncScene(View view) {
        new AlertDialog.Builder(getContext()).setMessage("是否要同步场景?(当前场景将被清空，重新同步mesh场景。)").setPositiveButton("是", (dialogInterface, i) -> {
            if (listener!=null){
                listener.onSyncSceneCallBack();
            }
        }).setNegativeButton("否",null).show();
    }

    public interface OnSyncSceneLayoutCallBackListener {
        void onSyncSceneCallBack();
    }
}
