/*
 * Top-sliding popup that spans the screen width and reports which menu row the user tapped as an
 * integer type code. The base class inflates the layout and applies the animation returned by the
 * two hooks. Clicks reach onClickMenu through the listeners set up in PopMain_ViewBinding.
 * onClickMenu maps the view id to a code, tells the optional listener and then dismisses the
 * popup.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BasePopupWindow;

/**
 * 主页弹出功能界面
 */
public class PopMain extends BasePopupWindow {

    private OnPopMainChooseListener listener;

    public void setListener(OnPopMainChooseListener listener) {
        this.listener = listener;
    }

    public PopMain(Context context) {
        super(context);
    }

    @Override
    protected int getViewId() {
        return R.layout.pop_main;
    }

    @Override
    protected int getAnimId() {
        return R.style.pop_top_in_top_exit;
    }

    @Override
    protected void initAfterViews() {
        setWidth(ScreenUtils.getScreenWidth());
    }

    /**
     * Maps the tapped id to a code: light 1, curtain 2, comfort 3, safety 4, life 5. Any other id,
     * such as llBtnScene, keeps the initial 0, and that 0 is still passed to the listener when one
     * is set, before the popup closes.
     */
    void onClickMenu(View view) {
        int type = 0;
        switch (view.getId()) {
            case R.id.llBtnComfort: {
                //舒适
                type = 3;
                break;
            }
            case R.id.llBtnCurtain: {
                //窗帘
                type = 2;
                break;
            }
            case R.id.llBtnLife: {
                //生活
                type = 5;
                break;
            }
            case R.id.llBtnLight: {
                //灯光
                type = 1;
                break;
            }
            case R.id.llBtnSafety: {
                //安防
                type = 4;
                break;
            }

        }
        if (listener != null) listener.onPopMainChoose(type);
        dismiss();
    }

    public interface OnPopMainChooseListener {
        /**
         * 弹出选择触发
         *
         * @param type 类型
         */
        void onPopMainChoose(int type);
    }

}
