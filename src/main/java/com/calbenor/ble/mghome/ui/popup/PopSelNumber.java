/*
 * Centered popup with two number wheels, one for colour temperature and one for brightness
 * percentage; only one is visible at a time. showTemp or showLightness sets the mode, builds that
 * wheel's labels on first use, picks the label nearest the given value and shows the window.
 * dismiss then parses the selected label back into an int and passes it to the listener callback
 * that matches the mode. The mode field is the shared state that links a show call to the later
 * dismiss.
 */
package com.calbenor.ble.mghome.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BasePopupWindow;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择数字的弹出界面
 */
public class PopSelNumber extends BasePopupWindow {

    NumberPicker mPick;
    NumberPicker mLightnessPick;

    /**
     * Label arrays for the two wheels. Each is built on the first matching show call and reused
     * afterwards. dismiss parses the selected entry after dropping its last character.
     */
    private String[] dataTemp;
    private String[] dataLightness;
    /**
     * 0 means the temperature wheel is active and 1 the brightness wheel. The show methods set it
     * and dismiss reads it.
     */
    private int mode = 0;

    private OnPopSelNumberDismissListener listener;


    public PopSelNumber(Context context) {
        super(context);
        isChangeBack = false;
    }

    public void setListener(OnPopSelNumberDismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.pop_sel_number;
    }

    @Override
    protected int getAnimId() {
        return 0;
    }

    @Override
    protected void initAfterViews() {
        setPickType();
    }

    /**
     * The value is reported on every dismiss, whatever closes the window, so the caller receives
     * the value currently shown on the active wheel.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mode == 0) {
            //类型:色温
            int pickNum = mPick.getValue();
            // Wheel values run from 1 to the label count. Subtracting one gives the array index,
            // and the result is clamped at 0.
            pickNum = ((pickNum - 1) < 0) ? 0 : (pickNum - 1);
            // Strips the trailing K; for example, "4000K" becomes 4000.
            int temp = Integer.parseInt(dataTemp[pickNum].substring(0, dataTemp[pickNum].length() - 1));
            if (listener != null) listener.onPopSelNumberTempCallBack(temp);
        } else {
            //类型:亮度
            int pickNum = mLightnessPick.getValue();
            pickNum = ((pickNum - 1) < 0) ? 0 : (pickNum - 1);
            // Strips the trailing percent sign; for example, "50%" becomes 50.
            int temp = Integer.parseInt(dataLightness[pickNum].substring(0, dataLightness[pickNum].length() - 1));
            if (listener != null) listener.onPopSelNumberLightnessCallBack(temp);
        }
    }

    /**
     * 调整类型
     */
    private void setPickType() {

        // Both wheels get identical styling and show five rows at a time.
        mPick.setDividerColorResource(R.color.txtBlue);
        mPick.setFormatter(R.string.number_picker_formatter);
        mPick.setSelectedTextColorResource(R.color.txtBlue);
        mPick.setSelectedTextSize(R.dimen.px_30);
        mPick.setTextColorResource(R.color.white);
        mPick.setTextSize(R.dimen.px_24);
        mPick.setTypeface(R.string.roboto_light);
        mPick.setWheelItemCount(5);

        mLightnessPick.setDividerColorResource(R.color.txtBlue);
        mLightnessPick.setFormatter(R.string.number_picker_formatter);
        mLightnessPick.setSelectedTextColorResource(R.color.txtBlue);
        mLightnessPick.setSelectedTextSize(R.dimen.px_30);
        mLightnessPick.setTextColorResource(R.color.white);
        mLightnessPick.setTextSize(R.dimen.px_24);
        mLightnessPick.setTypeface(R.string.roboto_light);
        mLightnessPick.setWheelItemCount(5);
    }

    /**
     * 数值选择:色温
     *
     * @param num          色温
     * @param anchorBottom 底部view
     */
    public void showTemp(int num, View anchorBottom) {
        // Switches to temperature mode, so the next dismiss reports through
        // onPopSelNumberTempCallBack.
        mode = 0;
        mPick.setVisibility(View.VISIBLE);
        mLightnessPick.setVisibility(View.GONE);
        List<String> temp = new ArrayList<>();
        int pos = 1;//用来匹配默认选中数值
        int poin = 0;
        // Builds eight labels: 2700K, 3000K, then 3500K to 6000K in 500 K steps. While doing so it
        // keeps in pos the 1-based position of the label closest to num. Ties use <=, so the
        // higher label wins. For example, num 4200 ends at pos 4 (4000K, distance 200). num 4250
        // is 250 from both 4000K and 4500K, so it ends at pos 5.
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                //第一次,2700k
                temp.add("2700K");
                poin = Math.abs(num - 2700);
            } else if (i == 1) {
                //第二次,3000k
                temp.add("3000K");
                int temTemp = num - 3000;
                if (Math.abs(temTemp) <= poin) {
                    poin = Math.abs(temTemp);
                    pos = i + 1;
                }
            } else {
                // For i from 2 to 7 this gives 3500 up to 6000.
                int t = 3000 + (i - 1) * 500;
                temp.add(t + "K");
                int temTemp = num - t;
                if (Math.abs(temTemp) <= poin) {
                    poin = Math.abs(temTemp);
                    pos = i + 1;
                }
            }
        }
        // The range and labels are set only once. Later calls rebuild the list but keep the stored
        // array, which holds the same labels.
        if (dataTemp == null) {
            dataTemp = temp.toArray(new String[0]);
            mPick.setMinValue(1);
            mPick.setMaxValue(dataTemp.length);
            mPick.setDisplayedValues(dataTemp);
        }
        showAtLocation(anchorBottom, Gravity.CENTER, 0, 0);
        // The position is applied on every call, so a reopened popup starts at the label nearest
        // the new num.
        mPick.setValue(pos);
    }


    /**
     * 数值选择:亮度
     *
     * @param num          亮度
     * @param anchorBottom 底部view
     */
    public void showLightness(int num, View anchorBottom) {
        // Switches to brightness mode, so the next dismiss reports through
        // onPopSelNumberLightnessCallBack.
        mode = 1;
        mLightnessPick.setVisibility(View.VISIBLE);
        mPick.setVisibility(View.GONE);
        int pos = 0;
        // Rounds num to the nearest ten and turns it into a 1-based wheel position. For example,
        // 47 gives 4, rounds up to 5, then becomes 6, which is the "50%" label. 100 gives position
        // 11, which is "100%".
        int temNum = num / 10;
        pos = (num % 10 >= 5) ? (temNum + 1) : temNum;
        pos++;
        List<String> temp = new ArrayList<>();
        // Eleven labels from 0% to 100% in steps of ten.
        for (int i = 0; i < 11; i++) {
            temp.add(i * 10 + "%");
        }
        // Set up only once, like the temperature wheel; pos is still applied on every call.
        if (dataLightness == null) {
            dataLightness = temp.toArray(new String[0]);
            mLightnessPick.setMinValue(1);
            mLightnessPick.setMaxValue(dataLightness.length);
            mLightnessPick.setDisplayedValues(dataLightness);
        }
        showAtLocation(anchorBottom, Gravity.CENTER, 0, 0);
        mLightnessPick.setValue(pos);
    }


    /**
     * 弹窗窗口关闭的监听
     */
    public interface OnPopSelNumberDismissListener {
        /**
         * 色温回调
         *
         * @param temp 色温
         */
        void onPopSelNumberTempCallBack(int temp);

        /**
         * 亮度回调
         *
         * @param lightness 亮度
         */
        void onPopSelNumberLightnessCallBack(int lightness);
    }

}
