/*
 * Lets the user pick a replacement device from a list that the presenter loads, and returns the
 * choice to the calling screen as an activity result. initLayoutAfter reads the old device from
 * the "device" extra and sets up the list and its empty view. It then asks the presenter for
 * candidates only if the mesh is connected. Results arrive in onDataReceiver, which refills the
 * list the adapter already holds. On/off status from the mesh makes the presenter refresh device
 * states, and onRefreshStatusNotify redraws the list.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceNewDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceChoiceNewDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ReplaceChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_replace_choice_new_dev.*


/**
 * 选择新设备（用来替换旧设备）
 */
class ChoiceNewDeviceAtv : BaseBleActivity<IReplaceChoiceNewDev, ReplaceChoiceNewDevPresenter>(),
    IReplaceChoiceNewDev {
    private val rightAdapter = ReplaceChoiceDevRightAdapter()
    private var emptyView:EmptyView? = null
    private val mDataList = mutableListOf<MGDeviceBean>()
    // Assigned in initLayoutAfter; getOldDevice throws if it is read before that assignment.
    private lateinit var mOldDevice:MGDeviceBean
    override fun initPresenter(): ReplaceChoiceNewDevPresenter {
        return ReplaceChoiceNewDevPresenter()
    }

    override fun setLayoutId(): Int {
       return R.layout.atv_replace_choice_new_dev
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        findViewById<GradientTextView>(R.id.tvTitle).text = "请选择新设备"
        // Only tvBack has an action; taps on tvMenu are debounced but ignored.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(tvBack, tvMenu)) { view ->
            if (view.id == com.calbenor.ble.mghome.R.id.tvBack) {
                finish()
            }
        }
        mSwipe.setOnRefreshListener {
            mPresenter.getNewDeviceList()
        }

        // The cast throws if the extra is absent or not an MGDeviceBean. It runs before the mesh
        // check, so getOldDevice works even when no list is loaded.
        mOldDevice  = intent.getSerializableExtra("device") as MGDeviceBean

        rightAdapter.callback = object : ItemDeviceView.OnItemViewClickCallBack {
            override fun onViewClick(view: View, pos: Int, bean: IControl) {
                val device = rightAdapter.data[pos]
                when (view.id) {
                    com.calbenor.ble.mghome.R.id.mTCheckBox -> {
                        // 返回选中的新设备
                        val intent = Intent()
                        // The caller gets the picked device under "newDevice".
                        intent.putExtra("newDevice",device)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }


            }

        }
        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this).setHint("暂无新设备\n请先在“系统管理-设备管理-新增”中添加新设备")
        emptyView?.apply {
            rightAdapter.setEmptyView(this)
        }
        // The adapter is given mDataList itself, so onDataReceiver can refill that same list and
        // only needs to notify.
        rightAdapter.setNewInstance(mDataList)
        if (!MeshUtil.getInstance()
                .isConnect) {
            showErr("请先连接Mesh网！")
            // With no mesh connection nothing is requested and the empty view stays, but a swipe
            // can still ask the presenter.
            return
        }
        mPresenter.getNewDeviceList()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff:Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType,addr,unitIndex, onoff, groupList)
        mPresenter.refreshDevsStatus()
    }
    override fun hideProgress() {
        super.hideProgress()
        // Stops the swipe spinner whenever the base class hides progress, whether or not a swipe
        // started it.
        mSwipe.isRefreshing = false

    }

    override fun onDataReceiver(list: MutableList<MGDeviceBean>) {

        // Clearing and then adding replaces the contents in place; an empty result shows the empty
        // view hint.
        mDataList.clear()
        mDataList.addAll(list)

        rightAdapter.notifyDataSetChanged()
    }

    override fun getOldDevice(): MGDeviceBean = mOldDevice

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        rightAdapter.notifyDataSetChanged()
    }


}
