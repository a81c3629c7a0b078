/*
 * Wraps a horizontal curtain control, made of a CurtainHorizontalBtn, a SeekBar, two step
 * ImageViews and a percent label, and keeps them showing the same value. The seek bar progress and
 * the button percent are the same number. Every notification to the outer listener, and the value
 * given to setOpenPercent, is the complement: 100 minus that number. User changes arrive through
 * the button callback, the seek bar callbacks or onClickIv; each updates the sibling views and
 * then reports outward.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseRelativeLayout;

public class LayoutCurtainHor extends BaseRelativeLayout implements CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener
        , SeekBar.OnSeekBarChangeListener {

    /**
     * Amount one step click moves the progress; at 98, adding gives 103, which is then clamped to
     * 100.
     */
    private static final int STEP_UP = 5;
    /**
     * Holds the fromUser flag of the most recent progress change, so onStopTrackingTouch reports
     * only drags that actually moved the bar; a programmatic setProgress resets it to false.
     */
    private boolean seekBarFromUser = false;

    CurtainHorizontalBtn mCurtainBtnHor;

    ImageView ivRail;

    TextView tvPercent;

    ImageView ivJian;

    SeekBar mSeekBarHor;

    ImageView ivJia;

    RelativeLayout llCurtainHor;

    private CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener curtainHorListener;

    public void setCurtainHorListener(CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener listener) {
        this.curtainHorListener = listener;
    }

    public LayoutCurtainHor(Context context) {
        super(context);
    }

    public LayoutCurtainHor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutCurtainHor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relies on the bound view fields already being set when it runs.
     */
    @Override
    protected void initAfter() {
        mCurtainBtnHor.setListener(this);
        mSeekBarHor.setOnSeekBarChangeListener(this);
    }

    /**
     * Called by the binding for ivJia and ivJian clicks: ivJia adds STEP_UP, ivJian subtracts it,
     * and any other id leaves progress unchanged. The result is clamped to 0..100 and reported as
     * its complement, so progress 40 after ivJia becomes 45 and the listener gets 55.
     */
    void onClickIv(View view) {
        int progress = mSeekBarHor.getProgress();
        switch (view.getId()) {
            case R.id.ivJia:
                progress += STEP_UP;
                break;
            case R.id.ivJian:
                progress -= STEP_UP;
                break;
        }
        if (progress > 100) progress = 100;
        if (progress < 0) progress = 0;
        if (curtainHorListener != null) curtainHorListener.onCurtainHorizontalBtnChanger(100 - progress, true, true);
        mSeekBarHor.setProgress(progress);
        mCurtainBtnHor.setPercent(progress);
    }


    @Override
    public int getSelBleCount() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_curtain_hor;
    }

    @Override
    public void onCurtainHorizontalBtnChanger(int percent, boolean userAction, boolean notify) {
        // Only user changes are pushed into the seek bar; the label is refreshed in every case.
        if (userAction) mSeekBarHor.setProgress(percent);
        tvPercent.setText(String.format("%s%%", percent));
        if (userAction && notify) {
            if (curtainHorListener != null) curtainHorListener.onCurtainHorizontalBtnChanger(100 - percent, true, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekBarFromUser = fromUser;
        // Programmatic progress changes stop here and leave the button and label alone.
        if (!fromUser) return;
        mCurtainBtnHor.setPercent(progress);
        tvPercent.setText(String.format("%s%%", progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!seekBarFromUser) return;
        seekBarFromUser = false;
        // Reports the complement, so a bar released at 30 reports 70.
        if (curtainHorListener != null) curtainHorListener.onCurtainHorizontalBtnChanger(100 - seekBar.getProgress(), true, true);
    }

    /**
     * Converts an open percentage to the closed value the views show: 20 open sets both views to
     * 80. No listener is called here.
     */
    public void setOpenPercent(int percent) {
        int closePercent = 100 - percent;
        mCurtainBtnHor.setPercent(closePercent);
        mSeekBarHor.setProgress(closePercent);
    }
}
