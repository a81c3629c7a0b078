/*
 * Shows a tatami lift plank that the user drags up or down. A press inside the content area starts
 * a repeating 200 ms timer. Each tick reads how far the finger has moved since the press, moves
 * the plank image one fixed step in that direction within a measured range, vibrates, and sends an
 * up or down command to every controlled device. The plank's rest Y, maximum travel, dead zone and
 * step are measured once after the first layout, and the touch handler, the timer and setProgress
 * all share them. Move events only swap the arrow animation, and release or cancel stops the
 * timer.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.brivirix.device.mg.serialport.MGSerialPort

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.absoluteValue

/**
 * describe:榻榻米升降板
 */
class TatamiLifterView : BaseThirdView {

    /**
     * Finger Y at the last press inside the plank area, in this view's coordinates; mTouchDistance
     * is measured from it.
     */
    private var mDownY = 0f

    /**
     * 底板与原始位置的距离
     */
    private var mCurrentPlankDistance = 0f

    /**
     * 底板原始的Y坐标
     */
    private var mPlankY = 0f

    /**
     * 移动的最大距离,单位px
     */
    private var mMaxDistance = 0f

    private var mIsDown = false // 是否按下

    /**
     * Created on the first click and then reused, so the list and callback are set again on every
     * click.
     */
    var mSpinner: PopSpinner? = null

    /**
     * Subscription of the repeating timer; it is disposed before a new one starts, so at most one
     * timer runs.
     */
    private var mTransitionDisposable: Disposable? = null

    /**
     * Kept so that a new move can cancel the running one instead of animating in parallel with it.
     */
    private var mTranslationAnimator: ObjectAnimator? = null

    /**
     * 有效的距离
     */
    private var mValidDistance = 20f

    /**
     * 连续滑动时，底板前进的距离
     */
    private var mAnimDistance = 20f

    /**
     * 最后一次手指落下后，移动的距离
     */
    private var mTouchDistance = 0f

    /**
     * 连续滑动时回调指令的时间间隔，毫秒
     */
    private val DURATION = 200L

