/*
 * Wraps a LightBtn with labels for brightness and colour temperature. Each button callback is
 * relayed to an optional outer listener, and then the matching label is updated. The setters go
 * the other way, pushing values into the button without calling the listener themselves.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseLinearLayout;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;

public class LayoutLight extends BaseLinearLayout implements LightBtn.OnLightBtnChangerListener {

    TextView tvTemperature;
    LightBtn mLightBtn;
    TextView tvLight;
    LinearLayout llLight;

    private LightBtn.OnLightBtnChangerListener listener;

    public void setListener(LightBtn.OnLightBtnChangerListener listener) {
        this.listener = listener;
    }

    public LayoutLight(Context context) {
        super(context);
    }

    public LayoutLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_light;
    }

    @Override
    protected void initAfter() {
        mLightBtn.setBtnListener(this);
    }

    /**
     * Overrides the base class count with a fixed 1.
     */
    @Override
    public int getSelBleCount() {
        return 1;
    }

    @Override
    public void onLightBtnLightnessChanger(int lightness, boolean changing, boolean notify) {
        // The listener is called before the label changes, with the same arguments; a lightness of
        // 42 shows "42%".
        if (listener != null) listener.onLightBtnLightnessChanger(lightness, changing, notify);
        tvLight.setText(String.format("%s%%", lightness));
    }

    @Override
    public void onLightBtnTemperatureChanger(int temperature, boolean changing, boolean notify) {
        if (listener != null) listener.onLightBtnTemperatureChanger(temperature, changing, notify);
        // MGDeviceUtils maps the raw temperature to kelvin for display only, and the label gets a
        // K suffix; the listener still receives the raw value.
        int k = MGDeviceUtils.getTemperatureK(temperature);
        tvTemperature.setText(String.format("%sK", k));
    }

    @Override
    public void onLightBtnClick() {
        if (listener != null) listener.onLightBtnClick();
    }

    /**
     * Sets lightness first, then temperature.
     */
    public void setLightBtnState(int lightness, int temp) {
        mLightBtn.setLightness(lightness);
        mLightBtn.setTemperature(temp);
    }

    public void setLightness(int bright) {
        mLightBtn.setLightness(bright);
    }

    public void setTemperature(int temperature) {
        mLightBtn.setTemperature(temperature);
    }
}
