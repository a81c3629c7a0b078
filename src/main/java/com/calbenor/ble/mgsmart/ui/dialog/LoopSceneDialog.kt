/*
 * Cycles lighting scenes on a timer. The user enters comma-separated scene ids, an interval and a
 * gradient time, and confirm starts an RxJava interval that sends one scene per tick through
 * DesignManager.sentScene2Mesh, wrapping back to the first id. The id text is saved under
 * inputScene and restored when the dialog is built. Confirm, cancel and onStop all dispose the
 * running subscription, so only one loop runs at a time.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoopSceneDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    /**
     * Delay between scene switches in milliseconds; the gradient time below is passed to each send
     * unchanged as the transition length.
     */
    var jianGeTime = 10000L
    var jianbianTime = 3000

    private val defScene = "7,6,8,5"

    /**
     * Captured in doOnSubscribe so that closeDisposable can stop the running loop.
     */
    internal var sentDisposable: Disposable? = null

    override fun initLayout(): Int {
        return R.layout.dialog_loop_scene
    }

    override fun initAfter() {


        val sceneStr = SPUtils.getInstance().getString("inputScene", defScene)
        findViewById<EditText>(R.id.edtScene).setText(Editable.Factory.getInstance().newEditable(sceneStr))

        // Loop position, kept across restarts of the loop
        var position = 0

        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnSure), object : View.OnClickListener {
            override fun onClick(v: View?) {

                val scenes = getSceneIds(findViewById<EditText>(R.id.edtScene).text.toString())
                // Fewer than two ids refuses to start, and this includes any unparsable entry,
                // because getSceneIds then returns an empty list.
                if (scenes.isEmpty() || scenes.size < 2) {
                    ToastUtils.showShort("请输入2以上场景号或者检查场景号是否有效")
                    return
                } else {
                    closeDisposable()
                    SPUtils.getInstance().put("inputScene", findViewById<EditText>(R.id.edtScene).text.toString())
                    // A blank or non-numeric field keeps the previous value, so the defaults 10000
                    // and 3000 hold until valid numbers are entered.
                    jianGeTime = findViewById<EditText>(R.id.edtJianGeTime).text.toString().toLongOrNull() ?: jianGeTime
                    jianbianTime = findViewById<EditText>(R.id.edtGradientTime).text.toString().toIntOrNull() ?: jianbianTime
                }
                // The first tick fires immediately and then every jianGeTime ms. The timer runs on
                // a new thread, and the sends happen on the main thread.
                Observable.interval(0, jianGeTime, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { disposable: Disposable ->
                            this@LoopSceneDialog.sentDisposable = disposable
                            ToastUtils.showShort("开始LOOP Scene")
                        }
                        .doOnComplete {

                        }
                        .doOnNext { _: Long ->
                            val index = position % scenes.size

                            // With ids 7,6,8,5 and position 5, index is 1, so scene 6 is sent.
                            val sceneId = scenes.get(index)
                            LogUtils.e("场景id" + sceneId + " ,间隔" + jianGeTime + "   渐变时长:" + jianbianTime)
                            DesignManager.sentScene2Mesh(sceneId, jianbianTime)
                            position++
                        }.subscribe()
            }

        })

        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnCancel), object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeDisposable()
                dismiss()
            }

        })


    }

    override fun onStop() {
        super.onStop()
        closeDisposable()
    }

    internal fun closeDisposable() {
        sentDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

    }

    /**
     * Full-width commas are normalised and one trailing comma is dropped, then every piece must
     * parse as an Int. Any failure, such as the empty piece in "7,,6" or the space in "7, 6",
     * returns an empty list. For example, "7，6,8," gives [7, 6, 8].
     */
    internal fun getSceneIds(text: String): List<Int> {
        var s = text.replace('，', ',')
        if (s.isNotEmpty() && s.last() == ',') {
            s = s.substring(0, s.length - 1)
        }
        val list = mutableListOf(*s.split(',').toTypedArray())
        val ids = mutableListOf<Int>()
        list.forEach {
            try {
                ids.add(it.toInt())
            } catch (e: Exception) {
                ids.clear()
                return ids
            }
        }
        LogUtils.e("===>> 输入的场景号：" + GsonUtils.toJson(ids))
        return ids
    }
}
