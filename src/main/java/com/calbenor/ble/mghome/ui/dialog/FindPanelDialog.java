/*
 * Blinks a panel device so the user can find it. setDataFind stores the device and its normal and
 * motion levels, then starts a timer of 20 ticks at 500 ms intervals. Each tick flips the
 * background level between full and off while the motion level stays as given. The find button
 * appears from tick 6 on. Tapping it, or the end of the 20 ticks, calls dismiss, which disposes
 * the timer, stops the spinner and restores the stored normal and motion levels.
 */
package com.calbenor.ble.mghome.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseDialog;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.utils.vendor.VendorInsona;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FindPanelDialog extends BaseDialog {
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.btnFind)
    TextView btnFind;
    @BindView(R.id.ivProgress)
    ImageView ivProgress;

    private MyBleBean ble;
    /**
     * Defaults used until setDataFind supplies real values. dismiss writes them back to the
     * device.
     */
    private int normalPercent = 20;
    private int motionPercent = 60;
    private int percent = 0;
    private Animation rotateAnimation;
    /**
     * Non-null and not disposed while a blink run is active.
     */
    private Disposable timer;

    public FindPanelDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogNoBgStyle);
        // Only the find button or the end of the timer closes the dialog.
        setClickBackDismissDialog(false);
    }

    public void setDataFind( MyBleBean bleBean, int normalPercent, int motionPercent) {
        this.ble = bleBean;
        this.normalPercent = normalPercent;
        this.motionPercent = motionPercent;
        // Blinking starts as soon as the data is set, independent of show.
        findPanel();
    }


    @OnClick(R.id.btnFind)
    void onFindView(View view) {
        dismiss();
    }


    @Override
    public void show() {
        super.show();
        // Forces the next tick to send 0, starting the blink from off.
        percent = 100;
        btnFind.setVisibility(View.INVISIBLE);
        startAnim();
    }

    @Override
    public void dismiss() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
        stopAnim();
        // Percent scales to 16 bits: 20 gives 13107 and 60 gives 39321. The short cast keeps the
        // low 16 bits, so 39321 travels as -26215. ble must be set by setDataFind before this
        // runs.
        VendorInsona.getInstance().setBgLevel(ble.getDevice().vAddr, (short) (normalPercent * 65535 / 100), (short) (motionPercent * 65535 / 100));
        super.dismiss();
    }


    @Override
    protected int initLayout() {
        return R.layout.dialog_find_panel;
    }

    @Override
    protected void initAfter() {

    }

    @SuppressLint("CheckResult")
    public void findPanel() {
        // With no device there is nothing to blink.
        if (ble == null) {
            return;
        }

        // An active run makes a repeat call a no-op, so two timers never overlap.
        if (timer != null && !timer.isDisposed()) {
            return;
        }
        //一次闪烁500毫秒,20次自动关闭
        timer = Flowable.intervalRange(0, 20, 0, 500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    //闪烁6次后显示停止按钮
                    if (aLong == 6) {
                        // Tick 6 is the seventh emission, about 3 seconds in.
                        btnFind.setVisibility(View.VISIBLE);
                    }

                    int targetPercent;
                    // Toggles: 100 becomes 0 and anything else becomes 100.
                    if (percent != 100) {
                        targetPercent = 100;
                    } else {
                        targetPercent = 0;
                    }
                    percent = targetPercent;
                    // 100 gives 65535, which the short cast turns into -1 (all bits set). 0 stays
                    // 0.
                    int per = percent * 65535 / 100;
                    VendorInsona.getInstance().setBgLevel(ble.getDevice().vAddr, (short) (per), (short) (motionPercent * 65535 / 100));

                }).doOnComplete(this::dismiss).subscribe();

    }


    //开始动画
    private void startAnim() {
        // Cancels any earlier rotation so repeated show calls do not stack animations.
        stopAnim();
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        // One full turn every 1.5 s at constant speed, repeating until stopAnim.
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ivProgress.startAnimation(rotateAnimation);
    }

    //结束动画
    private void stopAnim() {
        if (rotateAnimation != null) {
            // Null until startAnim has run once, so dismiss before show is safe here.
            rotateAnimation.cancel();
        }
    }
}
