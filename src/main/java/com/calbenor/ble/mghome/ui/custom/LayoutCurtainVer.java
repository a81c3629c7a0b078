/*
 * Wraps a vertical curtain control, made of a CurtainVerBtn, a VerticalSeekBar and a percent
 * label, and keeps them consistent when either input moves. The seek bar progress is set to 100
 * minus the button percent, and the label shows the button percent. User changes are reported to
 * the outer listener as the seek bar's value, and setOpenPercent takes that same value.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseLinearLayout;
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn;

public class LayoutCurtainVer extends BaseLinearLayout implements CurtainVerBtn.OnCurtainBtnChangerListener
    , VerticalSeekBar.OnVerticalSeekBarChangeBack {

    CurtainVerBtn mCurtainVerBtn;

    VerticalSeekBar vSeekBar;

    TextView tvPercent;

    public void setListener(CurtainVerBtn.OnCurtainBtnChangerListener listener) {
        this.listener = listener;
    }

    private CurtainVerBtn.OnCurtainBtnChangerListener listener;

    public LayoutCurtainVer(Context context) {
        super(context);
    }

    public LayoutCurtainVer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutCurtainVer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAfter() {
        mCurtainVerBtn.setListener(this);
        vSeekBar.setSeekBack(this);
        // Starts both views at the midpoint, where 50 and 100 - 50 agree.
        vSeekBar.setProgress(50);
        mCurtainVerBtn.setPercent(50);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_curtain_ver;
    }

    /**
     * The seek bar progress runs opposite to the button percent.
     */
    @Override
    public void onCurtainBtnChange(int percent, boolean userAction, boolean allowCallBack) {
        // With allowCallBack false, neither the seek bar nor the label follows the button.
        if (allowCallBack) {
            vSeekBar.setProgress(100 - percent);
            tvPercent.setText(String.format("%s%%", percent));
        }
        if (userAction && allowCallBack) {
            if (listener != null) {
                // A button value of 30 reports 70, the seek bar progress just set.
                listener.onCurtainBtnChange(100 - percent, true, true);
            }
        }
    }

    @Override
    public void onVerticalSeekBarChangeBack(int progress, boolean userAction, boolean allowCallBack) {
        if (userAction) {
            // A seek bar value of 70 shows 30% and moves the button to 30.
            tvPercent.setText(String.format("%s%%", 100 - progress));
            mCurtainVerBtn.setPercent(100 - progress);
        }
        if (allowCallBack && userAction) {
            if (listener != null) {
                // Progress is passed unchanged, matching the value onCurtainBtnChange sends.
                listener.onCurtainBtnChange(progress, true, true);
            }
        }
    }

    /**
     * The seek bar takes openPercent directly; the button and label take its complement. No
     * listener is called.
     */
    public void setOpenPercent(int openPercent) {
        vSeekBar.setProgress(openPercent);
        mCurtainVerBtn.setPercent(100 - openPercent);
        tvPercent.setText(String.format("%s%%", 100 - openPercent));
    }
}
