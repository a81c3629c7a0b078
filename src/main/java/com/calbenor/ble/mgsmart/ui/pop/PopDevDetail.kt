/*
 * A popup window that shows one mesh device's details and routes the user's edits outward. setData
 * stores the device in mData, fills the text rows and shows only the sections for its device type.
 * initAfterViews wires debounced clicks that read mData when clicked and either call
 * PopDevDetailListener, show a rename dialog, or send a curtain command through MeshUtil. setData
 * must run before those clicks do anything, and setListener before any callback reaches the
 * caller.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.readCCTK
import com.calbenor.ble.mgsmart.entity.app.device.readLevelPercent
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.isSensor
import com.calbenor.ble.mgsmart.ui.atv.setting.comfort.TriadPanelConfigAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.safety.SensorSceneAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

/**
 * The two overrides below hand BasePopupWindow the animation style and layout resource ids; every
 * view lookup here goes through mView.
 */
class PopDevDetail(context: Context) : BasePopupWindow(context) {
    /**
     * Every callback site checks this for null, so with no listener the rename still updates the
     * name text but nothing is reported.
     */
    private var mListener: PopDevDetailListener? = null

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun initLayout(): Int {
        return R.layout.pop_dev_detail
    }

    /**
     * One debounced handler serves all four views and branches on the clicked view's id; each
     * branch reads mData at click time, so it acts on the device most recently passed to setData.
     */
    override fun initAfterViews() {
        //防抖动
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                mView.findViewById<TextView>(R.id.tvName),
                mView.findViewById<GradientTextView>(R.id.tvFunctions),
                mView.findViewById<TextView>(R.id.tvCurtainSet),
                mView.findViewById<LinearLayout>(R.id.llOutput)
            )
        ) { v ->
            when (v.id) {
                R.id.tvName ->  //更改名字
                    showUpdateNameDlg()

                // The popup changes no view here; the listener decides how functions are edited.
                R.id.tvFunctions -> {
                    //更改群组
                    if (mData == null) return@applyGlobalDebouncing
                    //更新群组
                    if (mListener != null) mListener!!.onUpdateFunction(mData!!)
                }

                // The offline check returns before any mesh command is sent; an online device gets
                // a direction-reverse command and a confirmation toast.
                R.id.tvCurtainSet ->  //更改窗帘方向
                {
                    if (mData != null && mData!!.isOffline) {
                        ToastUtils.showShort("设备已离线！")
                        return@applyGlobalDebouncing
                    }
                    if (mData == null) return@applyGlobalDebouncing
                    MeshUtil.getInstance().setCurtainChangeDIR(mData!!)
                    ToastUtils.showShort("窗帘反向已设置！")
                }

                // This row is only made visible for light products 87 and 88 in setData. The
                // listener's default onUpdateOutPut is empty, and a caller that changes the value
                // can push new text back through updateOutPut.
                R.id.llOutput -> {
                    if (mListener !=null && mData != null ){
                        mListener!!.onUpdateOutPut(mData!!)
                    }
                }
            }
        }
    }

    /**
     * Stays null until setData runs, which turns the click branches and the rename callback into
     * no-ops.
     */
    private var mData: MGDeviceBean? = null

    fun setListener(listener: PopDevDetailListener) {
        this.mListener = listener
    }

    fun updateOutPut(str:String){
        mView.findViewById<TextView>(R.id.tvOutput)?.text = str
    }
    /**
     * Fixed rows are filled first; then every type-specific section is hidden before the ones for
     * this type are shown, so reusing the popup for another device leaves no section from the
     * previous one visible.
     */
    fun setData(data: MGDeviceBean) {
        mData = data
        mView.findViewById<TextView>(R.id.tvName).text = data.showName()
        mView.findViewById<TextView>(R.id.tvMac).text = data.address
        mView.findViewById<TextView>(R.id.tvType).text = String.format(
            "%s(%s)",
            data.productAttr.deviceType.nickname,
            data.productAttr.deviceType.key
        )
        // Status is chosen in priority order: low-power, then offline, then off, then a per-type
        // reading. For example, an online light that is on, has function 4, and reads 50 percent
        // at 4000 K shows "50% 4000K ".
        var strStatus: String
        if (data.productAttr.isLowPower) strStatus = "休眠"
        else {
            if (data.isOffline) //判断状态
                strStatus = "离线"
            else if (!data.readOnOff) strStatus = "关闭"
            else strStatus = if (data.productAttr.deviceType == DeviceType.curtain)
                String.format("开启%s%%", data.readLevelPercent)
            else if (data.productAttr.deviceType == DeviceType.light && data.hasFunction(4))
                String.format("%s%% %sK ", data.readLevelPercent, data.readCCTK)
            else if (data.productAttr.deviceType == DeviceType.light)
                String.format("%s%%", data.readLevelPercent)
            else
                "开"
        }
        mView.findViewById<TextView>(R.id.tvStatus).text = strStatus
        mView.findViewById<TextView>(R.id.tvLowPower).text = if (data.productAttr.isLowPower) "是" else "否"
        // Only LoopBean entries show the owning device's name row; other devices hide it.
        if (data is LoopBean) {
            mView.findViewById<LinearLayout>(R.id.llBelongDev).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.tvBelongDev).text = data.deviceName
        } else {
            mView.findViewById<LinearLayout>(R.id.llBelongDev).visibility = View.GONE
        }
        mView.findViewById<TextView>(R.id.tvSensor).text = if (data.hasFunction(11)) "支持" else "不支持"
        mView.findViewById<TextView>(R.id.tvCID).text = data.companyId.toString()
        mView.findViewById<TextView>(R.id.tvPID).text = data.productId.toString()
        // A device with no deviceBean shows a single space for the version.
        val ver: String
        if (data.deviceBean != null) ver = data.deviceBean!!.ver
        else
            ver = " "
        mView.findViewById<TextView>(R.id.tvVersion).text = ver
        // The deviceBean check picks which group-id list is shown, and the list is joined with
        // commas, so ids 1 and 2 show as "1,2".
        val groupIds: List<*>
        if (data.deviceBean!=null) groupIds = data.groupIdsInMesh
        else groupIds = data.groupIdsInService
        mView.findViewById<TextView>(R.id.tvGroupIds).text = groupIds.joinToString(",")
        mView.findViewById<LinearLayout>(R.id.llFunctions).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llCurtain).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llPanel).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llGatewayInfo).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llTriadPanel).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llOutput).visibility = View.GONE
        mView.findViewById<LinearLayout>(R.id.llSensorSet).visibility = View.GONE
        when (data.productAttr.deviceType) {
            DeviceType.light -> {
                mView.findViewById<LinearLayout>(R.id.llFunctions).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tvLabelLevel).text = "亮度控制"
                mView.findViewById<LinearLayout>(R.id.llCtl).visibility = View.VISIBLE
                mView.findViewById<LinearLayout>(R.id.llHSl).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tvLight).text =
                    if (data.hasFunction(3)) "支持" else "不支持"
                // The label has three states: supported when hasFunction is true, disabled when
                // productAttr.functions lists the code but hasFunction is false, and unsupported
                // otherwise. The HSI row below follows the same rule for code 5.
                mView.findViewById<TextView>(R.id.tvCtl).text =
                    if (data.hasFunction(4)) "支持" else if (data.productAttr.functions.contains(
                            4
                        )
                    ) "已禁用" else "不支持"
                mView.findViewById<TextView>(R.id.tvHSI).text =
                    if (data.hasFunction(5)) "支持" else if (data.productAttr.functions.contains(
                            5
                        )
                    ) "已禁用" else "不支持"
                // The shown value is MeshUtil's max output for this device followed by " w".
                if (data.productId in arrayOf(87,88)){
                    mView.findViewById<LinearLayout>(R.id.llOutput).visibility = View.VISIBLE
                    mView.findViewById<TextView>(R.id.tvOutput).text = "${MeshUtil.getInstance().getMaxOutPut(data)} w"
                }
                //传感器设备
                if (data.isSensor()){
                    // The click listener is replaced on every setData call. It reads mData when
                    // clicked and passes it as the "device" extra to SensorSceneAtv.
                    mView.findViewById<LinearLayout>(R.id.llSensorSet).visibility = View.VISIBLE
                    mView.findViewById<LinearLayout>(R.id.llSensorSet).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(mContext, SensorSceneAtv::class.java)
                            intent.putExtra("device",mData)
                            ActivityUtils.startActivity(intent)
                        }

                    })

                }
            }

            // The curtain section is only shown here; its direction button is handled in
            // initAfterViews.
            DeviceType.curtain -> mView.findViewById<LinearLayout>(R.id.llCurtain).visibility = View.VISIBLE
            DeviceType.panel -> {
                mView.findViewById<LinearLayout>(R.id.llPanel).visibility = View.VISIBLE
                // This row shows the switch count. The relay row reads yes when unitSize is above
                // 1, for example unitSize 2 gives yes and 1 gives no.
                mView.findViewById<TextView>(R.id.tvBtnCount).text = data.productAttr.switches.toString()
                mView.findViewById<TextView>(R.id.tvHasRelay).text = if (data.productAttr.unitSize > 1) "是" else "否"
            }

            DeviceType.gateway -> {
                mView.findViewById<LinearLayout>(R.id.llGatewayInfo).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tvGatewayType).text = data.productAttr.gatewayType
            }

            DeviceType.triadPanel -> {
                mView.findViewById<LinearLayout>(R.id.llTriadPanel).visibility = View.VISIBLE
                // Unlike the sensor row, this listener captures the data from this setData call
                // rather than reading mData. The two only differ after a later setData.
                mView.findViewById<TextView>(R.id.tvPanelMode).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(mContext, TriadPanelConfigAtv::class.java).apply {
                            putExtra("device",data)
                        }
                        ActivityUtils.startActivity(intent)
                    }

                })
            }

            else -> {}
        }
    }

    //修改名称
    private fun showUpdateNameDlg() {
        // The dialog is prefilled with the current display name, or empty when no device is set.
        // On confirm, the title text changes immediately and then the listener gets the device and
        // the new name, with no validation done here.
        InputNameDialog(mContext)
            .setDialogTitle("修改名称")
            .setHint("请输入名称")
            .setContent(if (mData == null) null else mData!!.showName())
            .setCallBackName { newName->
                mView.findViewById<TextView>(R.id.tvName).text = newName
                if (mListener != null && mData != null) mListener!!.onUpdateName(mData!!, newName)
            }.show()
    }

    /**
     * This builds the same input dialog with a group-name title and hint, prefilled with the
     * device name. Its result goes to the tvName view and onUpdateName, just as in
     * showUpdateNameDlg.
     */
    private fun showUpdateFunctions() {
        InputNameDialog(mContext)
            .setDialogTitle("修改群组名称")
            .setHint("请输入群组名称")
            .setContent(if (mData == null) null else mData!!.showName())
            .setCallBackName { newName ->
                mView.findViewById<TextView>(R.id.tvName).text = newName
                if (mListener != null && mData != null)
                    mListener!!.onUpdateName(mData!!, newName)
            }.show()
    }

    /**
     * onUpdateOutPut has an empty default body, so only the name and function callbacks must be
     * implemented.
     */
    interface PopDevDetailListener {
        fun onUpdateName(dev: MGDeviceBean, newName: String)


        fun onUpdateFunction(dev: MGDeviceBean)

        fun onUpdateOutPut(dev:MGDeviceBean){

        }
    }
}
