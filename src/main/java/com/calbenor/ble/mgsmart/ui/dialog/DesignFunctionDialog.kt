/*
 * Picks a transition time in milliseconds: a seek bar offers 0–10 s in 500 ms steps, and the text
 * field beside it accepts any other value. The seek bar listener writes each step into the text
 * field, so that field is the one value confirm reads. addResultCallBack preloads the previous
 * time and installs the confirm handler, and showDialog shows the dialog only when it is not
 * already open.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * des:变化周期选择
 */
class DesignFunctionDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    //变化周期时间
    private var transitionTime: Int = SEEK_BAR_STEP

    override fun initLayout(): Int = R.layout.dialog_design_fun

    override fun initAfter() {
        findViewById<TextView>(R.id.tvHint).text =
            "0~10秒快速选取(步长${SEEK_BAR_STEP}ms)，需要其他时长请直接输入即可(单位ms)"
        findViewById<SeekBar>(R.id.sbTime).setOnSeekBarChangeListener(seekBarListener)
        findViewById<SeekBar>(R.id.sbTime).progress =
            transitionTime / SEEK_BAR_STEP
        //取消
        ClickUtils.applySingleDebouncing(
            findViewById<Button>(R.id.btnCancel),
        ) {
            dismiss()
        }
    }

    fun addResultCallBack(
        oldTime: Int,
        listener: (time: Int) -> Unit
    ) {
        // Times below MAX_TIME are shown through the seek bar and truncated to a step. For
        // example, 1200 gives progress 2, which the listener turns into 1000 in the field when the
        // progress changes. Longer times go straight into the field and leave the bar as it is.
        if (oldTime < MAX_TIME) {
            findViewById<SeekBar>(R.id.sbTime).progress = oldTime / SEEK_BAR_STEP
        } else {
            findViewById<EditText>(R.id.edtTime).text = Editable.Factory.getInstance()
                .newEditable(oldTime.toString())
        }

        //确定
        ClickUtils.applySingleDebouncing(
            findViewById<Button>(R.id.btnSure),
        ) {
            // Empty or non-numeric text leaves the dialog open and fires no callback.
            transitionTime = findViewById<EditText>(R.id.edtTime).text.toString().toIntOrNull()
                ?: return@applySingleDebouncing
            //触发回调
            listener.invoke(transitionTime)

            dismiss()
        }
    }

    fun showDialog(): DesignFunctionDialog {
        if (!isShowing) {
            super.show()
        }

        return this
    }

    private val seekBarListener =
        object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                //expand according to step size
                transitionTime =
                    progress * SEEK_BAR_STEP

                findViewById<EditText>(R.id.edtTime).text = Editable.Factory.getInstance()
                    .newEditable(transitionTime.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        }

    companion object {
        const val MAX_TIME = 10000

        //每小格的刻度
        const val SEEK_BAR_STEP: Int = 500
    }
}
