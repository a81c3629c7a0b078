/*
 * Shows a top panel with the current weather, temperature, humidity and a mesh status message.
 * After setup, initAfter starts two asynchronous HeWeather requests. The weather-now result fills
 * the location, condition, temperature and humidity views, while the air-quality result is only
 * logged as JSON. Callers can push new message text through setMeshMsg at any time.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseLinearLayout;

import interfaces.heweather.com.interfacesmodule.bean.air.now.AirNow;
import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

public class SceneMainTopLayout extends BaseLinearLayout {
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.tvWeather)
    TextView tvWeather;
    @BindView(R.id.tvHomeName)
    TextView tvHomeName;
    @BindView(R.id.tvArea)
    TextView tvArea;
    @BindView(R.id.tvTemp)
    TextView tvTemp;
    @BindView(R.id.tvHumidity)
    TextView tvHumidity;
    @BindView(R.id.tvAir)
    TextView tvAir;
    @BindView(R.id.tvMsg)
    TextView tvMsg;
    @BindView(R.id.btAllSel)
    TextView btAllSel;
    @BindView(R.id.ivAI)
    ImageView ivAI;
    @BindView(R.id.llBtn)
    RelativeLayout llBtn;
    public SceneMainTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SceneMainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneMainTopLayout(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_scene_main_top;
    }

    /**
     * Reads the bound views, so the view fields must already be assigned by
     * SceneMainTopLayout_ViewBinding. Selecting tvMsg is what a TextView requires before a marquee
     * ellipsize will scroll.
     */
    @Override
    protected void initAfter() {
        getWeather();
        getAir();
        tvMsg.setSelected(true);
    }

    public void setMeshMsg(String msg){
        tvMsg.setText(msg);
    }

    private void getWeather() {
        HeWeather.getWeatherNow(getContext(), new HeWeather.OnResultWeatherNowBeanListener() {
            @Override
            public void onSuccess(Now now) {
                // Views change only when the response is non-null and its status is "ok". Any
                // other result, and every error, leaves the previous text in place.
                if (now != null && now.getStatus().equals("ok")) {
                    // Parent city and location are joined with no separator between them.
                    tvLocation.setText(now.getBasic().getParent_city() + now.getBasic().getLocation());
                    tvWeather.setText(now.getNow().getCond_txt());
                    tvTemp.setText(String.format("温度 %s℃", now.getNow().getTmp()));
                    // The %% escape prints a literal percent sign, so a humidity of "60" shows as
                    // 湿度 60%.
                    tvHumidity.setText(String.format("湿度 %s%%", now.getNow().getHum()));
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
    private void getAir(){
        HeWeather.getAirNow(getContext(), null, new HeWeather.OnResultAirNowBeansListener() {
            @Override
            public void onSuccess(AirNow airNow) {
                // The air result reaches only the log, and no view is updated from it.
                LogUtils.json(GsonUtils.toJson(airNow));
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
