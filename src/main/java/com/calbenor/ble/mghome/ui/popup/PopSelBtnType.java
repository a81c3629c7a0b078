/*
 * Popup offering three button types: light, vertical curtain and horizontal curtain. It reports
 * the choice through the BTN_ constants. Clicks arrive at onClickType through
 * PopSelBtnType_ViewBinding. onClickType calls the listener only when one is set and dismisses the
 * popup on every path.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.content.Context;
import android.view.View;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BasePopupWindow;

/**
 * 选择按钮类型界面
 */
public class PopSelBtnType extends BasePopupWindow {

    /**
     * 灯光
     */
    public static final int BTN_LIGHT=1;
    /**
     * 窗帘-垂直
     */
    public static final int BTN_CURTAIN_VER=2;
    /**
     * 窗帘-水平
     */
    public static final int BTN_CURTAIN_HOR=3;


    private OnPopSelBtnTypeSelListener listener;

    public void setListener(OnPopSelBtnTypeSelListener listener) {
        this.listener = listener;
    }

    public PopSelBtnType(Context context) {
        super(context);
    }

    @Override
    protected int getViewId() {
        return R.layout.pop_sel_btn_type;
    }

    @Override
    protected int getAnimId() {
        return R.style.pop_top_in_top_exit;
    }

    @Override
    protected void initAfterViews() {
    }

    /**
     * Without a listener the popup simply closes. Otherwise the view id selects the constant
     * passed back; for example, tvCurtainHor gives 3 and tvLight gives 1. An unmatched id sends
     * nothing before the popup is dismissed.
     */
    void onClickType(View view) {
        if (listener == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.tvCurtainHor: {
                listener.onSelBtnTypeCallBack(BTN_CURTAIN_HOR);
                break;
            }
            case R.id.tvCurtainVer: {
                listener.onSelBtnTypeCallBack(BTN_CURTAIN_VER);
                break;
            }
            case R.id.tvLight: {
                listener.onSelBtnTypeCallBack(BTN_LIGHT);
                break;
            }
        }
        dismiss();
    }


    public interface OnPopSelBtnTypeSelListener {
        /**
         * 类型选择回调
         *
         * @param type 类型
         */
        void onSelBtnTypeCallBack(int type);
    }


}
