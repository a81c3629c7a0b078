/*
 * Drives a screen that swaps an existing mesh device for a newly chosen one. The old device
 * arrives as the "device" intent extra, and the presenter fetches its full info into mOldDevInfo.
 * The user picks the replacement through ChoiceNewDeviceAtv, whose result fills mNewDevice.
 * Confirming from the menu calls the presenter's replaceInNet, which reads both devices and the
 * old info back through the IReplaceDev getters. When the server step succeeds, a progress dialog
 * runs, and its callback closes this screen and ChoiceOldDeviceAtv.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.device.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceDevPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.ui.dialog.AddReplaceDevDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.ReplaceDevProgressDialog

class ReplaceDevAct : BaseBleActivity<IReplaceDev, ReplaceDevPresenter>(),IReplaceDev {

    /**
     * Nothing in this class assigns it, so onDiscoverableDeviceFound checks isInitialized before
     * every use.
     */
    private lateinit var mAddDialog: AddReplaceDevDialog
    private lateinit var mOldDevice: MGDeviceBean
    /**
     * Null until a device comes back from the chooser, and reset to null when the user deletes it
     * from the new-device row.
     */
    private var mNewDevice: MGDeviceBean? = null
    /**
     * Stays null until onOldDevInfoReceiver runs, and the replace action is refused while it is
     * null.
     */
    private var mOldDevInfo: DevAllInfoBean? = null
    /**
     * Matched in onActivityResult to recognise the result coming back from the new-device chooser.
     */
    private val REQUEST_CODE_CHOICE_DEVICE = 1001

    override fun initPresenter(): ReplaceDevPresenter {
        return ReplaceDevPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_replace_dev
    }

    override fun meshConnectLoading(): Boolean = true

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<GradientTextView>(R.id.tvTitle)
        tvTitle.text = "设备替换"
        val tvMenu = findViewById<TextView>(R.id.tvMenu)
        tvMenu.text = "替换"
        val btnRight = findViewById<RelativeLayout>(R.id.btnRight)
        btnRight.visibility = View.VISIBLE
        // Debounces back, the replace menu and the add card, so quick repeated taps do not open
        // the chooser or the confirmation dialog twice.
        ClickUtils.applyGlobalDebouncing(arrayOf(
            findViewById<ImageView>(R.id.tvBack),
            findViewById<TextView>(R.id.tvMenu),
            findViewById<CardView>(R.id.cvAdd)
        ),View.OnClickListener { view ->
                when(view.id){
                    R.id.tvBack->finish()
                    R.id.tvMenu->{
                        // Both guards must pass before the dialog opens, because replaceInNet
                        // reads the new device and the old info through getters that unwrap them
                        // with !!.
                        if (mNewDevice==null){
                            showErr("请先选择新设备")
                            return@OnClickListener
                        }
                        if (mOldDevInfo==null){
                            showErr("旧设备信息获取失败，请重新选择")
                            return@OnClickListener
                        }
                        HintDialog(this@ReplaceDevAct)
                            .setMessage("您即将进行设备替换操作，是否继续？")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("取消")
                            .setRightBtnText("替换")
                            .setSureCallback {
                                mPresenter.replaceInNet()
                            }
                            .setCancelCallback {
                            }
                            .show()
                    }
                    R.id.cvAdd->{
                        val intent = Intent(mContext(), ChoiceNewDeviceAtv::class.java)
                        // The old device goes to the chooser as the "device" extra, and the pick
                        // returns as "newDevice" in onActivityResult.
                        intent.putExtra("device", this@ReplaceDevAct.mOldDevice)
                        ActivityUtils.startActivityForResult(this@ReplaceDevAct,intent,REQUEST_CODE_CHOICE_DEVICE)
                    }
                }
        })
        //获取被选的旧设备
        mOldDevice = intent.getSerializableExtra("device") as MGDeviceBean
        findViewById<ItemDeviceView>(R.id.devOld).setDevice(mOldDevice, 0)

        // The new-device card starts hidden. onActivityResult and the delete button then toggle it
        // against the add card, so only one of the two is visible.
        findViewById<CardView>(R.id.cvNew).visibility = View.GONE
        findViewById<ItemDeviceView>(R.id.devNew).needDel = true
        findViewById<ItemDeviceView>(R.id.devNew).editState = true
        findViewById<ItemDeviceView>(R.id.devNew).selectType = 0
        findViewById<ItemDeviceView>(R.id.devNew).setCallback(
            object : ItemDeviceView.OnItemViewClickCallBack {
                override fun onViewClick(view: View, position: Int, bean: IControl) {
                    when (view.id) {
                        // Deleting the chosen device clears mNewDevice, so the replace menu again
                        // reports that no new device has been chosen.
                        R.id.btnDel -> {
                            mNewDevice = null
                            findViewById<CardView>(R.id.cvNew).visibility = View.GONE
                            findViewById<CardView>(R.id.cvAdd).visibility = View.VISIBLE
                        }
                    }
                }
            })
        // Runs last, after mOldDevice is set, because the presenter can read it through
        // getOldDevice.
        mPresenter.getOldDevInfo()
    }


    override fun onDeviceAddStatus(device: String?, status: Int) {
        super.onDeviceAddStatus(device, status)
        // Any device-add status, whatever its value, makes the presenter reconnect the mesh.
        mPresenter.reConnectMesh()
    }

    override fun onConnectComplete() {
        super.onConnectComplete()

    }

    override fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int,
        extendData: ByteArray?
    ) {
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance, extendData)
        // mAddDialog is lateinit, so reading it before assignment would throw. Found devices are
        // therefore skipped until the dialog exists.
        if (this::mAddDialog.isInitialized) {
            mAddDialog.addDevice(MGDeviceBean(dev?.address, rssi))
        }
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        // View updates are posted to the UI thread. Both beans have deviceBean cleared before
        // setDevice, so each row redraws with that field empty.
        runOnUiThread {
            mOldDevice.deviceBean = null
            findViewById<ItemDeviceView>(R.id.devOld).setDevice(mOldDevice, 0)
            if (mNewDevice != null) {
                mNewDevice?.deviceBean = null
                findViewById<ItemDeviceView>(R.id.devNew).setDevice(mNewDevice!!, 0)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK&&requestCode == REQUEST_CODE_CHOICE_DEVICE) {
            // A missing or null extra leaves mNewDevice null and the cards unchanged.
            mNewDevice = data?.getSerializableExtra("newDevice") as MGDeviceBean?
            if (mNewDevice != null) {
                findViewById<CardView>(R.id.cvNew).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvAdd).visibility = View.GONE
                findViewById<ItemDeviceView>(R.id.devNew).setDevice(mNewDevice!!,0)
            }
        }
    }

    override fun onOldDevInfoReceiver(info: DevAllInfoBean) {
        mOldDevInfo = info
    }

    override fun onServerReplaceSuccess() {
        // The dialog is shown only when both the new device and the old info are present.
        // Otherwise it is created and then dropped.
        var dialog = ReplaceDevProgressDialog(this)
        if (mNewDevice!=null&&mOldDevInfo!=null){
            dialog.setData(mNewDevice!!,mOldDevInfo!!)
            dialog.setCallback {
                onReplaceSuccess()
            }
            dialog.show()
        }
    }

    override fun onReplaceSuccess() {
        // Also closes the old-device chooser, so the user leaves the whole replacement flow at
        // once.
        ActivityUtils.finishActivity(ChoiceOldDeviceAtv::class.java)
        finish()
    }


    /**
     * Called by the presenter, and relies on the menu guard having already checked mNewDevice.
     */
    override fun getNewDevice(): MGDeviceBean {
        return mNewDevice!!
    }

    override fun getOldDevice(): MGDeviceBean {
        return mOldDevice
    }

    override fun getOldDevInfo(): DevAllInfoBean {
        return mOldDevInfo!!
    }

}
