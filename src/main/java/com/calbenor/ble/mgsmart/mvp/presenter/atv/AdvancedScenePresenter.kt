/*
 * Edits an advanced scene, which is a timeline of device actions grouped by time. initData stores
 * the scene, and for a scene with an id other than -1, getDetail loads its actions into a map
 * keyed by time. Device selections, deletions and time edits then change that map. The set methods
 * send commands to the view's checked devices and record the chosen values on their action beans.
 * save flattens the map back into the scene's actions, stamping each bean with its map key, and
 * hands the scene to the model.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.graphics.Color

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.expand.cctProgress2Level
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.readTriadPanelModel
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.AdvanceSceneModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAdvancedScene
import com.calbenor.ble.mgsmart.ui.atv.setting.auto.AdvancedSceneAtv
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

import io.reactivex.disposables.Disposable

class AdvancedScenePresenter :BasePresenter<IAdvancedScene>(){

    private val advanceModel=AdvanceSceneModel()

    /**
     * Set only by initData, so initData must run before any other method or this lateinit property
     * throws on access.
     */
    private lateinit var mAdvanceSceneData:AdvanceSceneBean

    /**
     * The working copy of the scene's actions, keyed by time. Edits stay here until save copies
     * them into mAdvanceSceneData.actions.
     */
    private var mCtlActionMap:MutableMap<Int,ArrayList<AdvanceActionBean>> = mutableMapOf()

    fun initData(data: AdvanceSceneBean) {
        mAdvanceSceneData=data
        // With an id of -1 nothing is fetched and the map stays empty.
        if (data.id!=-1){
            getDetail()
        }
    }

    fun getDetail() {
        advanceModel.getAdvanceSceneDetail(mAdvanceSceneData.id,mView.mContext(),
            object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                val list = result.data as MutableList<AdvanceActionBean>
                mAdvanceSceneData.actions=list
                // the steps' third-party devices, for their controls, as onSelectThirdDevResult hands new ones on
                list.mapNotNull { it.thirdDeviceBean }.takeIf { it.isNotEmpty() }?.let { GatewayUtil.INSTANCE.refreshDeviceList(it) }
                // Cleared first so a repeated fetch rebuilds the groups instead of appending
                // duplicates.
                mCtlActionMap.clear()
                for (bean in mAdvanceSceneData.actions) {
                    //生成map按时间排序
                    if (mCtlActionMap[bean.time]==null){
                        mCtlActionMap[bean.time]=ArrayList()
                    }
                    mCtlActionMap[bean.time]?.add(bean)

                    // For actions at times 30, 0 and 30, the last pass gives times [0, 30] and
                    // sizes {0: 1, 30: 2}.
                    val times=mCtlActionMap.keys.toIntArray()
                    times.sort()
                    val sizes = mutableMapOf<Int, Int>()
                    for (entry in mCtlActionMap) {
                        sizes[entry.key]=entry.value.size
                    }
                    // This runs inside the loop, once per action, so only the final call carries
                    // the counts for every action.
                    mView.refreshTimeShift(times,sizes)
                }
            }

            // On failure the map and the scene's actions are left as they were; the error is only
            // logged after the base handling.
            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                LogUtils.e(throwable.toString())
            }

        })
    }


    /**
     * 获取当前高级场景
     */
    fun getData(): AdvanceSceneBean {
        return mAdvanceSceneData
    }

    fun updateCycleSetting(count: Int, time: Int) {
        mAdvanceSceneData.actionLoopCounter=count
        mAdvanceSceneData.actionRoundEndTime=time
    }


    /**
     * Rebuilds the action list at this time from the selection. A bean whose key matches a
     * selected control is kept with its settings, and new beans are made for the other controls.
     * Any earlier action whose control is absent from controlList is dropped, whatever its device
     * type.
     */
    fun onSelectDevResult(time:Int,type:Int,controlList: java.util.ArrayList<IControl>) {
        var tempList= ArrayList<AdvanceActionBean>()
        if (mCtlActionMap.containsKey(time)){
            tempList=mCtlActionMap[time]?: ArrayList()
        }

        val addList= ArrayList<AdvanceActionBean>()
        for (control in controlList) {

            var findExist:AdvanceActionBean?=null
            for (item in tempList) {
                // A null key never matches, so such controls always get a fresh bean.
                if (item.key!=null&&item.key== control.key){
                    findExist=item
                    break
                }
            }

            if (findExist!=null){
                addList.add(findExist)
            }else{
                var add=AdvanceActionBean(control)
                add.time=time
                addList.add(add)
            }
        }

        mCtlActionMap[time] = addList
        mView.updateTimeCount(time,mCtlActionMap[time]?.size?:0)

        refreshList(time,type)
    }

    /**
     * Every device gets a fresh bean, so values set earlier for these devices are not carried
     * over. The whole list at this time is replaced, which also drops non-third-party actions
     * there.
     */
    fun onSelectThirdDevResult(time:Int,controlList: java.util.ArrayList<ThirdDeviceBean>) {
        // the gateway util learns the devices controlled here (and asks their link state), as the life lists do
        GatewayUtil.INSTANCE.refreshDeviceList(controlList)

        val addList= ArrayList<AdvanceActionBean>()
        for (control in controlList) {
            var add=AdvanceActionBean(control)
            add.time=time
            addList.add(add)
        }

        mCtlActionMap[time] = addList
        mView.updateTimeCount(time,mCtlActionMap[time]?.size?:0)

        refreshList(time,AdvancedSceneAtv.SPINNER_TYPE_THIRD_DEV)
    }

    fun delItem(time: Int,delData: AdvanceActionBean) {
        // Removal uses the bean's equality, and an unknown time leaves the map unchanged and
        // reports 0.
        mCtlActionMap[time]?.remove(delData)
        mView.updateTimeCount(time,mCtlActionMap[time]?.size?:0)
    }

    /**
     * Applies a new level to every action, at any time, whose action string and level both equal
     * the item's. For example, with item action "level" at 100, every "level" bean at 100 (the
     * item included) moves to newLightness.
     */
    fun replaceLightness(item: AdvanceActionBean, newLightness: Int) {
        var replaceLightness = item.actionLevel
        var count=0
        for (entry in mCtlActionMap) {
            for (bean in entry.value) {
                if (bean.action.equals(item.action)&&replaceLightness==bean.actionLevel){
                    count++
                    bean.actionLevel=newLightness
                }
            }
        }
        mView.showSuccess("成功替换节点个数："+count)
        refreshDevsStatus()
    }

    fun replaceColor(item: AdvanceActionBean, newColor: Int) {
        // The new colour is stored as hue and saturation only, through setActionColor.
        val hsv = ColorUtil.color2HSV(newColor)
        var count=0
        val hue: Int = NumUtils.shortToInt(hsv[0])
        val sat: Int = NumUtils.shortToInt(hsv[1])

        // The item's old RGB is a second match key, used for beans whose hue and saturation differ
        // from the item's.
        val red = Color.red(item.actionColor)
        val green = Color.green(item.actionColor)
        val blue = Color.blue(item.actionColor)

        var replaceHue = item.actionHue
        var replaceSat = item.actionSat

        for (entry in mCtlActionMap) {
            for (bean in entry.value) {
                // Only "hsl" actions are considered here, whatever the item's own action string
                // is.
                if (bean.action=="hsl"){
                    if (bean.actionHue==replaceHue&&bean.actionSat==replaceSat){
                        count++
                        bean.setActionColor(hue, sat)
                    }else if (Color.red(bean.actionColor)==red&&Color.green(bean.actionColor)==green&&Color.blue(bean.actionColor)==blue){
                        count++
                        bean.setActionColor(hue, sat)
                    }
                }



            }
        }

        mView.showSuccess("成功替换节点个数："+count)
        refreshDevsStatus()
    }

    /**
     * 刷新设备信息
     */
    fun refreshList(time: Int,type:Int) {
        val tempList=ArrayList<AdvanceActionBean>()
        val actions = mCtlActionMap[time]
        // 按类型筛选：0灯光及多路面板，1窗帘，2三合一面板，3第三方，4传感器
        var matched=ArrayList<AdvanceActionBean>()
        actions?.let {
            for (bean in it) {
                var isOk=false
                when(type){
                    AdvancedSceneAtv.SPINNER_TYPE_LIGHT->{
                        if (bean.control?.deviceType==DeviceType.light){
                            isOk=true
                        }else if (bean.control?.deviceType==DeviceType.panel&&bean.control!=null&&bean.control is MGDeviceBean){
                            val productAttr = (bean.control as MGDeviceBean).productAttr
                            if ((productAttr?.unitSize?:0)>1){
                                isOk=true
                            }
                        }
                    }
                    AdvancedSceneAtv.SPINNER_TYPE_CURTAIN->{
                        if (bean.control?.deviceType==DeviceType.curtain){
                            isOk=true
                        }
                    }
                    AdvancedSceneAtv.SPINNER_TYPE_COMFORT->{
                        if (bean.control?.deviceType==DeviceType.triadPanel){
                            isOk=true
                        }
                    }
                    AdvancedSceneAtv.SPINNER_TYPE_THIRD_DEV->{
                        // Third-party actions are matched by the bean's type string, not by a
                        // control's device type.
                        if (bean.type=="third"){
                            isOk=true
                        }
                    }
                    AdvancedSceneAtv.SPINNER_TYPE_SAFETY->{
                        if (bean.control?.deviceType==DeviceType.sensor){
                            isOk=true
                        }
                    }
                }
                if (isOk){
                    matched.add(bean)
                }
            }
        }

        tempList.addAll(matched)
        mView.showControlList(tempList)
    }

    /**
     * 获取已经选择了的设备
     */
    fun getControlList(time:Int):ArrayList<IControl>{
        var list= ArrayList<IControl>()

        val actions = mCtlActionMap[time]
        actions?.let {
            for (bean in it) {
                bean.control?.also {
                    list.add(it)
                }
            }
        }

        return list
    }

    fun delTime(time:Int) {
        // Drops the time together with all of its actions.
        mCtlActionMap.remove(time)
    }

    fun changeTime(oldTime:Int,newTime: Int) {
        val list = mCtlActionMap[oldTime]
        // Any list already at newTime is overwritten, and a missing oldTime leaves an empty list
        // at newTime.
        mCtlActionMap[newTime] =list?: ArrayList()
        mCtlActionMap.remove(oldTime)
    }

    /**
     * Rebuilds the map from an old-to-new time mapping. For example, with {0: 0, 5: 10}, the
     * actions at 5 move to 10. Times not in editTimeShaft are dropped, and if two old times map to
     * one new time, the later entry in iteration order wins.
     */
    fun changeTimeShaft(editTimeShaft: Map<Int, Int>) {
        //oldTime/newTime

        val newMap= mutableMapOf<Int,ArrayList<AdvanceActionBean>>()
        for (entry in editTimeShaft) {
            var newTime = entry.value

            var oldList=mCtlActionMap[entry.key]
            if (oldList==null){
                oldList= ArrayList<AdvanceActionBean>()
            }

            newMap[newTime]=oldList
        }

        mCtlActionMap.clear()
        mCtlActionMap.putAll(newMap)
    }

    /**
     * 保存当前 高级场景
     */
    fun save() {
        val res= ArrayList<AdvanceActionBean>()
        for (entry in mCtlActionMap) {
            for (bean in entry.value) {
                // Stamping each bean with its key makes time changes done only on the map reach
                // the saved actions.
                bean.time=entry.key
            }
            res.addAll(entry.value)
        }
        mAdvanceSceneData.actions=res

        // Only progress and success are handled here, so failures go to MyRequestBack's own
        // handling.
        advanceModel.insertOrUpdateAdvanceScene(mAdvanceSceneData,mView.mContext(),
            object :MyRequestBack<Any>(){
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在保存场景")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    mView.showToast("保存成功！")
                    mView.onSaveSuccess()
                }

            })
    }

    /**
     * Applies on or off to each checked action. Triad panels go through TriadPanelUtil and record
     * "tcMesh"; every other bean records "onOff" and goes through the mesh.
     */
    fun setOnOff(onOff: Boolean) {
        for (bean in mView.getCheckList()) {

            bean.isActionOnOff=onOff

            if (bean.deviceType == DeviceType.triadPanel&&bean.control is MGDeviceBean){
                TriadPanelUtil.INSTANCE.sendOnOff(
                    onOff,
                    (bean.control ?: return).readTriadPanelModel(), bean.control as MGDeviceBean
                )
                bean.action="tcMesh"
            }else {
                bean.action="onOff"
                MeshUtil.getInstance().onOffSet(
                    bean.control!!,
                    onOff,
                    0
                )
            }

            refreshDevsStatus()
        }
    }

    /**
     * The level is sent and stored on every call, but the action string is chosen only when isEnd
     * is true. hasFunction(4) gives "cct", hasFunction(3) gives "level", and anything else gives
     * "onOff".
     */
    fun setLevel(progress: Int,isEnd  :Boolean) {
        val level: Int = DeviceUtil.percent2Level(progress)
        for (bean in mView.getCheckList()) {
            if (bean.control != null){
                if (isEnd){
                    if (bean.hasFunction(4)){
                        bean.action="cct"
                    }else if (bean.hasFunction(3)){
                        bean.action="level"
                    }else{
                        bean.action="onOff"
                    }
                }
                bean.actionLevel=level
                MeshUtil.getInstance().sendLevel(bean.control!!,bean.actionLevel.toInt(),true,0)

                refreshDevsStatus()
            }
        }
    }

    /**
     * The temperature is always sent and stored. The action becomes "cct" only when the bean is on
     * and has function 4; otherwise its action string is kept.
     */
    fun setCCT(progress: Int,isEnd:Boolean) {
        val level: Int = cctProgress2Level(progress)

        for (bean in mView.getCheckList()) {
            if (bean.control != null){
                MeshUtil.getInstance().sendTemperature(bean.control!!,level,0)

                bean.actionCCT=level
                if (bean.isActionOnOff&&bean.hasFunction(4)){
                    bean.action="cct"
                }

                refreshDevsStatus()
            }
        }
    }


    fun setColor(color: Int,lightness: Int) {
        for (bean in mView.getCheckList()) {
            if (bean.control != null){
                // The bean's stored level is sent with the colour, so its brightness comes from
                // the action rather than from this call.
                MeshUtil.getInstance().sendColor(bean.control!!,bean.actionLevel.toInt(),color, 2)
                val hsv = ColorUtil.color2HSV(color)
                bean.setActionColor(
                    NumUtils.shortToInt(hsv[0]),
                    NumUtils.shortToInt(hsv[1])
                )
                bean.action="hsl"
                LogUtils.e("color=$color RGB="+Color.red(color)+", "+Color.green(color)+" ,"+Color.blue(color)+" device="+bean.control?.showName()+"hue="+bean.actionHue+" sat="+bean.actionSat)

                refreshDevsStatus()
            }
        }
    }

    /**
     * Any checked MGDeviceBean gets the mode, with no device type check. Unlike the light setters,
     * this does not call refreshDevsStatus.
     */
    fun setAcModel(acModel: Int) {
        for (bean in mView.getCheckList()) {
            if (bean.control is MGDeviceBean){
                TriadPanelUtil.INSTANCE.sendACMode(
                        acModel, bean.control as MGDeviceBean
                )
                bean.action="tcMesh"
                bean.actionACModel=acModel
            }
        }

    }

    /**
     * The temperature goes with the panel model read from the control and is recorded under
     * "tcMesh". refreshDevsStatus is not called.
     */
    fun setTemp(temp: Int) {
        for (bean in mView.getCheckList()) {
            if (bean.control is MGDeviceBean){

                TriadPanelUtil.INSTANCE.sendTemp(
                    temp,
                    (bean.control ?: break).readTriadPanelModel(),
                    bean.control as MGDeviceBean
                )
                bean.action="tcMesh"
                bean.actionTemp=temp
            }
        }
    }

    /**
     * The same flow as setTemp, but for fan speed, stored in actionSpeed.
     */
    fun setSpeed(speed: Int) {
        for (bean in mView.getCheckList()) {
            if (bean.control is MGDeviceBean){
                TriadPanelUtil.INSTANCE.sendSpeed(
                    speed,
                    (bean.control ?: break).readTriadPanelModel(),
                    bean.control as MGDeviceBean
                )
                bean.action="tcMesh"
                bean.actionSpeed=speed
            }
        }
    }
}
