/*
 * A press-and-hold voice bar. The host activity forwards its touch events to onActTouchEvent,
 * which drives a small state machine in mState: idle, finger down on the start area, then talking.
 * Holding inside the start area for 500 ms checks permissions and begins recording through
 * AIManager. While talking, sliding out of the talk area switches the prompt to a cancel warning.
 * Release, cancel or outside events stop recording, then either run executeTalkCommand or cancel
 * and hide the bar. Both hit-test rectangles are captured once, after the first layout pass in
 * initAfter.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.aiui.AIManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 功能：智能语音工具条
 */
@Deprecated("")
class TalkToolsBar : BaseRelativeLayout {
    interface TalkToolsListener {
        fun onExecuteTalkCommand(intentJson: String)
    }

    private var mListener: TalkToolsListener? = null
    /**
     * Pending 500 ms delay started by pressedTime. It is disposed when a new press starts, when
     * the finger leaves the start area before it fires, and in finish.
     */
    private var mPressedDisposable: Disposable? = null

    /**
     * Idle. ACTION_MOVE is ignored in this state.
     */
    private var STATE_NONE = 0

    /**
     * The finger is down on the start area and the delay has not yet fired.
     */
    private val STATE_DOWN = 1

    /**
     * Recording is in progress and moves are tracked against mTalkTouchRange.
     */
    private val STATE_TALKING = 2

    private val STATE_PARSE = 3

    private var mState = STATE_NONE   //当前状态

    /**
     * Decides on release whether executeTalkCommand or cancelTalk runs. startTalk resets it to
     * true for each gesture.
     */
    private var mIsInside = true  //是否在范围之内

    /**
     * Guard so that the body of initAIUI runs only once per instance.
     */
    private var mIsInitAIUI = false

    /**
     * Rectangle of viewStart in the coordinates of its parent (View.x/y). It is compared directly
     * with event.x/y, so the forwarded events must share that origin.
     */
    private var mStartTouchRange = TouchRange()

    private var mTalkTouchRange = TouchRange()

    /**
     * Plain rectangle holder. All four edges start at 0, so before layout isStartPressed can never
     * succeed: x > 0 and x <= 0 cannot both hold.
     */
    inner class TouchRange {
        var fromX: Float = 0.toFloat()
        var fromY: Float = 0.toFloat()
        var toX: Float = 0.toFloat()
        var toY: Float = 0.toFloat()

        override fun toString(): String {
            return "TouchRange(fromX=$fromX, fromY=$fromY, toX=$toX, toY=$toY)"
        }
    }


