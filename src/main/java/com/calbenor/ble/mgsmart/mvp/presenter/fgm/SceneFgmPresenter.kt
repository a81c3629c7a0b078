/*
 * Builds the scene list for the room screen and runs scenes when they are tapped. Scenes are
 * gathered from locally stored mesh data, for one room or for all rooms, deduped by id and passed
 * to the view sorted by sortIndex. A tapped scene is debounced, sent over the mesh, logged to the
 * in-app message bus and to the server, and then reported back to the view for click feedback. It
 * also picks one powered-on triad panel in a room and passes that panel's status to the view as
 * the room's environment reading. The last-click timestamp is the only state that persists between
 * calls.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.HomeModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ISceneFgm
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

/**
 *@description 房间-场景模块
 */
class SceneFgmPresenter : BasePresenter<ISceneFgm>() {
    /**
     * Rejected taps also update this timestamp, so tapping faster than the interval keeps being
     * refused. For example, a run at 0 ms, then a tap at 500 ms is rejected and the stamp becomes
     * 500, then a tap at 1200 ms is rejected too, because 700 < 800.
     */
    private var lastClickTime: Long = 0
    private val intervalTime = 800L
    private var deviceMode: DeviceModel = DeviceModel()
    private var homeModel: HomeModel = HomeModel()

    fun sendLog(scene: SceneBean) {
        //保存log
        val hisBean = HistoryMsgBean()
        hisBean.targetType = 2
        hisBean.functionType = 6
        hisBean.content = "场景：" + scene.sceneName + " 已执行"
        // The entry is posted on the bus before the server save starts, so the message list
        // updates whether or not the save succeeds.
        RxBus.get().post(BusBean(R.id.home_msg_event).setObj(hisBean))
        deviceMode.saveLog(hisBean, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
            }
        })
    }

    fun refreshData(selRoom: RoomBean?) {
        val list = mutableListOf<SceneBean>()
        // Keyed by scene id and kept in insertion order, so a scene found in several rooms or
        // services is listed once, as first met.
        val dataMap = linkedMapOf<Long, SceneBean>()
        for (serviceBean in MeshLocalStoage.getInstance().getServiceData()) {
            for (roomBean in serviceBean.roomList) {
                // A null room means no filter, so scenes from every room are collected.
                if (selRoom != null) {
                    if (selRoom.id != roomBean.id) {
                        continue
                    }
                }
                for (bean in roomBean.sceneList) {
                    if (!dataMap.containsKey(bean.id)) {
                        dataMap[bean.id] = bean
                    }
                }
            }
        }
        for (pair in dataMap) {
            list.add(pair.value)
        }
        // sortBy is stable, so scenes with equal sortIndex keep the order in which they were first
        // found.
        if (list.size > 1) {
            list.sortBy { i -> i.sortIndex }
        }
        mView.onListChange(list)
    }

    fun clickItem(sceneBean: SceneBean) {
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastClickTime < intervalTime) {
            lastClickTime = nowTime
            mView.showToast("您点击太频繁了")
            return
        }
        lastClickTime = nowTime
        AppCommUtil.vibrate()
        // The mesh command uses sceneId, while the list above dedupes on id.
        MeshUtil.getInstance().sendScene(sceneBean.sceneId)
        sendLog(sceneBean)
        mView.doItemClickBg()
    }

    fun getCacheRoom(): RoomBean? {
        return homeModel.getUserCacheRoom();
    }

    //#region 获取房间温度湿度 环境传感器温度
    fun getRoomEnvTemp(roomBean: RoomBean?) {
        if (roomBean == null) {
            return
        }
        // The room is re-read from local storage by id, so its device list comes from stored data
        // rather than from the passed-in object. If the id is not found, nothing happens.
        var roomResult =
            MeshLocalStoage.getInstance().getRoomBean(roomBean.id)
        if (roomResult != null) {
            // Only triad panels are candidates. The first powered-on panel in PANEL_MODE_AC wins,
            // then PANEL_MODE_FH, then PANEL_MODE_FA. If none qualify, onEnvStatus is not called
            // and the view keeps what it showed before.
            val subRoomList = roomResult.deviceList.filter { it.deviceType == DeviceType.triadPanel };
            //region 优先显示环境传感器
            val envBean = subRoomList.firstOrNull {
                it.triadPanelConfig != null && it.triadPanelConfig.panelMode == ComfortConst.PANEL_MODE_AC && TriadPanelUtil.INSTANCE.getDeviceStatus(it.address).isOnOff
            }
            if (envBean != null) {
                mView.onEnvStatus(TriadPanelUtil.INSTANCE.getDeviceStatus(envBean.address))
                return
            }
            //endregion
            //region 优先显示空调传感器
            val acBean = subRoomList.firstOrNull {
                it.triadPanelConfig != null && it.triadPanelConfig.panelMode == ComfortConst.PANEL_MODE_FH && TriadPanelUtil.INSTANCE.getDeviceStatus(it.address).isOnOff
            }
            if (acBean != null) {
                mView.onEnvStatus(TriadPanelUtil.INSTANCE.getDeviceStatus(acBean.address))
                return
            }
            //endregion
            //region 赋值地暖传感器
            val tempBean = subRoomList.firstOrNull {
                it.triadPanelConfig != null && it.triadPanelConfig.panelMode == ComfortConst.PANEL_MODE_FA && TriadPanelUtil.INSTANCE.getDeviceStatus(it.address).isOnOff
            }
            if (tempBean != null) {
                mView.onEnvStatus(TriadPanelUtil.INSTANCE.getDeviceStatus(tempBean.address))
                return
            }
            //endregion
        }
    }
    //#endregion
}
