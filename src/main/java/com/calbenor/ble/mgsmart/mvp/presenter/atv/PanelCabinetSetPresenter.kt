/*
 * Runs the scene-panel setup screen: it loads the mesh's floor, room and device tree, reshapes
 * each room's device list for display, reads the panel's stored configuration, and saves button
 * configurations one at a time. Saving is a chain over shared state. save fills mSwitchConfigs and
 * resets mDoSwitchIndex, and onNext uploads the config at that index. On code 200, sendToMesh
 * sends its mesh command, advances the index and calls onNext again 500 ms later, until the index
 * reaches the list size.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.os.Handler
import android.os.Looper
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelCabinetSet
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import io.reactivex.disposables.Disposable

/**
 *
 * 场景面板
 */
class PanelCabinetSetPresenter : BasePresenter<IPanelCabinetSet>() {
    private val deviceModel = DeviceModel()
    private val panelModel = PanelModel()
    private val dataList: MutableList<FloorBean> = mutableListOf()
    private var refreshDisposable: Disposable? = null

    /**
     * Rebuilds each room's deviceList in place and collapses every floor. Each loop gets a
     * back-reference to its device. Loops are listed only for unit-mode devices, and each
     * non-panel device follows its loops. Example: a unit-mode switch S with loops L1 and L2, plus
     * a panel P, give [L1, L2, S]. The stable sort then puts entries with a non-null deviceBean
     * first, because false sorts before true, and keeps the original order within each group.
     */
    private fun parseData(resultList: List<FloorBean>) {
        for (floorIB in resultList) {
            floorIB.isExpanded = false
            val roomList = floorIB.roomList
            for (roomIB in roomList) {
                val aList: MutableList<Any?> = mutableListOf()
                val deviceList = roomIB.deviceList
                for (dev in deviceList) {
                    val loopList = dev.loopList
                    for (loopBean in loopList) {
                        loopBean.device = dev
                        if (dev.isUnitMode) {
                            aList.add(loopBean)
                        }
                    }
                    val productAttr = dev.productAttr
                    if (productAttr.deviceType != DeviceType.panel) {
                        aList.add(dev)
                    }
                }
                roomIB.deviceList.clear()
                aList.sortWith { o1: Any?, o2: Any? ->
                    ((o1 as MGDeviceBean).deviceBean == null).compareTo((o2 as MGDeviceBean).deviceBean == null)
                }
                roomIB.deviceList.addAll(aList as List<MGDeviceBean>)
            }
        }
    }

    /**
     * parseData runs before dataList is refilled, so the view only receives reshaped lists. A null
     * payload becomes an empty list and clears the display. On error, dataList keeps its old
     * contents and the error is shown through NetErrorUtils.
     */
    fun getDataList() {
        deviceModel.getMeshData(MeshUtil.getInstance().getMeshId(), false, mView.mContext(), object : MyRequestBack<Any?>() {

            override fun requestSuccess(result: ResultBean<Any?>) {
                mView.hideProgress()
                var meshRoomIBList = result.data ?: arrayListOf<FloorBean>()
                meshRoomIBList = meshRoomIBList as List<FloorBean>
                parseData(meshRoomIBList)
                dataList.clear()
                dataList.addAll(meshRoomIBList)
                changeShowList()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                NetErrorUtils.showError(throwable)
            }
        })
    }

