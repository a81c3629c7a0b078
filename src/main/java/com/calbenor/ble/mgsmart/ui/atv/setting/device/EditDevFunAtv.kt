/*
 * Lets the user switch optional functions (ids 4 and 5) on or off for the device passed in the
 * intent under "device". The device's function ids are copied into mFunctionIds, and initFunView
 * shows one switch for each function the product supports. A switch change sends an edited copy of
 * that list to the presenter. The presenter then calls updateSuccess, which adopts the new list
 * and marks the result OK, or updateError, which redraws the switches from the unchanged list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditDevFun
import com.calbenor.ble.mgsmart.mvp.presenter.atv.EditDevFunPresenter
import com.calbenor.ble.mgsmart.ui.custom.MGSwitch
import kotlinx.android.synthetic.main.atv_edit_dev_funs.*

class EditDevFunAtv : BaseBleActivity<IEditDevFun, EditDevFunPresenter>(), IEditDevFun, MGSwitch.OnCheckChangeListener {
    private lateinit var mDevice: MGDeviceBean
    private var mHasChange = false

    // Holds the last confirmed function ids. Switch changes never edit it; only updateSuccess
    // replaces its contents.
    val mFunctionIds = mutableListOf<Int>()

    override fun setLayoutId(): Int {
        return R.layout.atv_edit_dev_funs
    }

    override fun initPresenter(): EditDevFunPresenter {
        return EditDevFunPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mDevice = intent.getSerializableExtra("device") as MGDeviceBean
        tvTitle.text = mDevice.showName()

        ClickUtils.applyGlobalDebouncing(tvBack) { finish() }

        // Must run before initFunView, because the initial check states of the switches are read
        // from this list.
        mFunctionIds.addAll(mDevice.functionIds)

        //初始化功能
        initFunView()
        // Listeners are attached only after initFunView has set the initial checks, so those
        // starting states are not sent to the presenter as changes.
        swColor.setOnCheckedChangeListener(this)
        swCtl.setOnCheckedChangeListener(this)
    }

    /**
     * 初始化功能
     */
    private fun initFunView() {
        // The edit card is shown only when the product supports function 4.
        if (!mDevice.productAttr.functions.contains(4)) {
            cvEdit.visibility = View.GONE
        } else {
            cvEdit.visibility = View.VISIBLE
        }
        // Only the product's supported ids are visited. Ids outside 2, 3, 4, 5 and 11 match no
        // branch and change nothing.
        mDevice.productAttr.functions.forEach {
            when (it) {
                //亮度
                3 -> {
                    swLevel.visibility = View.VISIBLE
                    //窗帘
                    if (mDevice.productAttr.deviceType == DeviceType.curtain) {
                        swLevel.setLabel("开合度调节")
                        swLevel.setTip("窗帘开合度调节")
                    }
                }
                //开关
                2 -> {
                    swSwitch.visibility = View.VISIBLE
                    //窗帘
                    if (mDevice.productAttr.deviceType == DeviceType.curtain) {
                        swSwitch.setTip("窗帘开启和关闭操作")
                    }
                }

                //颜色
                5 -> {
                    swColor.visibility = View.VISIBLE
                    // The switch reflects whether the device has the function enabled. For
                    // example, if mFunctionIds is [2, 5], swColor starts checked.
                    swColor.setCheck(mFunctionIds.contains(it))
                }

                //调节白光和黄光
                4 -> {
                    swCtl.visibility = View.VISIBLE
                    swCtl.setCheck(mFunctionIds.contains(it))
                }

                //传感器
                11 -> {
                    swSensorClient.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: View, isChecked: Boolean) {
        when (buttonView?.id) {
            com.calbenor.ble.mghome.R.id.swColor -> {
                // Works on a copy so mFunctionIds stays as confirmed until the presenter succeeds.
                // For example, with [2, 3], checking swColor sends [2, 3, 5], and unchecking it
                // removes the first 5 if one is present.
                val newLists = mutableListOf<Int>()
                newLists.addAll(mFunctionIds)
                if (isChecked) {
                    newLists.add(5)
                } else {
                    newLists.remove(5)
                }
                mPresenter.updateDeFun(mDevice, newLists)
            }
            com.calbenor.ble.mghome.R.id.swCtl -> {
                val newLists = mutableListOf<Int>()
                newLists.addAll(mFunctionIds)
                if (isChecked) {
                    newLists.add(4)
                } else {
                    newLists.remove(4)
                }
                mPresenter.updateDeFun(mDevice, newLists)
            }
        }
    }

    // Only the list the presenter confirms replaces mFunctionIds. The result is then set to
    // RESULT_OK so finish delivers it to the caller.
    override fun updateSuccess(newList: List<Int>) {
        mFunctionIds.clear()
        mFunctionIds.addAll(newList)

        mHasChange = true
        setResult(Activity.RESULT_OK)
    }

    override fun updateError() {
        // Redraws from the unchanged mFunctionIds, so the switch goes back to its last confirmed
        // state.
        initFunView()
    }

    override fun onDestroy() {
        // Sets RESULT_OK again when at least one update succeeded, so the caller is told that the
        // functions changed.
        if (mHasChange) {
            setResult(Activity.RESULT_OK)
        }
        super.onDestroy()
    }
}
