package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle
import android.widget.FrameLayout
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView

/**
 * The home page of a tab type that has no page of its own: it shows that the tab has no devices.
 */
class DeviceFgm : BaseFragment<IEmpty, EmptyPresenter>(), IEmpty {

    override fun setLayoutId(): Int = R.layout.fgm_device

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        view?.findViewById<FrameLayout>(R.id.flContent)?.addView(EmptyView(mContext()).setHint("暂无设备"))
    }
}
