/*
 * Shows eight preset color swatches and an add button. A tap reports a color through
 * PickColorListener. initAfter finds the swatches, fills them from ColorUtil and wires their
 * clicks. It also wires the add button, which opens the picker activity. A color chosen there
 * comes back as an RxBus event and goes to the same listener. mColorList and mColorViewList share
 * indexes, so a tapped view's position gives its color. The bus subscription is released in
 * onDestroyView.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.atv.setting.PickerColorActivity
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ColorUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.Serializable

class PickColorsView : BaseLinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Until setListener is called, taps still vibrate but report nothing.
     */
    private var mListener: PickColorListener? = null
    /**
     * The order color1 to color8 must match the indexes in mColorList.
     */
    private lateinit var mColorViewList: Array<CardView>
    private lateinit var mColorList: ArrayList<Int>
    /**
     * Time of the last accepted swatch tap, used by the 100 ms check.
     */
    private var mLastTime = 0L
    private var busAble: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.view_def_color
    }

    override fun initAfter() {
        mColorList = arrayListOf()
        mColorViewList = arrayOf(
                findViewById(R.id.color1),
                findViewById(R.id.color2),
                findViewById(R.id.color3),
                findViewById(R.id.color4),
                findViewById(R.id.color5),
                findViewById(R.id.color6),
                findViewById(R.id.color7),
                findViewById(R.id.color8)
        )
        // Must come after both lists are set up, because refreshColorList writes to both.
        refreshColorList()
        for (colorView in mColorViewList) {
            // Returning true uses up the long press, so it doesn't also count as a click.
            colorView.setOnLongClickListener { true }
        }
        // Two checks apply here: ClickUtils debounces the taps, and the manual check rejects a tap
        // within 100 ms of the last accepted one and shows a toast.
        ClickUtils.applySingleDebouncing(mColorViewList, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (System.currentTimeMillis() - mLastTime < 100) {
                    ToastUtils.showShort("休息下,不要太频繁~")
                    return
                } else {
                    mLastTime = System.currentTimeMillis()
                    //震动
                    AppCommUtil.vibrate(50)
                    // indexOf finds the tapped view's position in the array, from 0 to 7, and the
                    // color at that same position is reported.
                    mListener?.onColorSel(mColorList[mColorViewList.indexOf(v)])
                }
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<CardView>(R.id.add), object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, PickerColorActivity::class.java)
                intent.putExtra("mode", PickerColorActivity.SelColorMode.Pick as Serializable)
                // The picker opens in Pick mode with red as its starting color.
                intent.putExtra("color", Color.RED)
                mListener?.let {
                    // The control list is sent only when a listener is set.
                    intent.putExtra("controlList", it.onControlList() as Serializable)
                }
                ActivityUtils.startActivity(intent)
            }
        })
        // Disposes any earlier subscription, so a second initAfter call doesn't deliver each event
        // twice.
        busAble?.dispose()
        // observeOn makes the listener run on the main thread.
        busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<BusBean> {
            override fun accept(t: BusBean) {
                // The bus is shared, so only events with the pick-color id are handled.
                if(t.busId == R.id.pick_color_event) {
                    LogUtils.e("pick_color_event")
                    val mode = PickerColorActivity.SelColorMode.values()
                    // t.what is used as an ordinal of SelColorMode, so it must be a valid index.
                    when(mode[t.what]){
                        PickerColorActivity.SelColorMode.Pick->{
                            // Only Pick mode is passed on, and obj must hold an Int color.
                            mListener?.onColorSel(t.obj as Int)
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    fun setListener(listener: PickColorListener) {
        mListener = listener
    }

    fun refreshColorList() {
        mColorList.clear()
        val list = ColorUtil.getColorList()
        // Reads indexes 0 to 7, so getColorList has to return at least eight entries.
        for (i in 0..7) {
            val color = list[i].color
            mColorList.add(color)
            mColorViewList[i].setCardBackgroundColor(color)
        }
    }

    override fun onDestroyView() {
        // Stops bus delivery before the base class tears the view down.
        busAble?.dispose()
        super.onDestroyView()
    }

    interface PickColorListener {
        fun onColorSel(color: Int)
        fun onControlList(): ArrayList<IControl>
    }
}