    /**
     * 上一次滑动的方向0指初始,1指向上,2指向下
     */
    private var mLastDir = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initAfter() {

        findViewById<TextView>(R.id.tvRunRecord).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mSpinner == null) {
                    mSpinner = PopSpinner(context)
                }
                // The four entries map to the indexes 0 to 3; memory positions are 1 to 4.
                mSpinner?.setData(arrayListOf("记忆位置1", "记忆位置2", "记忆位置3", "记忆位置4"))
                mSpinner?.setCallback {
                    sendData(
                        MGSerialPort.instance.jieCang.translationDesk().runLocalityPosition(it + 1)
                    )
                }
                mSpinner?.showDown(view)
            }
        })

        // Sizes are only known after layout, so the geometry is read here; until then mMaxDistance
        // is 0 and the dead zone and step keep their 20 px defaults.
        findViewById<ImageView>(R.id.imgDrawer).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first so the geometry is captured once, at the
                    // plank's rest position.
                    findViewById<ImageView>(R.id.imgDrawer).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )

                    mPlankY = findViewById<ImageView>(R.id.imgDrawer).y

                    // For a 500 px tall plank this gives 400 px of travel, a 50 px dead zone and
                    // an 18 px step, so a full lift takes 23 ticks, about 4.6 s.
                    mMaxDistance = findViewById<ImageView>(R.id.imgDrawer).height * 0.8f

                    mValidDistance = findViewById<ImageView>(R.id.imgDrawer).height * 0.1f

                    mAnimDistance = findViewById<ImageView>(R.id.imgDrawer).height * 0.036f
                }

            })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // A null event matches no branch and goes straight to the superclass.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {

                val x = event.x
                val y = event.y
                val left = findViewById<RelativeLayout>(R.id.rlContent).x
                val right = findViewById<RelativeLayout>(R.id.rlContent).x + findViewById<RelativeLayout>(R.id.rlContent).width
                val top = findViewById<RelativeLayout>(R.id.rlContent).y
                val bottom = findViewById<RelativeLayout>(R.id.rlContent).y + findViewById<RelativeLayout>(R.id.rlContent).height
                // 判断是否按在木板区域内
                if (x < left || x > right || y < top || y > bottom) {
                    mIsDown = false
                    LogUtils.e("没有按住木板")
                } else {
                    LogUtils.e("按住了木板")
                    mDownY = event.y
                    // This is the plank's offset from its rest position, so the ticks continue
                    // from where it sits now, including after setProgress.
                    mCurrentPlankDistance = findViewById<ImageView>(R.id.imgDrawer).y-mPlankY

                    LogUtils.e("view.y=${findViewById<ImageView>(R.id.imgDrawer).y} " +
                            "imgDrawer.y=${mPlankY}" +
                            " mPlankDistanceFromDown=${mCurrentPlankDistance}")

                    mIsDown = true
                    startTranslation()//底板开始跟着移动
                    mLastDir = 0
                    this.dispatchSetPressed(true)
                    // Returning true claims the gesture, so the later move and up events come to
                    // this view; a press outside the plank falls through to the superclass.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsDown) {
                    mTouchDistance = event.y - mDownY
                    // Movement within the dead zone changes nothing; mLastDir only restarts the
                    // arrow animation when the direction actually flips.
                    if (mTouchDistance.absoluteValue > mValidDistance) {
                        if (mTouchDistance > 0) {
                            LogUtils.e("向下")
                            if (mLastDir != 2) {
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_down.json")
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setSpeed(2f)
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                            }
                            mLastDir = 2
                        } else {
                            if (mLastDir != 1) {
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_up.json")
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setSpeed(2f)
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                            }

                            mLastDir = 1
                            LogUtils.e("向上")
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                this.dispatchSetPressed(false)
                if (mIsDown) {
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_up_down.json")
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).speed = 1F
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                }
                // Release stops the timer whether or not the press began on the plank; the plank
                // keeps the position from the last tick.
                stopTranslation()//底板停止跟着移动
                mIsDown = false
                mLastDir = 0
            }
            MotionEvent.ACTION_CANCEL -> {
                this.dispatchSetPressed(false)
                mIsDown = false
                stopTranslation()//底板停止跟着移动
                mLastDir = 0
            }
        }
        return super.onTouchEvent(event)
    }

    private fun startTranslation() {
        mTransitionDisposable?.dispose()
        // The first tick comes one interval after the press and the ticks repeat until disposed;
        // results are observed on the main thread because they touch views.
        mTransitionDisposable = Observable.interval(DURATION, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each tick reads the latest finger offset, so holding still beyond the dead zone
                // keeps moving the plank one step per tick.
                val distance = mTouchDistance
                LogUtils.e("distance>>${distance}  mValidDistance=${mValidDistance}")
                if (distance.absoluteValue <= mValidDistance) {
                    return@subscribe
                }

                var animDistance = if (distance > 0) mAnimDistance else -mAnimDistance
                mCurrentPlankDistance += animDistance
                // The offset is clamped to the range from -mMaxDistance to 0: 0 is the rest
                // position and negative values move the plank up.
                mCurrentPlankDistance = if (mCurrentPlankDistance > 0) {
                    0f
                } else if (mCurrentPlankDistance < -mMaxDistance) {
                    -mMaxDistance
                } else {
                    mCurrentPlankDistance
                }

                goToDistance(mCurrentPlankDistance)

                AppCommUtil.vibrate(10L)

                var data = if (distance > 0){
                    LogUtils.e("向下指令")
                    MGSerialPort.instance.jieCang.translationDesk().down()
                }
                else{
                    LogUtils.e("向上指令")
                    MGSerialPort.instance.jieCang.translationDesk().up()
                }
                // A command is sent on every tick that leaves the dead zone, even when the plank
                // is already at a limit.
                sendData(data)

            }
    }

    private fun stopTranslation() {
        mTransitionDisposable?.dispose()
    }

    fun setProgress(percent: Int) {
        // With 400 px of travel, 25 percent maps to -100 px; 0 percent returns the plank to rest.
        goToDistance(-(mMaxDistance * (percent / 100f)))
    }

    /**
     * 定位到特定的距离，单位：像素
     */
    private fun goToDistance(distance: Float) {
        // Storing the target keeps the drag logic in step with positions set through setProgress.
        mCurrentPlankDistance = distance
        LogUtils.e("移动>>${distance}")
        mTranslationAnimator?.cancel()
        mTranslationAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.imgDrawer), "translationY", distance
        ).apply {
            // The move lasts as long as one tick, so steady ticks give a continuous slide instead
            // of jumps.
            duration = DURATION
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * 向所有受控设备发送指令
     */
    fun sendData(data: ByteArray) {
        // Nothing is sent if there is no listener or no device list; each device receives the same
        // array.
        val ctlDevList: List<ThirdDeviceBean>? = mListener?.getCtlDevList()
        if (ctlDevList != null) {
            for (bean in ctlDevList) {
                mListener?.onSendCtlData(bean, data)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_ctl_tatami_lifter
    }
}
