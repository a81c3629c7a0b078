/*
 * A popup holds two number wheels, one for colour temperatures and one for lightness percentages,
 * and shows only one of them at a time. showTemp or showLightness sets the mode, fills that
 * wheel's labels on its first call and preselects the entry nearest the given value. On dismiss,
 * the selected label is turned back into an int by dropping its last character, then passed to the
 * listener callback for the current mode. initAfterViews must run before either show method, since
 * it binds both pickers.
 */
package com.calbenor.ble.mgsmart.ui.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.calbenor.ble.mgsmart.R;
import com.calbenor.ble.mgsmart.base.BasePopupWindow;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.utils.AppCommUtil;

import java.util.ArrayList;
import java.util.List;

public class PopSelNumber extends BasePopupWindow {
    /**
     * 0 means temperature and 1 means lightness; the last show call sets it and dismiss reads it.
     */
    private int mode = 0;
    private OnPopSelNumberDismissListener listener;
    NumberPicker mPick, mLightnessPick;
    /**
     * Labels are cached on the first show and never rebuilt, so each wheel's range stays fixed
     * afterwards.
     */
    private String[] dataTemp;
    private String[] dataLightness;

    public PopSelNumber( Context context ) {
        super(context);
    }

    public void setListener( OnPopSelNumberDismissListener listener ) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mode == 0) {
            int position = mPick.getValue();
            // Picker values start at 1 (the min value set in the show methods), so one is
            // subtracted to index the label array, clamped at 0.
            if (position - 1 < 0) {
                position = 0;
            } else {
                position = position - 1;
            }
            // For example, label "3500K" becomes "3500" and then 3500.
            int num = Integer.parseInt(dataTemp[position].substring(0, dataTemp[position].length() - 1));
            if (listener != null)
                listener.onPopSelNumberTempCallBack(num);
        } else {
            int position = mLightnessPick.getValue();
            if (position - 1 < 0) {
                position = 0;
            } else {
                position = position - 1;
            }
            // For example, label "40%" parses to 40.
            int num = Integer.parseInt(dataLightness[position].substring(0, dataLightness[position].length() - 1));
            if (listener != null)
                listener.onPopSelNumberLightnessCallBack(num);
        }
    }

    private void setPickType() {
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

    public void showTemp( int colorTemp, View parent ) {
        mode = 0;
        mPick.setVisibility(View.VISIBLE);
        mLightnessPick.setVisibility(View.GONE);
        List<String> data = new ArrayList<>();
        // 默认选项需是原来的颜色温度的
        int pos = 1;
        int current = 0;
        // Builds nine labels: 2700K, 3000K, then 3500K up to 6500K in steps of 500.
        for (int i = 0; i < 9; i++) {
            if (i == 0) {
                data.add("2700K");
                current = Math.abs(colorTemp - 2700);
            } else if (i == 1) {
                data.add("3000K");
                int temp = Math.abs(colorTemp - 3000);
                // Using <= makes a tie go to the higher temperature: for 3250, 3000K and 3500K
                // both differ by 250, so pos ends at 3 (3500K).
                if (temp <= current) {
                    pos = i + 1;
                    current = temp;
                }
            } else {
                int temp = 3000 + (i - 1) * 500;
                data.add(temp + "K");
                temp = Math.abs(colorTemp - temp);
                if (temp <= current) {
                    pos = i + 1;
                    current = temp;
                }
            }
        }

        if (dataTemp == null) {
            dataTemp = data.toArray(new String[0]);
            mPick.setMinValue(1);//设置该控件的最小值
            mPick.setMaxValue(dataTemp.length);//设置该控件的最大值
            mPick.setDisplayedValues(dataTemp);
        }

        // HD builds anchor the popup above the parent view; others centre it on screen.
        if (AppCommUtil.INSTANCE.isHDVersions()) {
            showAbove(parent);
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

        // The preselection is applied every time the popup is shown, even though the labels are
        // set only once.
        mPick.setValue(pos);
    }

    public void showLightness( int lightness, View parent ) {
        mode = 1;
        mLightnessPick.setVisibility(View.VISIBLE);
        mPick.setVisibility(View.GONE);
        // Rounds to the nearest ten, half up, as a 1-based position: 45 gives 1+4=5, the remainder
        // 5 adds one to make 6, which is "50%".
        int pos = 1 + (lightness / 10);
        if ((lightness % 10) >= 5)
            pos += 1;
        List<String> data = new ArrayList<>();
        // Eleven labels, 0% to 100% in steps of 10.
        for (int i = 0; i < 11; i++) {
            data.add((i * 10) + "%");
        }

        if (dataLightness == null) {
            dataLightness = data.toArray(new String[0]);
            mLightnessPick.setMinValue(1);//设置该控件的最小值
            mLightnessPick.setMaxValue(dataLightness.length);//设置该控件的最大值
            mLightnessPick.setDisplayedValues(dataLightness);
        }

        if (AppCommUtil.INSTANCE.isHDVersions()) {
            showAbove(parent);
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

        mLightnessPick.setValue(pos);
    }

    public interface OnPopSelNumberDismissListener {
        void onPopSelNumberTempCallBack( int value );

        void onPopSelNumberLightnessCallBack( int value );
    }

    @Override
    public void initAfterViews() {
        mPick = getContentView().findViewById(R.id.mPickMinute);
        mLightnessPick = getContentView().findViewById(R.id.mPickSecond);
        setPickType();
    }

    @Override
    public int getAnimId() {
        return 0;
    }

    @Override
    public int initLayout() {
        return R.layout.pop_sel_number;
    }
}
