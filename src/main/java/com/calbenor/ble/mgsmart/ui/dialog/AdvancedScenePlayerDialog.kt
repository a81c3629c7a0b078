/*
 * Shows a running stopwatch while an advanced scene executes. setData puts the scene name in the
 * title and starts an RxJava interval that ticks every 100 ms and redraws the elapsed time on the
 * main thread. The subscription is held in timerDisposable and disposed in dismiss, which the stop
 * button registered by addStopEvent also calls. Each public method returns the dialog, so calls
 * can be chained.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class AdvancedScenePlayerDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initLayout() = R.layout.dialog_advanced_scene_player
    override fun initAfter() {

    }

    /**
     * Assigned only by setData and disposed in dismiss.
     */
    private var timerDisposable: Disposable? = null
    fun setData(data: AdvanceSceneBean): AdvancedScenePlayerDialog {
        findViewById<TextView>(R.id.tvTitle).run {
            text = String.format("正在执行 %s ", data.name)
        }
        //计时,以100ms为单位递增
        timerDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Ticks are 100 ms apart, so ten ticks make a second; tick 37 gives 3.
                val seconds = it / 10
                // The leftover ticks are scaled to hundredths, so tick 37 gives 70 and is shown as
                // "03 : 70"; this field only takes multiples of ten from 00 to 90.
                val mills = (it % 10) * 10
                //刷新下ui
                findViewById<TextView>(R.id.tvTime).run {
                    text = String.format("%02d : %02d", seconds, mills)
                }
            }.subscribe()

        return this
    }

    override fun dismiss() {
        // The null check covers a dialog shown without setData.
        timerDisposable?.dispose()
        super.dismiss()
    }

    fun showDialog(): AdvancedScenePlayerDialog {
        super.show()
        return this
    }

    fun addStopEvent(listener: () -> Unit): AdvancedScenePlayerDialog {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnFind)) {
            // The listener runs before dismiss, so the timer is still running when it is called.
            listener.invoke()
            dismiss()
        }
        return this
    }
}
