/*
 * Runs a loop that switches every control in the list between level 0xFFFF and 0, at an interval
 * in milliseconds typed by the user, and shows how many rounds have run. setControl fills the list
 * before the loop starts. The confirm button reads the interval and calls startLoop, which sends
 * one round at once and then one more on the main thread each time the interval ticks. mState
 * stops a second loop from starting, and cancel or dismiss disposes the subscription and sets the
 * state back to idle.
 */
package com.calbenor.ble.mgsmart.ui.dialog.engineer

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 循环打开关闭
 */
class CurtainLoopDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private val mControlList: MutableList<IControl> = ArrayList()
    private var disposable: Disposable? = null
    /**
     * 0 means idle and 1 means a loop is running; the confirm button checks it so that only one
     * interval subscription runs at a time.
     */
    private var mState = 0
    override fun dismiss() {
        // Doing the reset here also covers dismissals that don't come through the cancel button,
        // so ticks stop once the dialog is gone.
        mState = 0
        disposable?.dispose()
        super.dismiss()
    }

    override fun initLayout(): Int {
        return R.layout.dialog_curtian_loop
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(
            arrayOf<View>(
                findViewById(R.id.btnCancel),
                findViewById(R.id.btnSure)
            ), object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.btnCancel -> {
                            mState = 0
                            if (disposable != null) disposable!!.dispose()
                            dismiss()
                        }
                        R.id.btnSure -> {
                            // A second tap on confirm while a loop runs is ignored, so the running
                            // subscription is never overwritten.
                            if (mState == 1) return
                            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtTimer).text)) {
                                ToastUtils.showShort("请输入间隔")
                                return
                            }
                            val timer: String = findViewById<EditText>(R.id.edtTimer).text.toString()
                            startLoop(timer.toLong())
                        }
                    }
                }
            })
    }

    private fun startLoop(timer: Long) {
        mState = 1
        // interval waits a full period before its first tick, so the first round goes out at once;
        // ticks start at 0, so tick + 1 keeps the count going: the immediate send shows 1, tick 0
        // shows 2, tick 1 shows 3.
        send(0)
        disposable = Observable.interval(timer, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(tick: Long) {
                    send(tick + 1)
                }
            })
    }

    private fun send(count: Long) {
        findViewById<TextView>(R.id.tvMsg).text = String.format("当前运行次数：%s", count + 1)
        // The level flips once per round, so every control alternates between 0xFFFF and 0.
        mLevel = if (mLevel == 0) 0xFFFF else 0
        for (control in mControlList) {
            // Before a level is sent to the temporary group, TempGroupUtil.startReplaceTempList is
            // called.
            if (control == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            MeshUtil.getInstance().sendLevel(control, mLevel, false, 0x02.toByte())
        }
    }

    fun setControl(list: ArrayList<IControl>) {
        mControlList.clear()
        mControlList.addAll(list)
    }

    /**
     * Starts at 0, so the first round sends 0xFFFF and the second sends 0.
     */
    private var mLevel = 0
}
