/*
 * Drives a sliding desk from a custom view: while a finger holds the plank, a repeating 200 ms
 * timer moves the plank's translationY one small step toward the drag and sends an up or down
 * command for that step. The plank offset stays between 0 and minus half the plank height. Those
 * limits, the drag threshold and the step size all come from a one-time layout listener set up in
 * initAfter, so dragging and setProgress depend on it having run. Memory buttons and a popup list
 * send "run to position" frames, and every frame goes through sendData to each device that the
 * listener returns.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.brivirix.device.mg.serialport.MGSerialPort
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 移动类型的桌子控制器
 */
class TranslationDeskView : BaseThirdView {
    /**
     * Drag threshold in pixels before a press counts as up or down; after layout it becomes 10% of
     * the plank height.
     */
    private var mValidDistance = 20f

    //下压或上移的距离
    private var mAnimDistance = 20f
    /**
     * Serves as both the timer period and the animation duration, so each step's animation ends
     * about when the next tick fires.
     */
    private val DURATION = 200L
    /**
     * Half the plank height after layout, and 0 before it; the plank offset is kept in the range
     * -mMaxDistance to 0.
     */
    private var mMaxDistance = 0f
    /**
     * Plank y at first layout, when its translation is still 0, so y minus this value gives the
     * current translation.
     */
    private var mPlankY = 0f

    //按下的Y位置
    private var mDownY = 0f

    //木板的总距离
    private var mCurrentPlankDistance = 0f

    //上次拖动滑动的距离
    private var mTouchDistance = 0f

    //当前是否按下木板
    private var mIsDown = false
    /**
     * Only one animator exists at a time; goToDistance cancels it before creating the next.
     */
    private var mTranslationAnimator: ObjectAnimator? = null
    /**
     * Shared by startTranslation and startTransitionSend, so starting either one disposes the
     * other, and stopTranslation stops both.
     */
    private var mTransitionDisposable: Disposable? = null
    private var mLastDir = 0 // 0不动 ，1上移，2下移

    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId(): Int {
        return R.layout.view_ctl_translation_desk
    }

