/*
 * Builds a popup's content in the constructor from the subclass's layout and animation ids, then
 * hands off to initAfterViews. showAtLocation and the four-argument showAsDropDown dim the host
 * activity's window, and showAbove dims through showAtLocation. dismiss restores the alpha, and
 * the activity is found by unwrapping the context.
 */
package com.calbenor.ble.mghome.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

/**
 * 弹出窗口的基类: inflates getViewId(), binds it with ButterKnife, then calls initAfterViews().
 * Wrap-content, focusable, dismissed by a touch outside. While shown, the activity behind is dimmed
 * unless a subclass clears isChangeBack.
 */
public abstract class BasePopupWindow extends PopupWindow {

    /**
     * Window alpha while shown; dismiss sets it back to 1.
     */
    private static final float DIM_ALPHA = 0.5f;

    protected Context mContext;
    protected View mView;
    /** Dim the activity behind while shown. */
    protected boolean isChangeBack = true;

    public BasePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        // The abstract hooks run inside this constructor, before any subclass field initializer,
        // so getViewId, getAnimId and initAfterViews must not rely on subclass fields.
        mView = LayoutInflater.from(context).inflate(getViewId(), null);
        setContentView(mView);
        // Binding comes before initAfterViews so the subclass finds its annotated views already
        // set.
        ButterKnife.bind(this, mView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getAnimId() != 0) {
            setAnimationStyle(getAnimId());
        }
        initAfterViews();
    }

    protected abstract int getViewId();

    /** The window animation style, or 0 for none. */
    protected abstract int getAnimId();

    protected abstract void initAfterViews();

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        changeBack(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        changeBack(true);
    }

    /**
     * Shows the window just above anchor, its left edge on the anchor's.
     */
    public void showAbove(View anchor) {
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Height is WRAP_CONTENT, which is negative, so the measured height is used unless a
        // subclass set a fixed one. For example, an anchor top at y 800 and content 200 high put
        // the window at y 600.
        int height = getHeight() > 0 ? getHeight() : mView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        changeBack(false);
    }

    private void changeBack(boolean dim) {
        if (!isChangeBack) {
            return;
        }
        Activity activity = findActivity(mContext);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = dim ? DIM_ALPHA : 1f;
        window.setAttributes(lp);
    }

    /**
     * Walks base contexts through wrappers such as a themed wrapper around an activity. An
     * application context ends the walk with null, and then no dimming happens.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
