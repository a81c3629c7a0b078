/*
 * Shows a device, group or room as a round icon that toggles it over the mesh on tap and opens a
 * control popup on long press. setDevice installs both listeners and binds the data, while
 * setDeviceCustomClick binds the data only, so callers keep their own listeners. initData stores
 * the target in mData, which both listeners read at event time, and picks the icon level.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.icon
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.readLevelPercent
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.ui.pop.PopDevControl
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class DeviceSwitch : AppCompatImageView {
    private var mData: IControl? = null
    private var mPopControl: PopDevControl? = null
    /**
     * Every tap that has data vibrates first, even when the target is then skipped. Groups, rooms
     * and online devices other than gateways, triad panels and sensors all get switchOnOff with
     * the same byte argument.
     */
    private var clickListener = OnClickListener {
        mData?.run {
            AppCommUtil.vibrate()
            when(this) {
                is GroupBean -> {
                    MeshUtil.getInstance().switchOnOff(this, 2.toByte())
                }
                is RoomBean -> {
                    MeshUtil.getInstance().switchOnOff(this, 2.toByte())
                }
                is MGDeviceBean -> {
                    // An offline device shows this toast and is not switched.
                    if (isOffline) {
                        ToastUtils.showShort("设备已离线")
                        return@run
                    }
                    when (this.productAttr?.deviceType) {
                        DeviceType.gateway -> return@run
                        DeviceType.triadPanel -> return@run
                        DeviceType.sensor -> return@run
                        else -> {
                        }
                    }
                    MeshUtil.getInstance().switchOnOff(this, 2.toByte())
                }
            }
        }
    }
    var curtainGroupImgRes = R.drawable.switch_curtain
    /**
     * Returning false for sensors and panels leaves the long press unconsumed, so Android still
     * delivers a normal click when the finger lifts.
     */
    private var longClickListener = View.OnLongClickListener {
        when(mData?.deviceType) {
            DeviceType.sensor,
            DeviceType.panel,
            DeviceType.triadPanel -> {
                return@OnLongClickListener false
            }
            else -> {}
        }
        // One popup is created on the first long press and reused after that; if mData is null,
        // the listener returns false before showing it.
        if (mPopControl == null) {
            mPopControl = PopDevControl(context)
        }
        mPopControl?.apply {
            mData?.run {
                setControl(this)
            } ?: return@OnLongClickListener false
        }
        mPopControl?.showAtLocation(it, Gravity.CENTER, 0, 0)
        return@OnLongClickListener true
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setDevice(
        device: IControl,
        clickAble: Boolean,
        longClickAbel: Boolean,
    ) {
    }

    /**
     * The background is chosen after both flags are set, so this path gets the circular pressed
     * background.
     */
    fun setDevice(device: IControl) {
        setOnClickListener(clickListener)
        setOnLongClickListener(longClickListener)
        isClickable = true
        isLongClickable = true
        if (isClickable || isLongClickable) {
            background = context.getDrawable(R.drawable.def_click_bg_circle)
        } else {
            background = context.getDrawable(R.drawable.bg_transparent)
        }
        initData(device)
    }


    fun setDeviceCustomClick(device: IControl) {
        initData(device)
    }

    private fun initData(device: IControl) {
        // An AdvanceActionBean is unwrapped to its inner control, so taps and the popup act on
        // that control, while isSelected and the icon level still read the object that was passed
        // in.
        mData = if (device is AdvanceActionBean) {
            device.control
        } else {
            device
        }
        isSelected = device.readOnOff
        mData?.let {
            GlideUtils.loadImgRes(
                context,
                this,
                it.icon(if (device.readOnOff) {
                    if (device.deviceType == DeviceType.curtain && device.readLevelPercent == 100) {
                        100
                    } else {
                        1
                    }
                } else {
                    0
                })
            )
        }
    }
}
