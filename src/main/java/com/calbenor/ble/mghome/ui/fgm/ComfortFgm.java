/*
 * Fragment showing a temperature knob whose view is used without a null check, so it must be bound
 * before initLayoutAfter runs. The knob's listener only logs each move with its temperature and
 * its user and end flags, and ignores clicks. After the listener is attached, the knob is set to
 * 20.
 */
package com.calbenor.ble.mghome.ui.fgm;

import android.os.Bundle;
import android.util.Log;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseFragment;
import com.calbenor.ble.mghome.mvp.ivew.fgm.IComfort;
import com.calbenor.ble.mghome.mvp.presenter.fgm.ComfortPresenter;
import com.calbenor.ble.mgsmart.ui.custom.KnobLayout;

public class ComfortFgm extends BaseFragment<IComfort, ComfortPresenter> implements IComfort {

    KnobLayout mKnobLayout;

    @Override
    protected ComfortPresenter initPresenter() {
        return new ComfortPresenter();
    }

    @Override
    protected void initLayoutAfter(Bundle savedInstanceState) {
        mKnobLayout.setKnobListener(new KnobLayout.OnKnobLayoutListener() {
            @Override
            public void onKnobLayoutMove(int temperature, boolean user, boolean end) {
                Log.e("onKnobLayoutMove===>>", "temperature=" + temperature + "  user=" + user + "  end=" + end);
            }

            @Override
            public void onKnobLayoutClick() {

            }
        });
        // The listener is attached first, so if setting this value reports a move, that move is
        // logged too.
        mKnobLayout.setTemperature(20);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fgm_comfort;
    }
}