    /**
     * Only a code-200 reply whose data map holds the devicePanel key reaches the view. Any other
     * reply changes nothing, and the progress shown before the request is hidden on completion.
     */
    fun getPanelConfig() {
        panelModel.getPanelSwitchConfig(mView.getDevice(), mView.mContext(), object : BaseRequestBack<Map<String, PanelDataBean>>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在读取面板配置信息...")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"数据读取失败")
            }

            override fun requestSuccess(result: ResultBean<Map<String, PanelDataBean>>) {
                if (result.code == 200) {
                    val panelDataBeans = result.data
                    if(null != panelDataBeans){
                        val servicePanelData = panelDataBeans["devicePanel"]
                        if(null != servicePanelData){
                            mView.setServicePanelData(servicePanelData)
                        }
                    }
                }
            }
        })
    }

    /**
     * Passes the presenter's own dataList object, which later loads clear and refill.
     */
    fun changeShowList() {
        mView.setDataList(dataList)
    }

    private var mSwitchConfigs:MutableList<PanelSwitchConfigBean> = mutableListOf()
    /**
     * Copies the configs so later changes to the caller's list cannot alter the chain, then starts
     * at index 0. An empty list reaches the success path at once.
     */
    fun save(switchConfigs: List<PanelSwitchConfigBean>) {
        mSwitchConfigs.clear()
        mSwitchConfigs.addAll(switchConfigs)
        mDoSwitchIndex = 0
        onNext()
    }

    /**
     * Advanced only after a config's mesh command is sent, so after a failure it still points at
     * the failed entry.
     */
    private var mDoSwitchIndex  = 0

    /**
     * Reaching the list size means every config has been uploaded and sent. A non-200 reply or an
     * error hides progress, shows a toast and ends the chain without advancing the index.
     */
    private fun onNext(){
        if(mDoSwitchIndex == mSwitchConfigs.size){
            mView.hideProgress()
            mView.showToast("场景面板设定成功")
            mView.onSaveSuccess()
            return
        }
        val panelSwitchConfig = mSwitchConfigs.get(mDoSwitchIndex)
        panelModel.savePanelSwitchConfig(mView.getPanelId(),panelSwitchConfig, mView.mContext(), object : MyRequestBack<Any?>() {
            override fun requestSuccess(result: ResultBean<Any?>) {
                if(result.code == 200){
                    sendToMesh()
                }else{
                    mView.hideProgress()
                    mView.showToast("面板设定失败，请重试："+result.msg)
                }
            }

            override fun requestBefore(d: Disposable) {
                // The index is zero-based, so the progress text numbers buttons from 1.
                mView.showProgress("正在设置场景面板"+(mDoSwitchIndex+1)+"号按键")
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.hideProgress()
                mView.showToast("面板设定失败，请重试:${throwable.message}")
            }

            override fun requestComplete() {

            }

        })
    }

    /**
     * The mesh target type comes from the view's current selection. The config supplies the button
     * index, function, parameter and delay. If the selection is none of these types, nothing is
     * sent, yet the chain still advances.
     */
    private fun sendToMesh() {
        val panelDev = mView.getPanelDev()
        val panelSwitchConfig = mSwitchConfigs.get(mDoSwitchIndex)
        when(val selItem = mView.getSelItem()){
            is ThirdDeviceBean->{
                MeshUtil.getInstance().sendPanelBtnFunAdvancedScene(panelDev,panelSwitchConfig.btnIndex)
                GatewayUtil.INSTANCE.syncGatewayConfig()
            }
            is SceneBean->{
                MeshUtil.getInstance().sendPanelBtnFunScene(panelDev,panelSwitchConfig.btnIndex,selItem.sceneId)
            }
            is MGDeviceBean->{
                MeshUtil.getInstance().sendPanelBtnFuncDev(panelDev,panelSwitchConfig.btnIndex,selItem,panelSwitchConfig.funType,panelSwitchConfig.para,panelSwitchConfig.delayTime)
            }
            is GroupBean->{
                MeshUtil.getInstance().sendPanelBtnFuncGroup(panelDev,panelSwitchConfig.btnIndex,selItem.groupId,panelSwitchConfig.funType,panelSwitchConfig.para,panelSwitchConfig.delayTime)
            }
            is RoomBean->{
                // Defaults to the room group. A deviceType equal to the light key or the curtain
                // key switches to that group, and a null or other type keeps the room group.
                var groupId = selItem.roomGroupId
                val deviceType = panelSwitchConfig.deviceType
                if(null != deviceType){
                    if(DeviceType.light.key == deviceType){
                        groupId = selItem.lightGroupId
                    }else if(DeviceType.curtain.key == deviceType){
                        groupId = selItem.curtainsGroupId
                    }
                }

                MeshUtil.getInstance().sendPanelBtnFuncGroup(panelDev,panelSwitchConfig.btnIndex,groupId,panelSwitchConfig.funType,panelSwitchConfig.para,panelSwitchConfig.delayTime)
            }
        }

        // Incremented before the delayed call so the next onNext picks the following config. The
        // 500 ms main-looper post spaces out mesh commands and does not wait for any mesh reply.
        mDoSwitchIndex++

        Handler(Looper.getMainLooper()).postDelayed(object :Runnable{
            override fun run() {
                onNext()
            }
        },500)
    }



}
