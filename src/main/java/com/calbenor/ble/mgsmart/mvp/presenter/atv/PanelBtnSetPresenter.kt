/*
 * Backs a panel-button settings screen by loading the mesh's floor, room and device tree and its
 * advanced-scene list, then saving a chosen button configuration. getDataList fetches the floors,
 * reshapes each room's device list in parseData, keeps the result in dataList, hands the rooms'
 * third-party devices to GatewayUtil and shows the list. getAdvancedList requests advanced scenes
 * only while its cache is empty. save must get code 200 from the server before sendToMesh sends a
 * mesh command, which is chosen by the type of the view's selected item.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.AdvanceSceneModel
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelBtnSet
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import io.reactivex.disposables.Disposable

class PanelBtnSetPresenter : BasePresenter<IPanelBtnSet>() {

    private var refreshDisposable: Disposable? = null
    private val deviceModel = DeviceModel()
    private val panelModel = PanelModel()
    private val advanceSceneModel = AdvanceSceneModel()

    /**
     * Holds the floor tree from the last successful getDataList; changeShowList always passes this
     * same list instance to the view.
     */
    private val dataList = mutableListOf<FloorBean>()
    /**
     * Cache for getAdvancedList: once it is non-empty, the stored scenes are shown without a new
     * request.
     */
    private val mAdvanceList: MutableList<AdvanceSceneBean> = ArrayList()

    //解析一下数据
    private fun parseData(resultList: List<FloorBean>) {
        // Rebuilds each room's device list in place and collapses every floor. A loop gets a
        // back-reference to its device but is listed only when the device is in unit mode; the
        // device itself is listed unless it is a panel. For example, a non-panel unit-mode device
        // with two loops yields loop, loop, device.
        for (floor in resultList) {
            floor.isExpanded = false
            for (room in floor.roomList) {
                val list = mutableListOf<MGDeviceBean>()
                for (dev in room.deviceList) {
                    for (loop in dev.loopList) {
                        loop.device = dev
                        if (dev.isUnitMode) {
                            list.add(loop)
                        }
                    }
                    if (dev.productAttr.deviceType != DeviceType.panel) {
                        list.add(dev)
                    }
                }
                // The new entries were collected in a separate list, so clearing does not disturb
                // the loop over room.deviceList above.
                room.deviceList.clear()
                // Entries with a non-null deviceBean sort first, because false compares below
                // true; sortWith is stable, so order is otherwise kept.
                list.sortWith { o1, o2 ->
                    (o1.deviceBean == null).compareTo(o2.deviceBean == null)
                }
                room.deviceList.addAll(list)
            }
        }
    }

    /*
        获取mesh的楼层房间设备列表
     */
    fun getDataList() {
        deviceModel.getMeshData(MeshUtil.getInstance().meshId, false, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200 && result.data != null) {
                    // parseData mutates the beans themselves, so the objects added to dataList
                    // below are already reshaped.
                    parseData(result.data as List<FloorBean>)
                    dataList.clear()
                    dataList.addAll(result.data as List<FloorBean>)
                    // the gateway util learns the rooms' third-party devices controlled here, as the life lists do
                    GatewayUtil.INSTANCE.refreshDeviceList(dataList.flatMap { f -> f.roomList.flatMap { it.thirdDeviceList ?: emptyList() } })
                    // changeShowList also runs in requestComplete, so on success the view receives
                    // the list twice; on error it gets the previous contents.
                    changeShowList()
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                NetErrorUtils.showError(throwable)
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
                changeShowList()
            }
        })
    }

    fun getAdvancedList() {
        if (mAdvanceList.isEmpty()) {
            advanceSceneModel.getAdvanceSceneList(MeshUtil.getInstance().meshId, mView.mContext(), object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // The data is expected to be a map; a null map or a missing "asList" key
                        // leaves both the cache and the view untouched.
                        val map = result.data as Map<String, List<*>>?
                        if (map != null && map.containsKey("asList")) {
                            val list: MutableList<AdvanceSceneBean> = ArrayList()
                            // A null "asList" value counts as empty, which leaves the cache empty,
                            // so the next call requests again.
                            list.addAll(map["asList"] as List<AdvanceSceneBean>? ?: ArrayList<AdvanceSceneBean>())
                            mAdvanceList.clear()
                            mAdvanceList.addAll(list)
                            mView.showRightList(mAdvanceList)
                        }
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            })
        } else {
            mView.showRightList(mAdvanceList)
        }
    }

    fun changeShowList() {
        mView.setDataList(dataList)
    }

    /*
        更新按键名字
     */
    fun updateSwitchName(name: String) {
        // The view's current config supplies the button's id and btnIndex sent with the new name.
        val config = mView.getPanelSwitchConfig()
        panelModel.updatePanelName(mView.getPanelId(), config.id, name, config.btnIndex, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                // Hands the subscription to the base presenter's addDisposable before the request
                // runs.
                addDisposable(d)
                mView.showProgress("正在修改过按键名字..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {

            }

            override fun requestError(throwable: Throwable) {
                // Falls back to a fixed message when the throwable carries none.
                mView.showErr(throwable.message?:"修改失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    /*
        保存并且生效
     */
    fun save() {
        panelModel.savePanelSwitchConfig(mView.getPanelId(), mView.getPanelSwitchConfig(), mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在设置面板按键..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // The mesh is only written after the server accepts the config with code 200.
                if (result.code == 200) {
                    sendToMesh()
                } else {
                    //保存失败
                    mView.hideProgress()
                    mView.showToast(result.msg)
                }
            }

            override fun requestComplete() {
                mView.hideProgress()
            }
        })
    }

    /*
        设置面板按键发送到mesh
     */
    private fun sendToMesh() {
        // Panel, config and selection are read from the view when this runs, so they must still
        // match what was just saved.
        val panelDev = mView.getPanelDev()
        val switchConfig = mView.getPanelSwitchConfig()
        val item = mView.getSelItem()

        if (item != null) {
            // Advanced scenes and third-party devices send the same command with no item id, then
            // sync the gateway config; a plain scene sends only its sceneId, while devices and
            // groups also pass funType, para and delayTime.
            if (item is AdvanceSceneBean) {
                MeshUtil.getInstance().sendPanelBtnFunAdvancedScene(panelDev, switchConfig.btnIndex)
                GatewayUtil.INSTANCE.syncGatewayConfig()
            } else if (item is ThirdDeviceBean) {
                MeshUtil.getInstance().sendPanelBtnFunAdvancedScene(panelDev, switchConfig.btnIndex)
                GatewayUtil.INSTANCE.syncGatewayConfig()
            } else if (item is SceneBean) {
                MeshUtil.getInstance().sendPanelBtnFunScene(panelDev, switchConfig.btnIndex, item.sceneId)
            } else if (item is MGDeviceBean) {
                MeshUtil.getInstance().sendPanelBtnFuncDev(panelDev, switchConfig.btnIndex, item, switchConfig.funType, switchConfig.para, switchConfig.delayTime)
            } else if (item is GroupBean) {
                MeshUtil.getInstance().sendPanelBtnFuncGroup(panelDev, switchConfig.btnIndex, item.groupId, switchConfig.funType, switchConfig.para, switchConfig.delayTime)
            } else if (item is RoomBean) {
                // A room defaults to its room group. A deviceType equal to DeviceType.light.key
                // picks lightGroupId, and the curtain key picks curtainsGroupId. A null or any
                // other type keeps roomGroupId.
                var groupId: Int = item.roomGroupId
                val type = switchConfig.deviceType
                if (type != null) {
                    if (DeviceType.light.key == type) {
                        groupId = item.lightGroupId
                    } else if (DeviceType.curtain.key == type) {
                        groupId = item.curtainsGroupId
                    }
                }
                MeshUtil.getInstance().sendPanelBtnFuncGroup(panelDev, switchConfig.btnIndex, groupId, switchConfig.funType, switchConfig.para, switchConfig.delayTime)
            }
        }
        // Success is reported even when the item is null or matches no branch, because the mesh
        // sends return nothing that is checked here.
        mView.hideProgress()
        mView.showToast("设置成功！")
        mView.onSaveSuccess()
    }

    /**
     * Only sends a mesh command clearing this button index; no server request is made here.
     */
    fun clearPanelConfig() {
        val panelDev = mView.getPanelDev()
        val switchConfig = mView.getPanelSwitchConfig()
        MeshUtil.getInstance().clearPanelBtnFunc(panelDev, switchConfig.btnIndex)
    }
}
