/*
 * Turns taps on a lift cabinet panel into control commands sent to every device the listener
 * supplies. Either image flips one shared open flag, sends a command byte matching it and slides
 * the inner image to the new position. The run-record text opens a reused popup of four memory
 * positions whose chosen index becomes a command byte.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.brivirix.device.mg.serialport.MGSerialPort

class LiftCabinetView : BaseThirdView {

    private var mIsOpen = false
    private var animatorSet: AnimatorSet? = null

    var mSpinner: PopSpinner?=null


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initAfter() {
        findViewById<TextView>(R.id.tvRunRecord).setOnClickListener {
            // Created on the first tap and reused afterwards, while data and callback are set
            // again on every tap, replacing the previous callback.
            if (mSpinner==null){
                mSpinner=PopSpinner(context)
            }
            mSpinner?.setData(arrayListOf<String>("记忆位置1","记忆位置2","记忆位置3","记忆位置4"))
            // Memory positions 1-4 map to control commands 7-10
            mSpinner?.setCallback {
                // Any index other than 0, 1 or 2 falls through to 10, so index 3 gives 10.
                val type=if (it==0){
                    7
                }else if (it==1){
                    8
                }else if (it==2){
                    9
                }else {
                    10
                }
                val command=MGSerialPort.instance.jieCang.liftCabinet().controlDevice(type.toByte())
                sendData(command)
            }
            mSpinner?.showDown(it)
        }

        findViewById<ImageView>(R.id.imgOuter).setOnClickListener {
            // Flipping first makes the command byte and the animation target both follow the new
            // state: becoming open sends 2, becoming closed sends 1.
            mIsOpen = !mIsOpen
            val type=if(mIsOpen){
                2
            }else {
                1
            }
            val command=MGSerialPort.instance.jieCang.liftCabinet().controlDevice(type.toByte())
            sendData(command)
            startAnim()
        }

        findViewById<ImageView>(R.id.imgInner).setOnClickListener {
            mIsOpen = !mIsOpen
            val type=if(mIsOpen){
                2
            }else {
                1
            }
            val command=MGSerialPort.instance.jieCang.liftCabinet().controlDevice(type.toByte())
            sendData(command)
            startAnim()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_ctl_lift_cabinet
    }

    fun sendData(byteArray:ByteArray){
        // The same byte array goes to each device in list order; a null listener, a null list or
        // an empty list sends nothing.
        mListener?.getCtlDevList()?.forEach {
            mListener?.onSendCtlData(it,byteArray)
        }
    }

    private fun getTranslationAnim(isOpen: Boolean, duration: Long): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgInner), "translationY", getTranslationDistance(isOpen))
        if (null != animator) {
            animator.duration = duration
        }
        if (null != animator) {
            animator.interpolator = LinearInterpolator()
        }
        return animator
    }

    private fun getTranslationDistance(isOpen: Boolean): Float {
        val ivInner = findViewById<ImageView>(R.id.imgInner)
        // The open offset is 60% of the inner image's current height, e.g. 200 px gives 120f;
        // before layout the height is 0, so the image does not move.
        val distance = (ivInner.height * 0.6).toFloat()
        return if (isOpen) {
            distance
        } else -0.toFloat()
    }

    private fun startAnim() {
        if(animatorSet!=null){
            // Cancelling first keeps two animators from writing translationY at once; the new
            // single-value animator starts from wherever the image stopped.
            animatorSet?.cancel()
        }
        animatorSet= AnimatorSet()
        animatorSet?.play(getTranslationAnim(mIsOpen, 1000))
        animatorSet?.start()
    }

}