    //布局资源
    override fun getLayoutId(): Int {
        return R.layout.talk_tools_bar
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun initAfter() {
        // Width and height are zero before layout. The listener waits for the first layout pass
        // and removes itself, so the range is captured once and later relayouts do not update it.
        findViewById<View>(R.id.viewStart).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findViewById<View>(R.id.viewStart).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // For example, viewStart at x=40, y=10 with width 100 and height 50 gives
                        // the range (40,10) to (140,60).
                        setStartTouchRange(findViewById<View>(R.id.viewStart).x, findViewById<View>(R.id.viewStart).y,
                                (findViewById<View>(R.id.viewStart)).x + (findViewById<View>(R.id.viewStart)).width,
                                (findViewById<View>(R.id.viewStart)).y + (findViewById<View>(R.id.viewStart)).height)
                    }

                })

        findViewById<TextView>(R.id.tvTalk).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findViewById<TextView>(R.id.tvTalk).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setTalkTouchRange(findViewById<TextView>(R.id.tvTalk).x, findViewById<TextView>(R.id.tvTalk).y,
                                findViewById<TextView>(R.id.tvTalk).x + findViewById<TextView>(R.id.tvTalk).width,
                                findViewById<TextView>(R.id.tvTalk).y + findViewById<TextView>(R.id.tvTalk).height)
                    }

                })


    }

    /**
     * AIUI初始化
     */
    private fun initAIUI() {
        if (mIsInitAIUI) {
            return
        }
        mIsInitAIUI = true
    }

    fun setListener(listener: TalkToolsListener) {
        mListener = listener
    }

    fun setStartTouchRange(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        mStartTouchRange.fromX = fromX
        mStartTouchRange.fromY = fromY
        mStartTouchRange.toX = toX
        mStartTouchRange.toY = toY
    }


    fun setTalkTouchRange(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        mTalkTouchRange.fromX = fromX
        mTalkTouchRange.fromY = fromY
        mTalkTouchRange.toX = toX
        mTalkTouchRange.toY = toY
    }

    /**
     * 接受Activity当中的事件
     *
     * @return 是否由语音操作消耗掉了
     */
    fun onActTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press on the start area arms the 500 ms timer and consumes the event.
                if (isStartPressed(event)) {
                    pressedTime()
                    return true
                }
                // A press elsewhere is still consumed while the bar is visible, so the activity
                // underneath does not react to it.
                return visibility == View.VISIBLE //显示的情况下，直接消耗事件
            }
            MotionEvent.ACTION_MOVE -> {
                if (mState == STATE_NONE) {
                    return false
                }
                // Sliding off the start area before the delay fires returns to idle and cancels
                // the timer, so recording never starts.
                if (mState == STATE_DOWN && !isStartPressed(event)) {
                    mState = STATE_NONE
                    mPressedDisposable?.dispose()  //取消延时启动倒计时
                    return false
                }
                if (mState == STATE_TALKING) {
                    val inside = isTalkPressed(event)
                    // The views are only updated when the inside/outside status flips, not on
                    // every move.
                    if (mIsInside != inside) {
                        mIsInside = inside
                        (findViewById<View>(R.id.tvTalk) as TextView)
                                .setBackgroundColor(ContextCompat.getColor(context, if (mIsInside) R.color.btncolor else R.color.colorThemeRed))
                        (findViewById<View>(R.id.tvTalk) as TextView)
                                .setText(if (mIsInside) "松开执行，向上取消" else "松开取消")
                    }
                    return true
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> {
                // This runs in every state, even when idle, so each gesture end calls stopRecord
                // and finish. The result is false, so the activity still sees the event.
                stopTalk()
                if (mIsInside) {
                    executeTalkCommand()
                } else {
                    cancelTalk()
                }
                return false
            }
            else -> if (mState == STATE_NONE) {
                return false
            }
        }
        return false
    }

    /**
     * 是否在触发范围之中
     */
    private fun isStartPressed(event: MotionEvent): Boolean =
            event.x > mStartTouchRange.fromX && event.x <= mStartTouchRange.toX &&
                    event.y >= mStartTouchRange.fromY && event.y <= mStartTouchRange.toY

    /**
     * 是否在触摸范围之类
     */
    private fun isTalkPressed(event: MotionEvent): Boolean {
        val fromX = mTalkTouchRange.fromX
        val toX = mTalkTouchRange.toX
        val eventX = event.x
        // Only the horizontal bounds and the top edge are checked, with no bottom bound. Sliding
        // up above fromY counts as outside (cancel), while sliding down stays inside. With
        // fromY=300, y=250 gives false.
        if (eventX >= fromX && eventX <= toX && event.y > mTalkTouchRange.fromY) {
            return true
        }
        LogUtils.w("isTalkPressed:范围无效，可取消")
        return false
    }

    private fun pressedTime() {
        mState = STATE_DOWN
        mPressedDisposable?.dispose()
        // Any earlier timer is replaced. After 500 ms, on the main thread, talking starts only if
        // the state is still DOWN, so a release or slide-away within that time prevents it.
        mPressedDisposable = Observable.just(0).delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (mState == STATE_DOWN) {
                        startTalk()
                    }
                }
    }

    /**
     * 开始语音
     */
    private fun startTalk() {
        // Without permissions the state stays DOWN and no recording starts. A permission request
        // is shown instead.
        if (!checkPermission()) {
            openPermission()
            return
        }
        initAIUI()//初始化
        // TALKING is set before the views change, so subsequent ACTION_MOVE events are tracked
        // against the talk range.
        mState = STATE_TALKING
        AppCommUtil.vibrate()
        setVisibility(View.VISIBLE)
        // Resetting to true keeps a cancelled previous gesture from turning the next release into
        // a cancel.
        mIsInside = true
        (findViewById<View>(R.id.tvTalk) as TextView)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.btncolor))
        (findViewById<View>(R.id.tvTalk) as TextView)
                .setText(if (mIsInside) "松开执行，向上取消" else "松开取消")
        (findViewById<View>(R.id.tvText) as TextView).text = "..."
        (findViewById<View>(R.id.tvMsg) as TextView).text = "智能语音系统正在启动中..."

        // Recording starts only after the prompt views have been reset.
        AIManager.getInstance().startRecord()


    }

    /**
     * 结束语音
     */
    internal fun finish() {
        // Resets the state and disposes the timer, then shows the recognising prompt. It does not
        // hide the bar; the permission dialogs pair it with exitView.
        mState = STATE_NONE
        mPressedDisposable?.dispose()
        (findViewById<View>(R.id.tvTalk) as TextView).setBackgroundColor(ContextCompat.getColor(context, R.color.gray_color))
        (findViewById<View>(R.id.tvTalk) as TextView).text = "正在识别中..."
    }

    /**
     * 结束语音
     */
    private fun stopTalk() {
        // Recording is stopped before the state and views are reset.
        AIManager.getInstance().stopRecord()
        finish()
    }

    /**
     * 退出界面
     */
    fun exitView() {
        setVisibility(View.GONE)
    }

    /**
     * 取消语音
     */
    private fun cancelTalk() {
        mState = STATE_NONE
        // Unlike stopTalk, this cancels through AIManager and then hides the bar.
        AIManager.getInstance().cancel()
        exitView()
    }

    private fun executeTalkCommand() {
    }

    /**
     * 运行权限检测
     */
    private fun checkPermission(): Boolean {
        val pm = context.packageManager
        // All three permissions must be granted. The first one missing returns false.
        if (pm.checkPermission("android.permission.RECORD_AUDIO", AppUtils.getAppPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", AppUtils.getAppPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return if (pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", AppUtils.getAppPackageName()) != PackageManager.PERMISSION_GRANTED) {
            false
        } else true
    }


    /**
     * 开启权限
     */
    private fun openPermission() {
        // Requests the MICROPHONE and STORAGE groups. The rationale dialog either re-requests on
        // confirm, or resets and hides the bar on refusal. It cannot be dismissed otherwise.
        PermissionUtils.permission("MICROPHONE", "STORAGE")
                .rationale { activity, shouldRequest ->
                    AlertDialog.Builder(this.context)
                            .setTitle("系统提示")
                            .setIcon(R.mipmap.ic_wrong_red)
                            .setMessage("智能语音需要获取语音和文件权限，请同意权限请求")
                            .setPositiveButton("好的") { _, _ -> shouldRequest.again(true) }
                            .setNegativeButton("暂时是不用") { _, _ ->
                                finish()
                                exitView()
                            }.setCancelable(false)
                            .create().show()
                }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
                        // Only permanently denied permissions show a dialog, whose confirm button
                        // opens the app's settings page. An ordinary denial leads to nothing
                        // further here.
                        if (permissionsDeniedForever.isNotEmpty()) {
                            AlertDialog.Builder(this@TalkToolsBar.context, android.R.style.Theme_Material_Light_Dialog_Alert)
                                    .setIcon(R.mipmap.ic_wrong_red)
                                    .setMessage("权限已被禁止，请手动打开.")
                                    .setPositiveButton("好的", DialogInterface.OnClickListener { dialog, which -> PermissionUtils.launchAppDetailsSettings() })
                                    .setNegativeButton("暂时是不用", DialogInterface.OnClickListener { dialog, which ->
                                        finish()
                                        exitView()
                                    }).setCancelable(false)
                                    .create().show()
                        }
                    }
                }).request()
    }


}
