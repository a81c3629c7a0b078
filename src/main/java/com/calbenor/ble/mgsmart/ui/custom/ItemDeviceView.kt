/*
 * Binds one device to a list row, showing its name, address, circuit count, signal text and state
 * icons. The public flags decide which edit controls appear, but initView reads them only when it
 * runs, so set them before setDevice or call initView again. Only MGDeviceBean data is drawn. Taps
 * on the expand, check, delete and rename views all go through one listener to the callback,
 * together with the row position and bound item.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

import kotlinx.android.synthetic.main.item_note_dev.view.*

/**
 * 设备列表item
 */
class ItemDeviceView : BaseRelativeLayout {

    var editState = false

    var needEditName = false

    var needDel = false

    // 0 hides the check view, 1 uses the radio selector, any other value uses the checkbox
    // selector.
    var selectType: Int = 2

    var needExpand: Boolean = false //需要展开的尾巴

    var needDataErrorIcon = false

    private var callback: OnItemViewClickCallBack? = null

    fun setCallback(callBack: OnItemViewClickCallBack) {
        this.callback = callBack
    }

    private var mData: IControl? = null

    private var position: Int = 0


    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, style: Int) : super(
        context,
        attrs,
        style
    )

    // Saves the item and position, then redraws the row right away.
    fun setDevice(device: IControl, position: Int) {
        mData = device
        this.position = position
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.item_note_dev
    }

    override fun initAfter() {

    }

    fun initView() {
        val bean = mData
        //校验是否是本类可接收参数
        if (bean == null || bean !is MGDeviceBean) return
        ivSwitch.setDevice(bean)
        // The error icon needs both the flag and a bean whose isGroupIdsSame is false.
        ivError.visibility =
            if (needDataErrorIcon && !bean.isGroupIdsSame) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        ivEditName.visibility =
            if (editState && needEditName && bean.deviceBean != null)
                View.VISIBLE
            else View.INVISIBLE
        btnDel.visibility = if (editState && needDel) View.VISIBLE else View.GONE
        // Offline rows turn the name's gradient off so the gray shows; online rows turn it back
        // on, because a reused row may still hold the other state.
        if (bean.isOffline) {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
            tvName.setNeedGradient(false)
            tvMac.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
            tvRssi.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
            tvTHint.setTextColor(ContextCompat.getColor(context, R.color.txtGray))
        } else {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.txtBlue))
            tvName.setNeedGradient(true)
            tvMac.setTextColor(ContextCompat.getColor(context, R.color.white))
            tvRssi.setTextColor(ContextCompat.getColor(context, R.color.white))
            tvTHint.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        tvName.text = bean.showName()
        tvMac.text = bean.address
        // Puts unitSize into the label through %s.
        tvTHint.text = String.format("回路个数(%s)", bean.productAttr.unitSize)
        tvRssi.text = DeviceUtil.getShowRssi(bean)
        ivEc.visibility = if (needExpand) View.VISIBLE else View.INVISIBLE
        ivEc.isSelected = bean.isExpanded
        // Shown only in edit state and when selectType is not 0.
        mTCheckBox.visibility = if (editState && selectType != 0) View.VISIBLE else View.GONE
        mTCheckBox.isSelected = bean.check
        if (selectType == 1) mTCheckBox.setImageResource(R.drawable.selector_radio)
        else mTCheckBox.setImageResource(R.drawable.selector_checkbox)

        // Every bind sets the same listener on all four views.
        ivEc.setOnClickListener(clickListener)
        mTCheckBox.setOnClickListener(clickListener)
        btnDel.setOnClickListener(clickListener)
        ivEditName.setOnClickListener(clickListener)
    }

    // Reads mData and position at click time, so it reports the last bound item; with no item or
    // no callback a tap does nothing.
    private val clickListener = View.OnClickListener {
        mData?.let { bean ->
            this@ItemDeviceView.callback?.onViewClick(it, this@ItemDeviceView.position, bean)

        }
    }

    interface OnItemViewClickCallBack {
        /**
         * The view argument tells the receiver which child was tapped.
         */
        fun onViewClick(view: View, position: Int, bean: IControl)
    }
}
