/*
 * Draws four bus-door panels and turns taps on them into door-control frames for the selected
 * devices. A tap runs onDoorClick, which decides per door whether to pause, close or open it from
 * the current mode and the doors' states, and starts each movement through doAnim. When
 * onDoorClick returns true, controlDevice turns each door's change flag and state into one byte
 * and sends the frame to every device the listener lists. Each DoorInfo holds the state shared by
 * onDoorClick, the animator listener and getDoorControlByte, and its paused AnimatorSet lets
 * doAnim time a reversal from the progress made so far.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.IntDef

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.brivirix.device.mg.serialport.MGSerialPort
import com.brivirix.device.mg.serialport.utils.toHexString

/**
 * 公交门
 */
class BusDoorView : BaseThirdView {

    /**
     * Lint-only check that mMode holds one of the three mode constants; with SOURCE retention it
     * has no effect at run time.
     */
    @IntDef(BUS_DOOR_MODE_SINGLE, BUS_DOOR_MODE_MULTI_FOLIO, BUS_DOOR_MODE_MULTI_SYNC)
    @Retention(AnnotationRetention.SOURCE)
    annotation class BusDoorMode

    /**
     * Created on the first long press and reused afterwards, with its data and callback set again
     * on every show.
     */
    private val mSpinner by lazy { PopSpinner(context) }

    /**
     * Full length of one door movement in milliseconds; doAnim gives 100 ms of it to the scaleY
     * step and the other 900 ms to the slide.
     */
    private var mDuration = 1000L

    /**
     * Starts in folio mode, where doors 1–4 and 2–3 open together, until the popup sets another
     * mode.
     */
    @BusDoorMode
    private var mMode: Int = BUS_DOOR_MODE_MULTI_FOLIO

    /**
     * The constructor fills it with exactly four entries, indices 1 to 4 in order, so
     * controlDevice can read positions 0–3 as doors 1–4.
     */
    private var mDoorInfoList = mutableListOf<DoorInfo>()

    @Suppress("CanBeParameter")
    class DoorInfo {
        // Position 1–4; picks the partner door in the three toggle lookups and which open image
        // the door shows.
        var index = 1

        lateinit var view: View
        lateinit var img: ImageView
        // Set to OPENING or CLOSING when an animation starts and to OPENED or CLOSE when it ends;
        // PAUSE is set only by a single-mode tap.
        var state = BusDoorState.CLOSE //1-关闭 2-开启动画中 3-开启 4-关闭动画中 5-暂停
        // Marks the door for the next command: every tap clears it on all doors, then doAnim or
        // the pause branch sets it, so untouched doors send 0x00.
        var change = false
        // The set last started for this door; cleared when it ends but kept while paused, so
        // doAnim can read how far it got.
        var animatorSet: AnimatorSet? = null
    }