    /**
     * Created on the first click and reused afterwards; its data and callback are reset on each
     * click.
     */
    var mSpinner: PopSpinner? = null
    override fun initAfter() {
        // The three record buttons share one debounced listener, so rapid taps do not send
        // repeated frames.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<TextView>(R.id.btnRecord1),
                findViewById<TextView>(R.id.btnRecord2),
                findViewById<TextView>(R.id.btnRecord3)
            )
        ) { v ->
            when (v.id) {
                R.id.btnRecord1 -> sendData(
                    MGSerialPort.instance.jieCang.translationDesk().runLocalityPosition(1)
                )
                R.id.btnRecord2 -> sendData(
                    MGSerialPort.instance.jieCang.translationDesk().runLocalityPosition(2)
                )
                R.id.btnRecord3 -> sendData(
                    MGSerialPort.instance.jieCang.translationDesk().runLocalityPosition(3)
                )
                else -> {
                }
            }
        }
        val tvRunRecord = findViewById<TextView>(R.id.tvRunRecord)
        tvRunRecord.setOnClickListener { v ->
            if (mSpinner == null) {
                mSpinner = PopSpinner(context)
            }
            // The list offers four positions, one more than there are record buttons.
            mSpinner?.setData(arrayListOf("记忆位置1", "记忆位置2", "记忆位置3", "记忆位置4"))
            // The spinner gives the index 0 to 3; memory positions are 1 to 4.
            mSpinner?.setCallback { pos -> sendData(MGSerialPort.instance.jieCang.translationDesk().runLocalityPosition(pos + 1)) }
            // Opens below the tapped label.
            mSpinner?.showDown(v)
        }
        val rlPlank = findViewById<RelativeLayout>(R.id.rlPlank)
        // Sizes are 0 until layout has run, so they are read in a listener that removes itself and
        // runs only once.
        rlPlank.viewTreeObserver
            .addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<RelativeLayout>(R.id.rlPlank).viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                    mPlankY = findViewById<RelativeLayout>(R.id.rlPlank).y
                    // Example: plank height 400 gives a max of 200, a threshold of 40 and a step
                    // of 8, so a full travel takes 25 ticks (about 5 s).
                    mMaxDistance = 0.5f * findViewById<RelativeLayout>(R.id.rlPlank).height
                    mValidDistance = 0.1f * findViewById<RelativeLayout>(R.id.rlPlank).height
                    mAnimDistance = 0.02f * findViewById<RelativeLayout>(R.id.rlPlank).height
                }
            })
        // Tapping the percentage label jumps straight to 50%.
        findViewById<TextView>(R.id.tvProgress).setOnClickListener {
            setProgress(50)
        }
    }

    /**
     * @param percent 百分比 0-100
     */
    fun setProgress(percent: Int) {
        //计算出百分比时，木板应该的位置
        val fraction = percent / 100f
        // Upward is negative translationY. With mMaxDistance 200, 50 gives -100. The percent is
        // not clamped, and before layout every value gives 0.
        goToDistance(-(mMaxDistance * fraction))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.getX()
                val touchY = event.getY()
                // getX and getY include the translation, so the hit test uses the plank where it
                // currently is, not where it was laid out.
                val left: Float = findViewById<RelativeLayout>(R.id.rlPlank).getX()
                val right: Float =
                    findViewById<RelativeLayout>(R.id.rlPlank).getX() + findViewById<RelativeLayout>(
                        R.id.rlPlank
                    ).width
                val top: Float = findViewById<RelativeLayout>(R.id.rlPlank).getY()
                val bottom: Float =
                    findViewById<RelativeLayout>(R.id.rlPlank).getY() + findViewById<RelativeLayout>(
                        R.id.rlPlank
                    ).height
                if (touchX >= left && touchX <= right) {
                    if (touchY >= top && touchY <= bottom) {
                        LogUtils.e("按住了木板")
                        mDownY = event.getY()
                        // Starts the stepping from the plank's current offset, so a new press
                        // continues from where the last one stopped.
                        mCurrentPlankDistance =
                            findViewById<RelativeLayout>(R.id.rlPlank).getY() - mPlankY
                        LogUtils.e(
                            "view.y=" + findViewById<RelativeLayout>(R.id.rlPlank).y + " plank.y=" + mPlankY + " mPlankDistanceFromDown=" + mCurrentPlankDistance
                        )
                        mIsDown = true
                        // The timer starts on the press, but its ticks do nothing until a move
                        // pushes mTouchDistance past the threshold.
                        startTranslation()
                        mLastDir = 0
                        // Returning true claims the gesture, so this view receives the MOVE and UP
                        // events that follow.
                        return true
                    }
                }
                // A press outside the plank leaves mIsDown false, so the later MOVE events are
                // ignored.
                mIsDown = false
                LogUtils.e("没有按住木板")
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsDown) {
                    // Measured from the press point rather than the previous event, so holding the
                    // finger still past the threshold keeps the plank stepping.
                    mTouchDistance = (event.getY() - mDownY)
                    if (Math.abs(mTouchDistance) > mValidDistance) {
                        if (mTouchDistance > 0) {
                            LogUtils.e("向下")
                            // Changes the arrow animation only when the direction changes, so it
                            // is not restarted on every move event.
                            if (mLastDir != 2) {
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_down.json")
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setSpeed(
                                    2f
                                )
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                            }
                            mLastDir = 2
                        } else {
                            if (mLastDir != 1) {
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_up.json")
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).setSpeed(
                                    2f
                                )
                                findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                            }
                            mLastDir = 1
                            LogUtils.e("向上")
                        }
                    }
                }
            }
            // Restores the idle arrow animation only if the plank was held; the timer is stopped
            // in every case.
            MotionEvent.ACTION_UP -> {
                if (mIsDown) {
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).setAnimation("lottie/arrows_up_down.json")
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).setSpeed(1f)
                    findViewById<LottieAnimationView>(R.id.arrowAnimView).playAnimation()
                }
                stopTranslation()
                mIsDown = false
                mLastDir = 0
            }
            // A cancelled gesture stops the movement but leaves the arrow animation as it was.
            MotionEvent.ACTION_CANCEL -> {
                mIsDown = false
                stopTranslation()
                mLastDir = 0
            }
        }
        // Presses outside the plank fall through to the base handling.
        return super.onTouchEvent(event)
    }

    private fun startTranslation() {
        if (mTransitionDisposable != null) {
            mTransitionDisposable!!.dispose()
        }
        // Waits one period before the first tick. Ticks are moved onto the main thread because
        // they animate views.
        mTransitionDisposable = Observable.interval(DURATION, DURATION, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Consumer<Long> {
                override fun accept(aLong: Long) {
                    val distance = mTouchDistance
                    LogUtils.e("distance>>$distance  mValidDistance=$mValidDistance")
                    // Reads whatever mTouchDistance holds at tick time, which is either the latest
                    // move value or the target that goToDistance stored.
                    if (Math.abs(distance) > mValidDistance) {
                        var toDistance =
                            if (distance > 0) mAnimDistance else -mAnimDistance
                        // A positive drag steps toward 0 (down) and a negative drag steps toward
                        // -max (up). With max 200 and step 8, an offset of -196 stepping up gives
                        // -204, which is clamped to -200; -4 stepping down gives 4, which is
                        // clamped to 0.
                        mCurrentPlankDistance += toDistance
                        if (mCurrentPlankDistance > 0) {
                            mCurrentPlankDistance = 0f
                        } else if (mCurrentPlankDistance < -mMaxDistance) {
                            mCurrentPlankDistance = -mMaxDistance
                        }
                        toDistance = mCurrentPlankDistance
                        goToDistance(toDistance)
                        AppCommUtil.vibrate(20L)
                        // The command follows the drag sign and is sent on every tick past the
                        // threshold, even when the plank is already held at a limit.
                        val data = if (distance > 0) {
                            LogUtils.e("向下指令")
                            MGSerialPort.instance.jieCang.translationDesk().down()
                        } else {
                            LogUtils.e("向上指令")
                            MGSerialPort.instance.jieCang.translationDesk().up()
                        }
                        sendData(data)
                    }
                }
            })
    }

    /**
     * Takes an absolute offset, not a change; cancelling the old animator lets the new one start
     * from the current translation.
     */
    private fun goToDistance(distance: Float) {
        // Replaces the drag offset with the target offset; the timer reads this field on its next
        // tick unless an ACTION_MOVE overwrites it first.
        mTouchDistance = distance
        LogUtils.e("移动>>$distance")
        mTranslationAnimator?.cancel()
        mTranslationAnimator = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.rlPlank),
            "translationY",
            distance
        )
        mTranslationAnimator!!.setDuration(DURATION)
        mTranslationAnimator!!.setInterpolator(LinearInterpolator())
        mTranslationAnimator!!.start()
        // The percentage is truncated. For example, -100 with a max of 200 shows 50%. Before
        // layout, 0/0 is NaN, which toInt turns into 0.
        findViewById<TextView>(R.id.tvProgress).text =
            String.format("%s%%", (Math.abs(distance) / Math.abs(mMaxDistance) * 100).toInt())
    }

    /**
     * The reference is kept after dispose; the next start disposes it again before replacing it.
     */
    private fun stopTranslation() {
        if (mTransitionDisposable != null) {
            mTransitionDisposable!!.dispose()
        }
    }

    /**
     * dir 0 sends up and any other value sends down, every 300 ms after a first 300 ms delay, with
     * a 50 ms vibration each time.
     */
    private fun startTransitionSend(dir: Int) {
        if (mTransitionDisposable != null) {
            mTransitionDisposable!!.dispose()
        }
        mTransitionDisposable = Observable.interval(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer<Long?> {
                val data = if (dir == 0) {
                    MGSerialPort.instance.jieCang.translationDesk().up()
                } else {
                    MGSerialPort.instance.jieCang.translationDesk().down()
                }
                sendData(data)
                AppCommUtil.vibrate(50L)
            }).subscribe()
    }

    /**
     * The device list is fetched once, and mListener is read again for each device, so sends stop
     * if the listener becomes null partway through. Every device receives the same array.
     */
    fun sendData(data: ByteArray) {
        var listener = mListener
        val list = listener?.getCtlDevList()
        if (list != null) {
            for (bean in list) {
                listener = mListener
                if (listener != null) {
                    listener.onSendCtlData(bean, data)
                }
            }
        }
    }
}
