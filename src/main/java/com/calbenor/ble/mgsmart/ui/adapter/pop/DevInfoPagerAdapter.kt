/*
 * Shows one ViewPager page per device, with its name, address, type, status and capability
 * details. setNewData replaces the device list. getItemPosition then marks every page as stale, so
 * the pager destroys all pages and asks for them again. destroyItem pushes each removed view into
 * mViewCache, and instantiateItem takes views from there before inflating new ones. Each view
 * carries its ViewHolder in its tag, so a reused view skips the findViewById lookups. Light pages
 * show the llLight section and panel pages show the llPanel section.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.readCCTK
import com.calbenor.ble.mgsmart.entity.app.device.readLevelPercent
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff

import java.util.LinkedList

class DevInfoPagerAdapter(context: Context) : PagerAdapter() {

    private val mContext = context
    // Pages removed in destroyItem are kept here and reused by instantiateItem
    private val mViewCache = LinkedList<View>()
    /**
     * Devices in page order; the position passed to instantiateItem indexes this list directly.
     */
    private val mData = mutableListOf<MGDeviceBean>()

    /**
     * The elements are copied into mData, so later changes to the caller's list do not change the
     * pages until setNewData is called again.
     */
    fun setNewData(data: List<MGDeviceBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * instantiateItem returns the page view itself as the key object, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = mData.size

    /**
     * Returning POSITION_NONE makes the pager destroy and rebuild every page after
     * notifyDataSetChanged; POSITION_UNCHANGED would keep showing the old device text.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val view: View
        val holder: ViewHolder
        // Inflation only happens when no destroyed page is waiting for reuse; the holder is stored
        // in the tag so the reuse branch can read it back.
        if (mViewCache.size == 0) {
            view = View.inflate(mContext, R.layout.layout_dev_info, null)
            viewGroup.addView(view)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            // Cached views come out in the order destroyItem stored them; their text is
            // overwritten below for the new device.
            view = mViewCache.removeFirst()
            viewGroup.addView(view)
            holder = view.tag as ViewHolder
        }
        // The pager only requests positions below getCount, so this index stays within mData.
        val device = mData[position]
        holder.tvName.text = device.deviceName
        holder.tvMac.text = device.address
        // Renders the nickname followed by the key in parentheses; nickname "A" and key "b" give
        // "A(b)".
        holder.tvType.text = String.format(
            "%s(%s)",
            device.productAttr.deviceType.nickname,
            device.productAttr.deviceType.key
        )
        // The first matching branch wins, so the low-power check hides the offline and on/off
        // state. A light with function 4 shows level and colour temperature; level 50 and 3000
        // give "50% 3000K ".
        holder.tvStatus.text =
            when {
                device.productAttr.isLowPower -> "休眠"
                device.isOffline -> "离线"
                !device.readOnOff -> "关闭"
                device.productAttr.deviceType == DeviceType.curtain ->
                    String.format("开启%s%%", device.readLevelPercent)
                device.productAttr.deviceType == DeviceType.light && device.hasFunction(4) ->
                    String.format("%s%% %sK ", device.readLevelPercent, device.readCCTK)
                device.productAttr.deviceType == DeviceType.light ->
                    String.format("%s%%", device.readLevelPercent)
                else -> "开"
            }
        holder.tvLowPower.text = if (device.productAttr.isLowPower) "是" else "否"
        holder.tvSensor.text = if (device.hasFunction(11)) "支持" else "不支持"
        holder.tvCID.text = device.companyId.toString()
        holder.tvPID.text = device.productId.toString()
        // A device without a deviceBean gets a single space instead of a version.
        holder.tvVersion.text = if (device.deviceBean != null) device.deviceBean!!.ver else " "
        if (device.productAttr.deviceType != null) {
            when (device.productAttr.deviceType) {
                DeviceType.light -> {
                    holder.llLight.visibility = View.VISIBLE
                    holder.llPanel.visibility = View.GONE
                    // Function 4 is the same flag that adds the colour temperature to the status
                    // text above.
                    holder.tvCtl.text = if (device.hasFunction(4)) "支持" else "不支持"
                    holder.tvHSI.text = if (device.hasFunction(5)) "支持" else "不支持"
                }
                DeviceType.panel -> {
                    holder.llPanel.visibility = View.VISIBLE
                    holder.llLight.visibility = View.GONE
                    holder.tvBtnCount.text = device.productAttr.switches.toString()
                    holder.tvHasRelay.text =
                        if (device.productAttr.unitSize > 1) "是"
                        else "否"
                }
                else -> {
                }
            }
        }
        return view
    }


    /**
     * The removed view is kept for the next instantiateItem instead of being discarded.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        mViewCache.add(`object`)
    }


    /**
     * Looks up every field once, when the page is first inflated.
     */
    class ViewHolder(convertView: View) {
        var llLight: LinearLayout = convertView.findViewById(R.id.llLight)
        var llPanel: LinearLayout = convertView.findViewById(R.id.llPanel)
        var tvName: TextView = convertView.findViewById(R.id.tvName)
        var tvMac: TextView = convertView.findViewById(R.id.tvMac)
        var tvType: TextView = convertView.findViewById(R.id.tvType)
        var tvCID: TextView = convertView.findViewById(R.id.tvCID)
        var tvPID: TextView = convertView.findViewById(R.id.tvPID)
        var tvVersion: TextView = convertView.findViewById(R.id.tvVersion)
        var tvCtl: TextView = convertView.findViewById(R.id.tvCtl)
        var tvHSI: TextView = convertView.findViewById(R.id.tvHSI)
        var tvStatus: TextView = convertView.findViewById(R.id.tvStatus)
        var tvSensor: TextView = convertView.findViewById(R.id.tvSensor)
        var tvLowPower: TextView = convertView.findViewById(R.id.tvLowPower)
        var tvHasRelay: TextView = convertView.findViewById(R.id.tvHasRelay)
        var tvBtnCount: TextView = convertView.findViewById(R.id.tvBtnCount)
    }
}
