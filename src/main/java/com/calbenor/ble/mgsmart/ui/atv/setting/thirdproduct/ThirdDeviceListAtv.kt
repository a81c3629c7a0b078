/*
 * Shows a list of third-party product types and returns the one the user picks to the calling
 * screen. Setup sets the title and the back button, configures the adapter and then asks the
 * presenter for the list. The presenter later calls loadTypeListSuccess, which fills the adapter.
 * Tapping a type 2 item ends the activity with its bean.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductListItemBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IThirdDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ThirdDevicePresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ThirdDeviceListAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils

/**
 * 第三方产品选择列表
 */
class ThirdDeviceListAtv : BaseActivity<IThirdDevice, ThirdDevicePresenter>(), IThirdDevice {

    private val mAdapter: ThirdDeviceListAdapter = ThirdDeviceListAdapter()

    override fun initPresenter(): ThirdDevicePresenter = ThirdDevicePresenter()

    override fun setLayoutId(): Int = R.layout.atv_third_device_list

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "选择设备类型"
        // Debounced, so rapid repeated taps on back run the handler once.
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), ::onClickToolbarCallBack)
        // The adapter is configured and attached before the list request is sent.
        initRecycler()
        mPresenter.getThirdList()
    }

    private fun initRecycler() {
        mAdapter.run {
            // 类型1的条目占满整行
            setGridSpanSizeLookup { _, viewType, _ -> if (viewType == 1) 3 else 1 }
            //点击事件
            setOnItemClickListener { _, _, position ->
                val item = data[position]
                // Only type 2 items are selectable; taps on full-width type 1 rows do nothing.
                if (item.itemType == 2) {
                    val intent = Intent().apply {
                        // Callers read the chosen bean from the "data" extra, with RESULT_OK.
                        putExtra("data", item.bean)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            //开发者显示详细信息
            if (AccountUtils.getInstance().isDeveloper()) {
                // Developer status is checked once, when the list is built, so the long-press
                // dialog exists only if it held then.
                setOnItemLongClickListener { _, _, position ->
                    val item = mAdapter.data[position]
                    if (item.itemType == 2) {
                        HintDialog(this@ThirdDeviceListAtv)
                            .setMessage(item.bean.toString())
                            .show()
                    }
                    // Returning true consumes the long press for every item type, even those that
                    // show no dialog.
                    return@setOnItemLongClickListener true
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRecycler).adapter = mAdapter
    }

    override fun loadTypeListSuccess(list: MutableList<ThirdProductListItemBean>) {
        mAdapter.run {
            // Replaces the adapter's data with the received list and refreshes the rows.
            setNewInstance(list)
        }
    }

}
