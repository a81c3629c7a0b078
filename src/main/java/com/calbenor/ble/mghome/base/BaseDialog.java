/*
 * Base for dialogs with a fixed layout. The constructor inflates the subclass layout and binds its
 * views; onCreate sets that layout as content, lets back cancel the dialog but not outside taps,
 * applies the pop animation, then calls initAfter. A helper centres the window and sets its size.
 */
package com.calbenor.ble.mghome.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.calbenor.ble.mghome.R;

public abstract class BaseDialog extends AppCompatDialog {

    private View mView;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        // initLayout runs from this constructor, before subclass field initializers, so it must
        // not depend on them; bound views are ready before the dialog is shown.
        mView = LayoutInflater.from(context).inflate(initLayout(), null);
        ButterKnife.bind(this, mView);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mView = LayoutInflater.from(context).inflate(initLayout(), null);
        ButterKnife.bind(this, mView);
    }

    protected abstract int initLayout();

    protected abstract void initAfter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);

        setClickBackDismissDialog(true);//设置点击back按钮响应
        setClickOutsideDismissDialog(false);//设置点击外部响应
        setAnim(R.style.pop_and_dialog_anim_style); //设置弹窗的动画样式
        // initAfter runs last, after content and window options are set, and only once, since
        // onCreate runs on the first show.
        initAfter();
    }

    public void setClickBackDismissDialog(Boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setClickOutsideDismissDialog(Boolean outSize) {
        setCanceledOnTouchOutside(outSize);
    }

    protected void setAnim(int anim) {
        //设置弹窗的动画样式
        Window dialogWindow = getWindow();
        // getWindow can be null, in which case no animation is set.
        if (null != dialogWindow) {
            dialogWindow.setWindowAnimations(anim);
        }
    }

    protected void setDialogWindowAttr(int windowWidth, int windowHeight) {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                lp.width = windowWidth; // 宽度
                // A height of -1, which is also the value of MATCH_PARENT, leaves the current
                // height as it is; the width is always applied.
                if (windowHeight != -1) {
                    lp.height = windowHeight; // 高度
                }
                window.setAttributes(lp);
            }
        }
    }

}
