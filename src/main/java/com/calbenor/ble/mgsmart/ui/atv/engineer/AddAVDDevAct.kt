/*
 * Shows a list of devices and lets the user tick some of them. When the menu is tapped, it posts
 * the ticked ones on RxBus and closes. initLayoutAfter sets the titles, wires the debounced back
 * and menu clicks and attaches the adapter. It then asks the presenter for devices, and results
 * arrive through onDevListResult. The check flag on each adapter item is the only selection state:
 * checkbox taps flip it and getCheckList reads it. A local generator can also build sample device
 * entries with random MAC-style addresses.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAddAVDDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AddAVDDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.AVDDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

import java.util.ArrayList
import java.util.Random

class AddAVDDevAct : BaseBleActivity<IAddAVDDev, AddAVDDevPresenter>(), IAddAVDDev {

    override fun initPresenter(): AddAVDDevPresenter = AddAVDDevPresenter()

    /**
     * Holds both the rows and their check flags, so replacing its data also resets every
     * selection.
     */
    private var mAdapter = AVDDevAdapter()

    override fun onDevListResult(list: MutableList<MGDeviceBean>) {
        // Replaces the adapter's data with this list, so ticks made on an earlier list are not
        // carried over.
        mAdapter.setNewInstance(list)
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "添加虚拟设备"
        findViewById<TextView>(R.id.tvMenu).text = "添加"
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack), findViewById<TextView>(R.id.tvMenu))) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> finish()
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    val checkList = getCheckList()
                    // With nothing ticked the screen stays open and no event is posted.
                    if (checkList.isEmpty()) {
                        showToast("请先选择设备")
                        return@applyGlobalDebouncing
                    }
                    // Subscribers to the experience_add_avd_dev id receive the filtered list, and
                    // only then does the screen close.
                    RxBus.get().post(BusBean(R.id.experience_add_avd_dev).setObj(checkList))
                    finish()
                }
            }
        }
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.adapter = mAdapter
        // The child click listener below fires only for view ids registered here.
        mAdapter.addChildClickViewIds(com.calbenor.ble.mghome.R.id.mTCheckBox)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                    // The flag is flipped in the data itself and only that row is redrawn, so
                    // getCheckList sees the change at once.
                    mAdapter.data[position].check = !mAdapter.data[position].check
                    mAdapter.notifyItemChanged(position)
                }
            }
        }
        // Called after the adapter is attached, so a result delivered through onDevListResult has
        // a RecyclerView to show it in.
        mPresenter.getDeviceList()
    }

    private fun getDeviceList(): List<MGDeviceBean> {
        val list = ArrayList<MGDeviceBean>()
        list.add(MGDeviceBean(randMac(), "射灯", 5, 0x8003))
        list.add(MGDeviceBean(randMac(), "双色温柜内灯", 47, 0x8003))
        list.add(MGDeviceBean(randMac(), "定色温柜内灯", 8, 0x8003))
        list.add(MGDeviceBean(randMac(), "RGB灯带", 45, 0x8003))
        list.add(MGDeviceBean(randMac(), "8键面板", 66, 0x8003))
        list.add(MGDeviceBean(randMac(), "4键面板", 27, 0x8003))
        list.add(MGDeviceBean(randMac(), "低功耗面板", 67, 0x8003))
        list.add(MGDeviceBean(randMac(), "开合帘", 0xf104, 0x5B9))
        list.add(MGDeviceBean(randMac(), "卷帘", 2, 0x8003))

        return list
    }

    private fun getCheckList(): List<MGDeviceBean> {
        return mAdapter.data.filter { it.check }
    }

    /**
     * Builds six groups of two random hex characters joined by colons, such as
     * "3f:a0:9c:1b:e4:07". The final lowercase folds the uppercase letters that getStringRandom
     * may produce.
     */
    fun randMac(): String {
        val sb = StringBuffer()
        for (i in 1..6) {
            sb.append(getStringRandom(1))
            sb.append(getStringRandom(1))
            if (i != 6) {
                sb.append(":")
            }
        }
        return sb.toString().lowercase()
    }

    fun getStringRandom(length: Int): String {
        var value = ""
        val random = Random()
        for (i in 0 until length) {
            // Letter or digit is an even split, so after lowercasing each of a to f comes up with
            // chance 1/12 and each digit with chance 1/20.
            val charOrNum = if (random.nextInt(2) % 2 == 0) "char" else "num"
            if ("char".equals(charOrNum, ignoreCase = true)) {
                // letters A-F / a-f only, so the result stays a hex digit
                var num = if (random.nextInt(2) % 2 == 0) 65 else 97
                num += random.nextInt(6)
                value += num.toChar()
            } else if ("num".equals(charOrNum, ignoreCase = true)) {
                value += random.nextInt(10).toString()
            }
        }
        return value
    }

    override fun setLayoutId(): Int = R.layout.activity_add_avd_dev
}
