/*
 * A debug screen that reads a serializable list of IControl from the "controlList" intent extra.
 * It can open a curtain-loop dialog for that list. doCurtainLoop depends on initLayoutAfter having
 * stored the list first.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.engineer.CurtainLoopDialog

import java.util.ArrayList

class DebugAct : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    /**
     * Assigned in initLayoutAfter; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mControlList: ArrayList<IControl>

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), this::onClickToolbarCallBack)
        findViewById<GradientTextView>(R.id.tvTitle).text = "调式界面"
        // If the extra is absent, casting null to this non-null type throws.
        mControlList = intent.getSerializableExtra("controlList") as ArrayList<IControl>
    }

    fun doCurtainLoop(view: View) {
        // The controls are handed over before show, so the dialog has them when it appears.
        CurtainLoopDialog(this).also {
            it.setControl(mControlList)
        }.show()
    }

    override fun setLayoutId(): Int = R.layout.atv_debug

}
