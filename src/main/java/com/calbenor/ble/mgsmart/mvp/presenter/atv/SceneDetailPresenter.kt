/*
 * Manages a scene's selected rooms, groups and devices for the scene detail screen, and saves the
 * scene to the server and then into the mesh. getSceneDetail or the view passes controls to
 * parseSelList, which replaces mData; getShowListLv1 then filters each room's children by btnType
 * into rows of three and shows level 0. expandData and backLevel move between levels using
 * mShowLevel, mDataLv2 and mShowListLv1. saveScene validates input and calls updateScene; on
 * server success, updateSceneInMesh writes each device on a timed schedule. mSceneId and
 * mTimerHandler link that write to the timeout in startSaveSceneTimer and to the confirmation in
 * onSceneRegStoreStatus.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneDetail
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.brivirix.device.mg.serialport.utils.hexToBytes
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SceneDetailPresenter : BasePresenter<ISceneDetail>() {

    private val roomModel = RoomModel()
    private val sceneModel = SceneModel()
    /**
     * 过滤显示等级1数据
     */
    private var mData: ArrayList<BaseNode> = ArrayList()
    /**
     * Holds the rooms that have at least one matching child. getShowListLv1 rebuilds it, and
     * backLevel shows it again on return to level 0.
     */
    private val mShowListLv1: MutableList<BaseNode> = mutableListOf()
    /**
     * Caches the floor list: null means not loaded yet. Once a list is set, getAllFloorAndRoom
     * hands it back without a request.
     */
    private var allFloorRoomList: List<FloorBean>? = null
    /**
     * 0 is the room list. expandData raises the level by one for each expansion, and backLevel
     * lowers it by one. No bounds are enforced here.
     */
    private var mShowLevel = 0
    /**
     * Remembered when an expansion reaches level 1, so backLevel can rebuild that level's list.
     */
    private var mDataLv2: IControl? = null
    /**
     * Set when a device's loops are expanded at level 2.
     */
    private var mDataLv3: MGDeviceBean? = null

    //0：灯控设备    1：窗帘（竖向）设备  2：窗帘（横向）设备   3：三路面板
    private var btnType: Int = 0

    /**
     * getShowListLv1 reads btnType in its filters, so set it before the list is built. Any value
     * outside 0–3 filters out every group and device.
     */
    fun setBtnViewType(type: Int) {
        btnType = type
    }

    /**
     * The rooms of the scene, as the device picker takes them back.
     */
    val list: List<BaseNode>
        get() = mData

    /**
     * Every group and device of the scene's rooms.
     */
    val controlList: List<IControl>
        get() {
            // Adds each room's groups, then its devices, in the order of mData. This is the same
            // content that getControlList returns.
            val controls = ArrayList<IControl>()
            mData.forEach { if (it is RoomBean) { controls.addAll(it.groupList); controls.addAll(it.deviceList) } }
            return controls
        }

    /**
     * Keeps only the controls that are also BaseNode, on a new thread. On the main thread it then
     * replaces mData and rebuilds the level-0 list. An error is ignored, which leaves mData as it
     * was.
     */
    fun parseSelList(data: List<IControl>) {
        Observable.just(data).subscribeOn(Schedulers.newThread())
                .flatMap { t ->
                    val list = mutableListOf<BaseNode>()
                    t.forEach {
                        if (it is BaseNode) {
                            list.add(it)
                        }
                    }
                    Observable.just(list)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MutableList<BaseNode>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: MutableList<BaseNode>) {
                        // Clearing first means the result replaces the previous selection instead
                        // of being merged into it.
                        mData.clear()
                        mData.addAll(t)
                        getShowListLv1()
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Resets to level 0 and rebuilds each room's children from its full group and device lists.
     * The filtered list is kept as children, and the rooms' own lists stay intact.
     */
    fun getShowListLv1() {
        mShowLevel = 0
        mShowListLv1.clear()
        var index = 0
        mData.forEach { baseNode ->
            if (baseNode is RoomBean) {
                val list = mutableListOf<BaseNode>()

                val groups = baseNode.groupList.filter {
                    when (btnType) {
                        0 -> it.groupType == DeviceType.light
                        // A curtain group matches only if at least one of its devices opens in the
                        // wanted direction, so mixed groups show under both curtain buttons.
                        1 -> it.groupType == DeviceType.curtain && it.deviceList.firstOrNull { it.productAttr.openDirection == CurtainOpenDir.ver } != null
                        2 -> it.groupType == DeviceType.curtain && it.deviceList.firstOrNull { it.productAttr.openDirection == CurtainOpenDir.hor } != null
                        3 -> it.groupType == DeviceType.triadPanel
                        else -> false
                    }
                }
                list.addAll(groups)
                val devices = baseNode.deviceList.filter {
                    when (btnType) {
                        // Type 0 also accepts panels. Type 3 checks deviceType on the control
                        // itself rather than productAttr, and does not require an MGDeviceBean.
                        0 -> it is MGDeviceBean && (it.productAttr.deviceType == DeviceType.light || it.productAttr.deviceType == DeviceType.panel)
                        1 -> it is MGDeviceBean && it.productAttr.deviceType == DeviceType.curtain && it.productAttr.openDirection == CurtainOpenDir.ver
                        2 -> it is MGDeviceBean && it.productAttr.deviceType == DeviceType.curtain && it.productAttr.openDirection == CurtainOpenDir.hor
                        3 -> it.deviceType == DeviceType.triadPanel
                        else -> false
                    }
                }

                list.addAll(devices)
                if (list.isNotEmpty()) {
                    //这里可以增加一个空的占位符，补齐每行的宽度
                    val homeItemBgColor: Int = ContextCompat.getColor(mView.mContext(), if (index++ % 2 == 0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2)
                    baseNode.homeItemBgColor = homeItemBgColor
                    // remainder is 0, 1 or 2, so (3 - remainder) % 3 placeholders are added. For
                    // example, 4 items give remainder = 1 and end with 6 entries, and 3 items give
                    // remainder = 0 and stay at 3 entries.
                    val remainder: Int = list.size % 3
                    if (remainder >= 0) {
                        for (i in 0 until (3 - remainder) % 3) {
                            list.add(PlaceholderNode())
                        }
                    }

                    // The room's children become the filtered items plus placeholders. Each group,
                    // device and placeholder takes the room's colour, and any other node keeps its
                    // own.
                    baseNode.setChildNoteList(list)
                    baseNode.childNode?.forEach {
                        when (it) {
                            is GroupBean -> {
                                it.homeItemBgColor = homeItemBgColor
                            }
                            is MGDeviceBean -> {
                                it.homeItemBgColor = homeItemBgColor
                            }
                            is PlaceholderNode -> {
                                it.homeItemBgColor = homeItemBgColor
                            }
                            else -> {
                            }
                        }
                    }
                    // Rooms are marked expanded so their children appear in the grid under them.
                    baseNode.isExpanded = true
                    mShowListLv1.add(baseNode)
                }
            }
        }
        mView.showList(mShowListLv1, mShowLevel)
    }

    /**
     * A group opens its devices. A device opens its loops only when it has more than one. Anything
     * else shows a toast with its name and returns without changing the level or the list.
     */
    fun expandData(data: IControl) {
        val list = mutableListOf<BaseNode>()
        val title = when (data) {
            is GroupBean -> {
                mShowLevel += 1
                val deviceList = data.deviceList
                list.addAll(deviceList)
                data.groupName
            }
            is MGDeviceBean -> {
                if (data.loopList.size > 1) {
                    mShowLevel += 1
                    val loopList = data.loopList
                    list.addAll(loopList)
                    data.deviceName
                } else {
                    mView.showToast(data.showName())
                    return
                }
            }
            else -> {
                mView.showToast(data.showName())
                return
            }
        }
        // Level 1 stores the opened item for backLevel. Level 2 can only come from a device here,
        // because level 2 is reached by opening a device after a group.
        when (mShowLevel) {
            1 -> {
                mDataLv2 = data
            }
            2 -> {
                mDataLv3 = data as MGDeviceBean
            }
            else -> {
            }
        }
        mView.showList(list, mShowLevel)
        mView.showList2Title(title, mShowLevel)
    }

    /**
     * Decrements the level first. If the level becomes 1, it rebuilds from mDataLv2; if mDataLv2
     * is null, it returns with the level already lowered and nothing shown. Any other level shows
     * the room list with the current level value.
     */
    fun backLevel() {
        mShowLevel -= 1
        if (mShowLevel == 1) {
            if (mDataLv2 == null) {
                return
            }
            val list = mutableListOf<BaseNode>()
            when (val data = mDataLv2!!) {
                is GroupBean -> {
                    val deviceList = data.deviceList
                    list.addAll(deviceList)
                }
                is MGDeviceBean -> {
                    val loopList = data.loopList
                    list.addAll(loopList)
                }
                else -> {
                }
            }
            mView.showList(list, mShowLevel)
        } else {
            mView.showList(mShowListLv1, mShowLevel)
        }
    }

    /**
     * Removes the item from the first room that holds it, then stops. Other node types are not
     * removed, but the list is rebuilt anyway.
     */
    fun removeDev(delItem: BaseNode) {
        for (baseNode in mData) {
            if (baseNode is RoomBean) {
                if ((delItem is GroupBean && baseNode.groupList.remove(delItem)) || (delItem is MGDeviceBean && baseNode.deviceList.remove(delItem))) {
                    break
                }
            }
        }
        getShowListLv1()
    }

    /**
     * Shows progress around the request. On code 200 with data, it stamps the requested id onto
     * the scene, passes it to the view and feeds its noteList to parseSelList.
     */
    fun getSceneDetail(sceneId: Long, mode: Int) {
        sceneModel.getSceneDetail(sceneId, mode, mView.mContext(), object : MyRequestBack<SceneBean>() {

            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在获取场景详情...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<SceneBean>) {
                if (result.code == 200 && result.data != null) {
                    val data = result.data!!
                    data.id = sceneId
                    mView.setSceneData(data)
                    val list = mutableListOf<IControl>()
                    list.addAll(data.noteList)
                    parseSelList(list)
                    //解析第三方设备最近状态
                    data.thirdDeviceList?.forEach { item ->
                        item.statusParams?.let { params ->
                            val dataByte = params.split(",").map { it.hexToBytes() }
                            // split always yields at least one element, so this holds whenever
                            // statusParams is non-null. Only the first comma-separated chunk is
                            // stored: "A,B" stores A's bytes.
                            if (dataByte.isNotEmpty()) {
                                GatewayUtil.INSTANCE.getDeviceStatus(item).lastSendData = dataByte[0].toTypedArray()
                            }
                        }
                    }
                } else {
                    // Reached for a non-200 code, and also for code 200 with null data.
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     * 场景保存
     */
    fun saveScene(name: String, sceneType: Int, selectRoom: List<RoomBean>, timerShaft: String, devStatusList: ArrayList<SceneCtlStatusBean>, thirdDevList: List<ThirdDeviceBean>?) {
        // Rejects an empty or null name, and an empty selection, before any request is made.
        if (TextUtils.isEmpty(name)) {
            mView.showErr("请输入情景名称")
            return
        }
        if (mData.isEmpty()) {
            mView.showErr("请选择设备")
            return
        }
        // Without a scene bean, both ids are -1. updateScene uses id -1L to take the new-scene
        // path.
        updateScene(mView.getSceneBean()?.id ?: -1L, mView.getSceneBean()?.sceneId
                ?: -1, name, sceneType, selectRoom, timerShaft, devStatusList, thirdDevList)
    }

    fun updateNameType(scene: SceneBean, newName: String, type: Int) {
        // The success callback does not check result.code. It marks the mesh's AI entity updated,
        // saves the mesh change time, then shows a toast.
        sceneModel.updateScene(scene.id, newName, type, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在修改场景信息...")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                mView.showToast("修改成功")
            }
        })
    }

    private fun updateScene(id: Long, sceneId: Int, name: String, sceneType: Int, selectRoom: List<RoomBean>, timerShaft: String, devStatusList: ArrayList<SceneCtlStatusBean>, thirdDevList: List<ThirdDeviceBean>?) {
        // The rooms sent are getList(), the selection in mData, not selectRoom. requestComplete is
        // empty, so on success the progress stays up for the mesh write.
        sceneModel.updateOrInsertScene(id, MeshUtil.getInstance().meshId, sceneId, name, sceneType, selectRoom, getList(), timerShaft, devStatusList, thirdDevList, mView.mContext(), object : MyRequestBack<MutableMap<String, SceneBean>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在保存情景...")
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<MutableMap<String, SceneBean>>) {
                if (result.code == 200) {
                    mView.showProgress("开始写入到设备中...")
                    // An existing scene reuses the view's scene sceneId. A new one takes sceneId
                    // from the "scene" entry in the response map.
                    if (id != -1L) {
                        //更新场景
                        mView.getSceneBean()?.let { updateSceneInMesh(it.sceneId, devStatusList) }
                    } else {
                        //添加场景
                        result.data?.get("scene")?.let { updateSceneInMesh(it.sceneId, devStatusList) }
                    }
                    //同步第三方网关配置
                    if (thirdDevList != null && thirdDevList.isNotEmpty()) {
                        // Gateway config is synced only when there is at least one third-party
                        // device.
                        GatewayUtil.INSTANCE.syncGatewayConfig()
                    }
                } else {
                    // On a non-200 code, the error is shown and progress is hidden here, since
                    // requestComplete does nothing.
                    mView.showErr(result.msg)
                    mView.hideProgress()
                }
            }

            override fun requestComplete() {
            }
        })
    }

    /**
     * The device currently being written inside the zip function, read by the status lookup.
     */
    private var mCurrentSaveDev: MGDeviceBean? = null
    private var mDevStatusList: List<SceneCtlStatusBean>? = null

    /**
     * Set by updateSceneInMesh. onSceneRegStoreStatus accepts only this scene id. The value is -1
     * before any write.
     */
    private var mSceneId: Int = -1
    /**
     * One main-looper handler is shared by the timeout and the confirmation.
     * removeCallbacksAndMessages(null) drops every pending post.
     */
    private val mTimerHandler by lazy { Handler(Looper.getMainLooper()) }

    private fun startSaveSceneTimer() {
        // The timeout is 200 ms per device in the whole mesh: 15 devices give 3000 ms. When it
        // fires, it reports mSceneId through onSaveErrorList.
        val number: Long = (MeshUtil.getInstance().allDevInMesh.size * 200).toLong()
        mTimerHandler.postDelayed({
            mTimerHandler.removeCallbacksAndMessages(null)
            mView.onSaveErrorList(mSceneId)
        }, number)
    }


    fun onSceneRegStoreStatus(sceneId: Int, address: String) {
        // The first report for the current scene cancels the timeout and reports success. Reports
        // for other scene ids are ignored.
        if (this.mSceneId == sceneId) {
            mTimerHandler.removeCallbacksAndMessages(null)
            mView.saveSuccess()
        }
    }

    fun onReconnectConnect() {
        // Resets every device inside groups and directly in rooms, then asks for fresh status. A
        // device in both a group and a room is reset twice.
        for (baseNode in mData) {
            if (baseNode !is RoomBean) {
                continue
            }
            for (group in baseNode.groupList) {
                for (dev in group.deviceList) {
                    dev.reset()
                }
            }
            for (dev in baseNode.deviceList) {
                dev.reset()
            }
        }
        refreshDevsStatus()
    }

    fun updateSceneInMesh(sceneId: Int, devStatusList: ArrayList<SceneCtlStatusBean>) {
        // mSceneId and mDevStatusList are stored before writing, because the timer and the
        // confirmation read them later.
        mSceneId = sceneId
        mDevStatusList = devStatusList
        val devList = mutableListOf<MGDeviceBean>()
        // Collects each device once, matched by key: room devices first, then group devices. The
        // first occurrence wins.
        getList().forEach { room ->
            room.deviceList.forEach { roomDev ->
                devList.find { it.key == roomDev.key }
                        ?: devList.add(roomDev)
            }
            room.groupList.forEach { group ->
                group.deviceList.forEach { groupDev ->
                    devList.find { it.key == groupDev.key }
                            ?: devList.add(groupDev)
                }
            }
        }
        if (devList.size > 1) {
            // sortBy is stable, so offline devices (0) go first and each part keeps its collected
            // order.
            devList.sortBy { if (it.isOffline()) 0 else 1 }
        }

        mView.showProgress("正在更新Mesh网内数据...")

        //先删除场景
        MeshUtil.getInstance().delScene(sceneId, 0)


        //将所有子设备写入到Mesh
        val devices: Observable<MGDeviceBean> = Observable.fromIterable(devList)
        // The first tick comes after 2 s and then one every 200 ms. Zipping gives one device per
        // tick, and since ticks count from 0, index is the device's position in devList.
        val ticks: Observable<Long> = Observable.interval(2000, 200, TimeUnit.MILLISECONDS)
        // zip pairs each device with a tick and completes when devices run out, even though
        // interval never ends.
        Observable.zip(devices, ticks,
                BiFunction<MGDeviceBean, Long, Long> { device, index ->
                    mCurrentSaveDev = device
                    // The status is matched by key. For a multi-unit, non-loop device with loops
                    // and no key match, it falls back to a status whose mac equals the device
                    // address. With no status found, delay and transient time are both 0.
                    var ctlStatusBean: SceneCtlStatusBean? = devStatusList.find { it.key == mCurrentSaveDev?.key }
                    //在场景集合里面没有找到对应的，且当前是有多个通道的设备时，按mac找到主设备对应的信息
                    if (ctlStatusBean == null && mCurrentSaveDev !is LoopBean) {
                        val unitSize = mCurrentSaveDev?.productAttr?.unitSize ?: 0
                        if (unitSize > 1) {
                            val size = mCurrentSaveDev?.loopList?.size ?: 0
                            if (size > 0) {
                                ctlStatusBean = devStatusList.find { it.mac == mCurrentSaveDev?.address }
                            }
                        }
                    }
                    // Only the last device gets flag 1; with 3 devices, index 2. That same write
                    // starts the timeout.
                    val lastData: Byte = if (index.toInt() == devList.lastIndex) 1 else 0
                    LogUtils.e("是否为最后一次一个：" + (lastData.toInt() != 0))
                    if (lastData.toInt() == 1) {
                        startSaveSceneTimer()
                    }
                    MeshUtil.getInstance().addScene(mSceneId, device, lastData, ctlStatusBean?.delayTime
                            ?: 0, ctlStatusBean?.transientTime ?: 0)
                    return@BiFunction index
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // Completion means every addScene was sent. Success or failure is then decided
                    // by onSceneRegStoreStatus or the timer.
                    override fun onComplete() {
                        mView.showProgress("正在检查是否写入成功...")
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // t is zero-based, so index 0 of 5 devices shows 1/5.
                    override fun onNext(t: Long) {
                        mView.showProgress("正在将场景保存在设备内${t + 1}/${devList.size}")
                    }

                    // An error hides progress. The timeout runs only if the last device was
                    // reached.
                    override fun onError(e: Throwable) {
                        NetErrorUtils.showError(e)
                        mView.hideProgress()
                    }
                })

    }

    fun getAllFloorAndRoom() {
        // Any stored list, even an empty one, is returned without a request.
        if (allFloorRoomList != null) {
            mView.setFloorList(allFloorRoomList ?: ArrayList())
            return
        }
        val meshId = MeshUtil.getInstance().meshId
        roomModel.getAllFloorAndRoom(meshId, mView.mContext(), object : BaseRequestBack<Any?>() {

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在获取楼层列表...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层数据获取失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            @Suppress("UNCHECKED_CAST")
            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    val data = result.data as MutableMap<String, *>?
                    if (data != null) {
                        // If the map has no floorList, the cache stays null and an empty list is
                        // shown, so the next call requests again.
                        allFloorRoomList = data.get("floorList") as MutableList<FloorBean>?
                        mView.setFloorList(allFloorRoomList ?: ArrayList())
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * Returns the room objects from mData themselves, not copies, so changes to them affect the
     * presenter's data.
     */
    fun getList(): ArrayList<RoomBean> {
        val list = ArrayList<RoomBean>()
        for (mDatum in mData) {
            if (mDatum is RoomBean) {
                list.add(mDatum)
            }
        }
        return list
    }

    /**
     * Builds the same content as controlList: each room's groups, then its devices.
     */
    fun getControlList(): ArrayList<IControl> {
        val list = ArrayList<IControl>()
        for (baseNode in mData) {
            if (baseNode is RoomBean) {
                list.addAll(baseNode.groupList)
                list.addAll(baseNode.deviceList)
            }
        }
        return list
    }

}
