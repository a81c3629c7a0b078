/*
 * Shows a live, newest-first log of sensor setting changes, sensor triggers and scene recalls
 * reported through the mesh callbacks overridden here. Each logging callback looks up the sending
 * device by type and address and prepends a text entry to mData. It then posts to the UI thread to
 * rebind and redraw the adapter. mData is the adapter's backing list and is only ever added to, so
 * the log grows for the life of the activity.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshLogBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.MeshLogAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.util.ArrayList

class MeshLogAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {
    private var mAdapter = MeshLogAdapter()
    /**
     * Index 0 always holds the latest entry.
     */
    private var mData = ArrayList<MeshLogBean>()
    override fun initPresenter(): EmptyPresenter = EmptyPresenter()

    override fun setLayoutId(): Int = R.layout.activity_mesh_log

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "感应器日志"
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack), this::onClickToolbarCallBack)
        findViewById<RecyclerView>(R.id.rvLog).adapter = mAdapter
        mAdapter.setNewInstance(mData)
    }

    /**
     * Only status, enable, step1Time, funcion and step1Level reach the log; the other step
     * parameters are received but not shown.
     */
    override fun onSensorMotionStepSettingChanged(
        srcType: Byte,
        addr: ByteArray?,
        status: Byte,
        enable: Byte,
        step1Time: Int,
        funcion: Short,
        step1Level: Int,
        step1Para1: Int,
        step1Para2: Int,
        step2Time: Int,
        step2Level: Int,
        finalLevel: Int,
        offDuration: Int
    ){
        // A null address is looked up as an empty array. If no device matches, the name and
        // address print as the text null.
        MeshUtil.getInstance().getDeviceBean(srcType, addr ?: ByteArray(0)).run {
            // enable is masked to an unsigned value, so a raw byte of -1 is logged as 255.
            mData.add(
                0,
                MeshLogBean(
                    37,
                    "感应器配置修改:${this?.deviceName}(${this?.btAddrStr}); " +
                            "status=${status} " +
                            "enable=${enable.toInt()and 0xFF} "+
                            " 时间=$step1Time "+
                            " 场景1=$funcion "+
                            " 场景2=$step1Level "
                )
            )
        }


        // View work runs on the main thread; setNewInstance with the same list only rebinds it
        // before the full redraw.
        runOnUiThread {
            mAdapter.setNewInstance(mData)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onVendorDataReceived(
        srcType: Byte,
        addr: ByteArray?,
        opcode: Short,
        data: ByteArray?,
        groupList: List<Int>?
    ) {
        // Base handling runs first; the payload is then logged as UTF-8 text.
        super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        MeshUtil.getInstance().getDeviceBean(srcType, addr ?: ByteArray(0)).run {
            mData.add(
                0,
                MeshLogBean(
                    36,
                    "感应器触发: ${this?.deviceName}(${this?.btAddrStr}); " +
                            "触发事件=${ConvertUtils.bytes2String(data, "UTF-8")}"
                )
            )
        }


        runOnUiThread {
            mAdapter.setNewInstance(mData)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * This shorter sensor-setting callback is overridden with an empty body, so those reports add
     * nothing to the log.
     */
    override fun onSensorMotionStepSettingChanged(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte,
        step1Time: Int, step1Level: Int, step2Time: Int, step2Level: Int, finalLevel: Int,
        offDuration: Int
    ) {

    }

    /**
     * unitIndex is received but not logged.
     */
    override fun onSceneRecallStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        status: Byte,
        sceneId: Int
    ) {
        MeshUtil.getInstance().getDeviceBean(srcType, addr ?: ByteArray(0)).run {
            mData.add(
                0, MeshLogBean(22, "场景触发：设备=${this?.deviceName}(${this?.btAddrStr}); ${" status=$status"}" +
                        " 场景Id=$sceneId")
            )
        }

        runOnUiThread {
            mAdapter.setNewInstance(mData)
            mAdapter.notifyDataSetChanged()
        }
    }

}
