/*
 * Shows a list of preset colors mixed with items that open a color editor, and reports a tapped
 * preset to the caller. A short tap on a CommColorBean marks it selected, passes its color with a
 * true touch flag and redraws the list. A short tap on any other item opens PickerColorActivity in
 * add mode with the controls given to setControlList. A long press on a preset opens the same
 * activity in edit mode, taking its controls from the last stored control list instead.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.CommColorBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.ui.adapter.pop.ColorAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.PickerColorActivity
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ColorUtil

import io.reactivex.disposables.Disposable

class PopPickerColor(context: Context) : BasePopupWindow(context) {

    private var callback: ((color: Int, isTouch: Boolean) -> Unit)? = null
    private var mAdapter: ColorAdapter? = null
    private var busAble: Disposable? = null
    private var lastTime: Long = 0L
    /**
     * This is an ArrayList, so putExtra stores it as a Serializable extra. setControlList replaces
     * its contents but keeps the same list object.
     */
    private var mControlList = ArrayList<IControl>()

    fun setCallback(callback: (color: Int, isTouch: Boolean) -> Unit) {
        this.callback = callback
    }

    fun setControlList(list: List<IControl>) {
        mControlList.clear()
        mControlList.addAll(list)
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initAfterViews() {
        refreshColorList()

        mAdapter = ColorAdapter()
        val view = mView.findViewById<RecyclerView>(R.id.rvColor)
        view.adapter = mAdapter
        mAdapter?.setData(ColorUtil.getColorList())

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.data?.get(position)?.let {
                AppCommUtil.vibrate()
                // Only CommColorBean items change the selection; any other item type goes to the
                // editor, and the tapped position is sent as "index".
                if (it is CommColorBean) {
                    mAdapter?.selColor = it
                    callback!!.invoke(it.color, true)
                    mAdapter?.notifyDataSetChanged()
                } else {
                    val intent = Intent(mContext, PickerColorActivity::class.java)
                    // In add mode the editor receives no "color" extra, only the mode, the
                    // position and the controls.
                    intent.putExtra("mode", PickerColorActivity.SelColorMode.Add)
                    intent.putExtra("index", position)
                    intent.putExtra("controlList", mControlList)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        mAdapter?.setOnItemLongClickListener { adapter, view, position ->
            mAdapter?.data?.get(position)?.let {
                if (it is CommColorBean) {
                    AppCommUtil.vibrate()
                    val intent = Intent(mContext, PickerColorActivity::class.java)
                    intent.putExtra("mode", PickerColorActivity.SelColorMode.Edit)
                    intent.putExtra("index", position)
                    intent.putExtra("color", it.color)
                    val lastControlList = MeshLocalStoage.getInstance().lastControlList
                    // If no control list is stored, the editor starts without a "controlList"
                    // extra.
                    lastControlList?.let { list ->
                        val arrList = ArrayList<IControl>()
                        arrList.addAll(list)
                        intent.putExtra("controlList", arrList)
                    }
                    ActivityUtils.startActivity(intent)
                }
                // The long press is consumed for every item, including items that are not presets.
                // The listener returns false only when the adapter or its data is null.
                true
            } ?: false
        }
    }

    fun setInitColor(color: Int) {
    }

    /**
     * Reloads the presets from ColorUtil into the adapter. Until initAfterViews has created the
     * adapter, this call does nothing.
     */
    fun refreshColorList() {
        mAdapter?.setData(ColorUtil.getColorList())
    }

    override fun initLayout(): Int {
        return R.layout.pop_picker_color
    }


}
