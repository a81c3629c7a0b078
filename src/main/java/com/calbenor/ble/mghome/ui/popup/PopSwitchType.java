/*
 * Top-sliding popup for choosing whether the current page shows devices, groups or scenes.
 * onClickType is reached through PopSwitchType_ViewBinding. It turns the tapped view into one of
 * the TYPE_ constants, reports it to the optional listener and dismisses the popup.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.content.Context;
import android.view.View;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BasePopupWindow;

/**
 * 切换当前分页类型的界面
 * 设备、群组或场景
 */
public class PopSwitchType extends BasePopupWindow {

    /**
     * 设备
     */
    public static final int TYPE_DEVICE = 0;
    /**
     * 群组
     */
    public static final int TYPE_GROUP = 1;
    /**
     * 场景
     */
    public static final int TYPE_SCENE = 2;

    private OnPopSwitchTypeChangerBack listener;

    public void setListener(OnPopSwitchTypeChangerBack listener) {
        this.listener = listener;
    }

    public PopSwitchType(Context context) {
        super(context);
    }

    @Override
    protected int getViewId() {
        return R.layout.pop_switch_type;
    }

    @Override
    protected int getAnimId() {
        return R.style.pop_top_in_top_exit;
    }

    @Override
    protected void initAfterViews() {
    }

    /**
     * tvGroup gives 1 and tvScene gives 2. tvDevice and any unmatched id fall into the default and
     * give 0, so every click reports a type.
     */
    void onClickType(View view) {
        int type;
        switch (view.getId()) {
            case R.id.tvGroup: {
                type = TYPE_GROUP;
                break;
            }
            case R.id.tvScene: {
                type = TYPE_SCENE;
                break;
            }
            case R.id.tvDevice:
            default: {
                type = TYPE_DEVICE;
                break;
            }
        }
        if (listener != null) listener.onPopSwitchTypeSelCallBack(type);
        dismiss();
    }


    /**
     * 分页类型弹出的监听
     */
    public interface OnPopSwitchTypeChangerBack {

        /**
         * @param type 选择类型
         */
        void onPopSwitchTypeSelCallBack(int type);

    }


}