    /**
     * Looks the door views up by id right after the super constructor returns, so they must
     * already be in the hierarchy; all three constructors build the same list.
     */
    constructor(context: Context) : super(context) {
        for (i in 1..4) {
            val doorInfo = DoorInfo()
            doorInfo.index = i
            doorInfo.view = when (i) {
                1 -> findViewById<View>(R.id.viewDoor1)
                2 -> findViewById<View>(R.id.viewDoor2)
                3 -> findViewById<View>(R.id.viewDoor3)
                else -> findViewById<View>(R.id.viewDoor4)
            }
            doorInfo.img = when (i) {
                1 -> findViewById<ImageView>(R.id.imgDoor1)
                2 -> findViewById<ImageView>(R.id.imgDoor2)
                3 -> findViewById<ImageView>(R.id.imgDoor3)
                else -> findViewById<ImageView>(R.id.imgDoor4)
            }
            mDoorInfoList.add(doorInfo)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        for (i in 1..4) {
            val doorInfo = DoorInfo()
            doorInfo.index = i
            doorInfo.view = when (i) {
                1 -> findViewById<View>(R.id.viewDoor1)
                2 -> findViewById<View>(R.id.viewDoor2)
                3 -> findViewById<View>(R.id.viewDoor3)
                else -> findViewById<View>(R.id.viewDoor4)
            }
            doorInfo.img = when (i) {
                1 -> findViewById<ImageView>(R.id.imgDoor1)
                2 -> findViewById<ImageView>(R.id.imgDoor2)
                3 -> findViewById<ImageView>(R.id.imgDoor3)
                else -> findViewById<ImageView>(R.id.imgDoor4)
            }
            mDoorInfoList.add(doorInfo)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        for (i in 1..4) {
            val doorInfo = DoorInfo()
            doorInfo.index = i
            doorInfo.view = when (i) {
                1 -> findViewById<View>(R.id.viewDoor1)
                2 -> findViewById<View>(R.id.viewDoor2)
                3 -> findViewById<View>(R.id.viewDoor3)
                else -> findViewById<View>(R.id.viewDoor4)
            }
            doorInfo.img = when (i) {
                1 -> findViewById<ImageView>(R.id.imgDoor1)
                2 -> findViewById<ImageView>(R.id.imgDoor2)
                3 -> findViewById<ImageView>(R.id.imgDoor3)
                else -> findViewById<ImageView>(R.id.imgDoor4)
            }
            mDoorInfoList.add(doorInfo)
        }
    }

    companion object {
        //单门控制
        private const val BUS_DOOR_MODE_SINGLE = 0

        //多门分页控制
        private const val BUS_DOOR_MODE_MULTI_FOLIO = 1

        //多门同向控制
        private const val BUS_DOOR_MODE_MULTI_SYNC = 2
    }

    /**
     * This layout must contain layoutDoor and the viewDoor1–4 and imgDoor1–4 ids looked up here.
     */
    override fun getLayoutId(): Int = R.layout.view_ctl_bus_door

    override fun initAfter() {
        // The utility library's global debouncing drops taps that come too soon after the previous
        // one. A command is sent only when onDoorClick accepts the tap.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<View>(R.id.viewDoor1),
                findViewById<View>(R.id.viewDoor2),
                findViewById<View>(R.id.viewDoor3),
                findViewById<View>(R.id.viewDoor4),
            ), object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.viewDoor1, R.id.viewDoor2, R.id.viewDoor3, R.id.viewDoor4 -> { //门
                            if (onDoorClick(v)) {
                                controlDevice()
                            }
                        }
                    }
                }
            }
        )

        findViewById<RelativeLayout>(R.id.layoutDoor).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the resizing runs on the first layout
                    // pass only; changing layoutParams causes another layout that would otherwise
                    // call it again.
                    findViewById<RelativeLayout>(R.id.layoutDoor).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                    val doorWidth = findViewById<RelativeLayout>(R.id.layoutDoor).width
                    Log.e("onGlobalLayout", "doorsWidth=$doorWidth")
                    mDoorInfoList.forEach {
                        it.view.layoutParams = it.view.layoutParams.apply {
                            // Each door gets a quarter of the container, e.g. 1000 px gives 250 px
                            // per door; integer division drops any remainder.
                            width = doorWidth / 4
                        }
                    }
                }
            }
        )

        // Returning true consumes the long press.
        findViewById<RelativeLayout>(R.id.layoutDoor).setOnLongClickListener {
            showSpinner()

            true
        }
    }

    private fun showSpinner() {
        mSpinner.apply {
            // The entries follow the order of the mode constants 0, 1 and 2; the callback value is
            // stored in mMode unchanged.
            setData(arrayListOf("单门控制", "双门对开", "双门同向开"))
            setCallback {
                mMode = it
            }

            showAtLocation(findViewById<RelativeLayout>(R.id.layoutDoor), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Returns true only when a command should follow; it returns false, with no state change, when
     * there is no listener, no selected device or no matching door.
     */
    private fun onDoorClick(view: View): Boolean {
        if (mListener == null) {
            ToastUtils.showShort("请先绑定监听")
            return false
        }

        if (mListener?.getCtlDevList().isNullOrEmpty()) {
            ToastUtils.showShort("请先选择设备")
            return false
        }

        val doorInfo = mDoorInfoList.firstOrNull {
            it.view.id == view.id
        }
        if (doorInfo == null) return false

        // Single mode looks at the tapped door and its neighbour in the same pair, 1–2 or 3–4.
        if (mMode == BUS_DOOR_MODE_SINGLE) {
            mDoorInfoList.forEach {
                it.change = false
            }

            val singleToggleDoor = getSingleToggleDoor(doorInfo)
            val bothDoorAnim = arrayListOf(doorInfo, singleToggleDoor)

            // First priority: any pair member still moving is frozen and reported as paused
            // (0x03), and no new movement starts on this tap.
            val pauseInfos = bothDoorAnim.filter {
                it.state == BusDoorState.OPENING || it.state == BusDoorState.CLOSING
            }
            if (pauseInfos.isNotEmpty()) {
                pauseInfos.forEach {
                    it.state = BusDoorState.PAUSE
                    it.change = true
                    it.animatorSet?.pause()
                }
                return true
            }

            // Next, any open member of the pair closes, even if the tap was on the other door.
            val openInfos = bothDoorAnim.filter {
                it.state == BusDoorState.OPENED
            }
            if (openInfos.isNotEmpty()) {
                openInfos.forEach {
                    doAnim(false, it)
                }
                return true
            }

            // A paused member is sent back closed rather than resumed toward open.
            val resumeInfos = bothDoorAnim.filter {
                it.state == BusDoorState.PAUSE
            }
            if (resumeInfos.isNotEmpty()) {
                resumeInfos.forEach {
                    doAnim(false, it)
                }
                return true
            }

            // Reached only when both pair doors are closed. Only the tapped door opens: doAnim
            // marks it changed and its start listener sets OPENING, so tapping door 2 sends 00 01
            // 00 00.
            doAnim(true, doorInfo)
        } else {
            mDoorInfoList.forEach {
                it.change = false
            }

            // Multi modes act on all four doors. A moving door is set to CLOSE and sent closing
            // from where it stands; because its state is no longer PAUSE, doAnim uses the full
            // 900/100 ms timing.
            val pauseInfos = mDoorInfoList.filter {
                it.state == BusDoorState.OPENING || it.state == BusDoorState.CLOSING
            }
            if (pauseInfos.isNotEmpty()) {
                pauseInfos.forEach {
                    it.state = BusDoorState.CLOSE
                    it.change = true
                    it.animatorSet?.pause()
                    doAnim(false, it)
                }
                return true
            }

            // Otherwise every open door closes, whichever door was tapped.
            val openInfos = mDoorInfoList.filter {
                it.state == BusDoorState.OPENED
            }
            if (openInfos.isNotEmpty()) {
                openInfos.forEach {
                    it.change = true
                    doAnim(false, it)
                }
                return true
            }

            // Paused doors can only come from earlier single-mode taps; they close as well.
            val resumeInfos = mDoorInfoList.filter {
                it.state == BusDoorState.PAUSE
            }
            if (resumeInfos.isNotEmpty()) {
                resumeInfos.forEach {
                    it.change = true
                    doAnim(false, it)
                }
                return true
            }

            // With every door closed, the tapped door opens together with its partner. Folio mode
            // pairs 1–4 and 2–3, and any other mode pairs 1–3 and 2–4. Tapping door 1 in folio
            // mode opens doors 1 and 4, so the frame is 01 00 00 01.
            val syncToggleDoor = when (mMode) {
                BUS_DOOR_MODE_MULTI_FOLIO -> {
                    getFolioToggleDoor(doorInfo)
                }

                else -> {
                    getSyncToggleDoor(doorInfo)
                }
            }

            if (doorInfo.state == BusDoorState.CLOSING) {//在关闭动画中
                return true
            } else if (doorInfo.state == BusDoorState.PAUSE) {//暂停中
                doAnim(false, doorInfo)
                doAnim(false, syncToggleDoor)
                return true
            }

            doAnim(true, doorInfo)
            doAnim(true, syncToggleDoor)
        }
        return true
    }

    /**
     * Sends one frame per selected device, each with the same four door bytes in door order 1–4;
     * nothing is sent if the listener or its list is null.
     */
    private fun controlDevice() {
        mListener?.getCtlDevList()?.forEach {
            val value = MGSerialPort.instance.ouPaiKe.busDoorDevice().controlDoor(
                it.deviceId.toByte(),
                getDoorControlByte(mDoorInfoList[0]),
                getDoorControlByte(mDoorInfoList[1]),
                getDoorControlByte(mDoorInfoList[2]),
                getDoorControlByte(mDoorInfoList[3]),
            )
            Log.e("controlDevice>>", "发送控制指令:${it.key} = ${value.toHexString()}")
            mListener?.onSendCtlData(it, value)
        }
    }

    /**
     * Encodes one door: 0x00 leaves it alone, 0x01 opens, 0x02 closes, 0x03 stops. A moving state
     * and the settled state in the same direction share a byte.
     */
    private fun getDoorControlByte(doorInfo: DoorInfo): Byte {
        if (!doorInfo.change) return 0x00
        return when (doorInfo.state) {
            BusDoorState.CLOSE, BusDoorState.CLOSING -> 0x02
            BusDoorState.OPENING, BusDoorState.OPENED -> 0x01
            BusDoorState.PAUSE -> 0x03
            else -> 0x00
        }
    }

    /**
     * 1-2 3-4
     */
    private fun getSingleToggleDoor(door: DoorInfo): DoorInfo {
        // Pairs 1–2 and 3–4, and any index other than 1–3 maps to 3. If no entry has the partner
        // index, the door is returned as its own partner.
        val toggleIndex = when (door.index) {
            1 -> 2
            2 -> 1
            3 -> 4
            else -> 3
        }
        return mDoorInfoList.firstOrNull {
            it.index == toggleIndex
        } ?: door
    }

    /**
     * 1-4 2-3
     */
    private fun getFolioToggleDoor(door: DoorInfo): DoorInfo {
        // Pairs 1–4 and 2–3, with the same self-fallback as the single-mode lookup.
        val toggleIndex = when (door.index) {
            1 -> 4
            2 -> 3
            3 -> 2
            else -> 1
        }
        return mDoorInfoList.firstOrNull {
            it.index == toggleIndex
        } ?: door
    }

    /**
     * 1-3 2-4
     */
    private fun getSyncToggleDoor(door: DoorInfo): DoorInfo {
        // Pairs 1–3 and 2–4, with the same self-fallback.
        val toggleIndex = when (door.index) {
            1 -> 3
            2 -> 4
            3 -> 1
            else -> 2
        }
        return mDoorInfoList.firstOrNull {
            it.index == toggleIndex
        } ?: door
    }

    /**
     * Builds and starts one door's open or close animation, marks the door changed and stores the
     * new set on it, replacing any earlier one.
     */
    @Suppress("NAME_SHADOWING")
    fun doAnim(isOpen: Boolean, door: DoorInfo) {
        door.change = true

        val animatorSet = AnimatorSet()
        //恢复动画中的处理
        var translationAnimDuration = mDuration - 100L
        var scaleAnimDuration = 100L
        // When a paused set exists, the new durations come from how far its slide and lift got, so
        // the reversal lasts about as long as the motion it undoes.
        if (door.animatorSet != null && door.state == BusDoorState.PAUSE) {
            val transAnim = door.animatorSet?.childAnimations?.firstOrNull {
                it is ObjectAnimator && it.propertyName == "translationX"
            }
            val scaleAnim = door.animatorSet?.childAnimations?.firstOrNull {
                it is ObjectAnimator && it.propertyName == "scaleY"
            }
            if (transAnim != null && scaleAnim != null) {
                transAnim as ObjectAnimator
                scaleAnim as ObjectAnimator

                // The lift had finished, so the slide had begun, and undoing it takes the time
                // already spent. For example, an opening paused 40% into its 900 ms slide closes
                // in 360 ms, then 100 ms of scale.
                if (scaleAnim.animatedFraction >= 1) {//说明放下动画执行完毕了
                    val duration =
                        transAnim.duration * transAnim.animatedFraction
                    // A negative product falls back to the default duration.
                    translationAnimDuration =
                        if (duration < 0) translationAnimDuration else duration.toLong()

                    val scaleDuration =
                        scaleAnim.duration * scaleAnim.animatedFraction
                    scaleAnimDuration =
                        if (scaleDuration < 0) scaleAnimDuration else scaleDuration.toLong()
                } else {
                    // The lift had not finished. A door that has not moved sideways (translationX
                    // 0) gets no slide time; otherwise the slide gets what remained, e.g. 675 ms
                    // after 25% of 900. The lift gets its unfinished share.
                    val duration =
                        if (door.view.translationX == 0f) 0f
                        else transAnim.duration * (1 - transAnim.animatedFraction)
                    translationAnimDuration =
                        if (duration < 0) translationAnimDuration else duration.toLong()

                    val scaleDuration =
                        scaleAnim.duration * (1 - scaleAnim.animatedFraction)
                    scaleAnimDuration =
                        if (scaleDuration < 0) scaleAnimDuration else scaleDuration.toLong()
                }
            }
        }

        val translationAnim = getTranslationAnim(door.view, isOpen, translationAnimDuration)
        val scaleAnimY = getScaleY(
            door.view,
            isOpen,
            scaleAnimDuration
        )
        val scaleAnimX = getScaleX(door.view, isOpen)

        // Opening runs the instant scaleX widening, then the 100 ms scaleY lift, then the slide;
        // closing runs the same steps in reverse.
        if (isOpen) {
            animatorSet.play(translationAnim).after(scaleAnimY)
            animatorSet.play(scaleAnimY).after(scaleAnimX)
        } else {
            animatorSet.play(translationAnim).before(scaleAnimY)
            animatorSet.play(scaleAnimY).before(scaleAnimX)
        }

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {
                Log.e("animatorSet>>", "onAnimationRepeat")
            }

            // Only a set that finishes reaches here; a paused set never ends, so its reference
            // stays on the door for the next doAnim.
            override fun onAnimationEnd(p0: Animator) {
                Log.e("animatorSet>>", "onAnimationEnd")
                door.animatorSet = null
                door.state = if (isOpen) BusDoorState.OPENED else BusDoorState.CLOSE
                if (door.state == BusDoorState.CLOSE) {
                    // Only a close swaps the image back; the open image is chosen in
                    // onAnimationStart.
                    door.img.setImageResource(R.mipmap.ic_bus_door)
                }
            }

            // Cancellation leaves the state and the stored set unchanged.
            override fun onAnimationCancel(p0: Animator) {
                Log.e("animatorSet>>", "onAnimationCancel")
            }

            override fun onAnimationStart(p0: Animator) {
                Log.e("animatorSet>>", "onAnimationStart")
                door.state = if (isOpen) BusDoorState.OPENING else BusDoorState.CLOSING
                if (isOpen) {
                    // Doors 1 and 3 slide right and doors 2 and 4 slide left, so each gets the
                    // open image for its side.
                    if (door.index == 1 || door.index == 3) {
                        door.img.setImageResource(R.mipmap.ic_bus_door_open_r)
                    } else {
                        door.img.setImageResource(R.mipmap.ic_bus_door_open_l)
                    }
                }
            }
        })

        // Any paused set on the door has already been read above before it is replaced here.
        door.animatorSet = animatorSet
        animatorSet.start()
    }

    private fun getTranslationAnim(
        doorView: View,
        isOpen: Boolean,
        duration: Long
    ): ObjectAnimator {
        // Raises the moving door above its neighbours so the sliding panel draws on top.
        doorView.bringToFront()
        // With a single value, the animator starts from the door's current translationX, so a
        // reversal starts where the door stands.
        return ObjectAnimator.ofFloat(
            doorView,
            "translationX",
            getTranslationDistance(isOpen, doorView)
        ).apply {

            this.duration = duration
            interpolator = LinearInterpolator()
        }
    }


    //打开时纵向放大到 1.1，关闭时恢复
    private fun getScaleY(
        doorView: View,
        isOpen: Boolean,
        duration: Long
    ): ObjectAnimator {
        // Fixed start values, so a resumed lift restarts from 1 or 1.1 rather than from where it
        // paused.
        val animator =
            if (isOpen) ObjectAnimator.ofFloat(doorView, "scaleY", 1f, 1.1f)
            else ObjectAnimator.ofFloat(doorView, "scaleY", 1.1f, 1.0f)

        return animator.apply {
            interpolator = DecelerateInterpolator()
            this.duration = duration
        }
    }

    private fun getScaleX(
        doorView: View,
        isOpen: Boolean
    ): ObjectAnimator {
        val animator =
            if (isOpen) ObjectAnimator.ofFloat(doorView, "scaleX", 1f, 1.2f)
            else ObjectAnimator.ofFloat(doorView, "scaleX", 1.2f, 1.0f)

        return animator.apply {
            interpolator = DecelerateInterpolator()
            // With zero duration the width change is a jump, at the start of opening and at the
            // end of closing.
            this.duration = 0
        }
    }

    private fun getTranslationDistance(isOpen: Boolean, view: View): Float {
        if (!isOpen) return 0f
        // The slide covers four fifths of a quarter of the container. For example, width 1000
        // gives 250 × 0.8 = 200 px; the integer division comes first, so width 1003 also gives
        // 200.
        val distance = findViewById<RelativeLayout>(R.id.layoutDoor).width / 4 * 0.8
        //2、4号门向左移动
        return when (view.id) {
            // In that example doors 2 and 4 move by −200 and doors 1 and 3 by +200; closing always
            // targets 0, the resting position.
            R.id.viewDoor2, R.id.viewDoor4 -> -distance.toFloat()
            else -> distance.toFloat()
        }
    }

}
