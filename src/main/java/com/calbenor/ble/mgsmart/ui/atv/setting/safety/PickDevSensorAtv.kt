/*
 * Lets the user pick what a sensor passed in the intent should trigger, showing floors and rooms
 * on the left and the selected room's entries on the right. The presenter loads data and hands it
 * back through setDataList and setAdvancedList, and the left list's selected room drives
 * refreshRightList. Clicking a checkbox on the right posts the chosen scene, advanced scene,
 * group, room or device on RxBus under its own BusBean id and then closes the screen. Only selType
 * decides which kind of entry the right list is built from, and the spinner sets it.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPickDevSensor
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PickDevSensorPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevRightAdapter
import com.calbenor.ble.mgsmart.ui.pop.PopSpinner
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_pick_dev_sensor.*

class PickDevSensorAtv : BaseBleActivity<IPickDevSensor,PickDevSensorPresenter>(),IPickDevSensor {
    override fun initPresenter(): PickDevSensorPresenter {
        return PickDevSensorPresenter()
    }
    // Left tree of floors and rooms. Its selectRoom is the state that refreshRightList reads.
    private val leftAdapter = PanelSelDevLeftAdapter()
    private val rightAdapter = PanelSelDevRightAdapter()
    // Backing list for the left adapter, replaced wholesale in setDataList.
    private val dataList = ArrayList<BaseNode>()
    // Backing list for the right adapter. It is cleared and refilled on each refreshRightList, so
    // any view that reads it sees the current room only.
    private val rightList=ArrayList<BaseNode>()
    // Read from the "device" extra in initLayoutAfter. The cast throws if the extra is absent or
    // of another type.
    private lateinit var sensorDev:MGDeviceBean
    // Built on the first showSpinner call and reused afterwards.
    private var popSpinner: PopSpinner?=null
    // Only the device checkbox branches set this. removeSelected uses it to uncheck that item
    // before a new pick.
    private var selItem:BaseNode?=null
    // Selects the branch in refreshRightList. It starts as "scene", and the spinner callback sets
    // it back to "scene".
    private var selType = "scene"


    // Adapters are attached before getDataList so that the presenter's setDataList callback has
    // adapters to fill. The "needAdvanced" extra defaults to false, which hides the advanced-scene
    // header.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text="选择触发对象"
        
        sensorDev= intent.getSerializableExtra("device") as MGDeviceBean
        tvName.text = sensorDev.deviceName
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(btType,tvMenu,tvName,tvBack)){
            when(it.id){
                com.calbenor.ble.mghome.R.id.btType ->{
                    showSpinner()
                }
                com.calbenor.ble.mghome.R.id.tvMenu -> {
                    finish()
                }
                com.calbenor.ble.mghome.R.id.tvBack -> {
                   finish()
                }
            }
        }
        initRecyclerView()
        mPresenter.getDataList()
        // The advanced header swaps the right list for the presenter's advanced scenes and clears
        // the room highlight on the left.
        tvAdvanced.setOnClickListener {
            llHead.isSelected = true
            mPresenter.getAdvancedList()
            leftAdapter.selectRoom = null
            leftAdapter.notifyDataSetChanged()
        }
        if(intent.getBooleanExtra("needAdvanced",false)){
            llHead.visibility = View.VISIBLE
        }else{
            llHead.visibility = View.GONE
        }
    }


    private fun initRecyclerView(){
        mSwipe.isEnabled = false
        mRecyclerLeft.adapter = leftAdapter
        leftAdapter.setNewInstance(dataList)
        // A room click selects that room and rebuilds the right list. Any other node, such as a
        // floor, only expands or collapses. Both cases deselect the advanced header.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            val item = leftAdapter.data[position]
            if(item is RoomBean){
                leftAdapter.selectRoom = item
                leftAdapter.notifyDataSetChanged()
                refreshRightList()
            }else{
                leftAdapter.expandOrCollapse(position)
            }
            llHead.isSelected = false
        }
        mRecyclerRight.adapter = rightAdapter
        rightAdapter.setNewInstance(rightList)
        // Only these child views fire the listener below.
        rightAdapter.addChildClickViewIds(R.id.mGroupCheckbox,com.calbenor.ble.mghome.R.id.mTCheckBox, R.id.mSceneCheckBox,R.id.ivSceneSwitch,R.id.mLoopCheckBox,R.id.ivLoopSwitch,R.id.mAdvancedCheckBox)
        rightAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = rightAdapter.data[position]
            when(view.id){
                // Rooms and groups are checked and posted straight away, without setting selItem.
                R.id.mGroupCheckbox ->{
                    removeSelected()
                    if(item is GroupBean){
                        item.check = true
                        onChoiceShowDlg(item)
                    }else if(item is RoomBean ){
                        item.check = true
                        onChoiceShowDlg(item)
                    }
                }
                // A device is rejected with a toast when it is offline or fails hasFunction(11).
                // In either case nothing is posted and the screen stays open.
                com.calbenor.ble.mghome.R.id.mTCheckBox ->{
                    removeSelected()
                    if(item !is MGDeviceBean) return@setOnItemChildClickListener
                    if(item.isOffline){
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    if(!item.hasFunction(11)){
                        showToast("当前设备暂不支持被感应器触发！")
                        return@setOnItemChildClickListener
                    }
                    item.check = true
                    selItem =  item
                    rightAdapter.notifyDataSetChanged()
                    onChoiceShowDlg(item)
                }
                // These are the same checks as the device checkbox, but without clearing a
                // previous selection first.
                R.id.mLoopCheckBox ->{
                    if(item !is MGDeviceBean) return@setOnItemChildClickListener
                    if(item.isOffline){
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    if(!item.hasFunction(11)){
                        showToast("当前设备暂不支持被感应器触发！")
                        return@setOnItemChildClickListener
                    }
                    item.check = true
                    selItem =  item
                    rightAdapter.notifyDataSetChanged()
                    onChoiceShowDlg(item)
                }
                R.id.mAdvancedCheckBox -> {
                    val tmp = rightAdapter.data[position] as AdvanceSceneBean
                    RxBus.get().post(BusBean(R.id.sensor_pick_advanced).setObj(tmp))
                    finish()
                }
                // This toggles the loop directly through MeshUtil instead of posting a choice, so
                // the screen stays open. A loop whose deviceBean is null is reported as offline.
                R.id.ivLoopSwitch -> {
                    if(item is LoopBean){
                        if(item.deviceBean == null){
                            showToast("设备已离线")
                        }else{
                            AppCommUtil.vibrate()
                            MeshUtil.getInstance().switchOnOff(item,2)
                        }
                    }
                }
                // The cast assumes that rows carrying this checkbox are SceneBean items. Any other
                // type throws ClassCastException.
                R.id.mSceneCheckBox -> {
                    var tmp = rightAdapter.data[position] as SceneBean
                    RxBus.get().post(BusBean(R.id.sensor_pick_scene).setObj(tmp))
                    finish()
                }
            }
        }

    }

    // Every device, group and room choice ends here: it is posted under sensor_pick_dev and the
    // activity finishes.
    private fun onChoiceShowDlg(item:IControl){
        RxBus.get().post(BusBean(R.id.sensor_pick_dev).setObj(item))
        finish()
    }

    /**
     * 刷新右侧列表
     */
    private fun refreshRightList(){
        // This does nothing while no room is selected, for example after the advanced header
        // cleared selectRoom.
        leftAdapter.selectRoom?.let { selectRoom->
            rightList.clear()
            val tmp = when(selType){
                "scene" ->{
                    selectRoom.sceneList?: ArrayList()
                }
                "group" -> {
                    selectRoom.groupList ?: ArrayList()
                }
                "device" -> {
                    // Each loop gets its device linked. A non-panel device with more than one loop
                    // shows its loops as children. Group members are then merged in, deduplicated
                    // by getKey, and unit-mode loops are added as their own rows.
                    val tmp = ArrayList<BaseNode>()
                    for(item in selectRoom.deviceList){
                        for(loop in item.loopList){
                            loop.device = item
                        }
                        if(item.productAttr.deviceType != DeviceType.panel && item.loopList.size>1){
                            item.childNote = item.loopList
                        }
                    }
                    tmp.addAll(selectRoom.deviceList)
                    for(item in selectRoom.groupList){
                        for(device in item.deviceList){
                            for(loop in device.loopList){
                                loop.device = device
                                if(device.isUnitMode()){
                                    // Every row is cast to MGDeviceBean here, so tmp must hold
                                    // only devices and loops. A device that is both in the room
                                    // and in a group yields the same "D_address_loopIndex2Service"
                                    // key, so it appears once.
                                    if(tmp.none { getKey(it as MGDeviceBean) == getKey(loop) }) tmp.add(loop)
                                }
                            }
                            if(device.productAttr.deviceType != DeviceType.panel){
                                if(tmp.none { getKey(it as MGDeviceBean) == getKey(device) }) tmp.add(device)
                                if(device.loopList.size > 1){
                                    device.childNote =  device.loopList
                                }
                            }
                        }
                    }
                    (tmp as MutableList<MGDeviceBean>).sortWith(BoundDeviceComparator)
                    tmp
                }
                else -> {
                    // For any other selType, three clones of the room are shown, restricted to the
                    // unable, light and curtain control types in that order.
                    val tmp = ArrayList<BaseNode>()
                    val otherRoom = selectRoom.clone()
                    otherRoom.setControlDeviceType(DeviceType.unable)
                    val lightRoom = selectRoom.clone()
                    lightRoom.setControlDeviceType(DeviceType.light)
                    val curtainRoom = selectRoom.clone()
                    curtainRoom.setControlDeviceType(DeviceType.curtain)
                    tmp.add(otherRoom)
                    tmp.add(lightRoom)
                    tmp.add(curtainRoom)
                    tmp
                }
            }
            rightList.addAll(tmp)
            rightAdapter.notifyDataSetChanged()
            // This reattaches rightList, which undoes the separate list set by setAdvancedList.
            rightAdapter.setNewInstance(rightList)
        }
    }

    // Only the four listed types have their check flag reset. selItem is nulled whenever it was
    // set.
    private fun removeSelected(){
        selItem?.let {
            when(it){
                is RoomBean -> {
                    it.check = false
                }
                is GroupBean -> {
                    it.check = false
                }
                is MGDeviceBean -> {
                    it.check = false
                }
                is SceneBean -> {
                    it.check = false
                }
            }
            selItem = null
        }
    }

    // The spinner has a single entry, so position is always 0 and the callback always sets "scene"
    // and shows "场景" on the button.
    private fun showSpinner() {
        if (popSpinner == null) {
            popSpinner = PopSpinner(this)
            val list = ArrayList<String>()
            list.add("场景")
            popSpinner?.setData(list)
            popSpinner?.setCallback { position ->
                selType = "scene"
                refreshRightList()
               btType.text = list[position]
            }
        }
        popSpinner?.showAsDropDown(btType)
    }

    // After the base class handles the on/off report, the presenter is asked to refresh device
    // status.
    override fun onOnoffStatus(srcType: Byte,addr: ByteArray?, unitIndex: Byte, onoff: Byte,groupList:List<Int>?) {
        super.onOnoffStatus(srcType,addr, unitIndex, onoff,groupList)
        mPresenter.refreshDevsStatus()
    }

    // This expands the first floor that has rooms and selects its first room. If no floor has
    // rooms, the previous selectRoom stays and the right list is rebuilt from it.
    override fun setDataList(list: List<FloorBean>) {
        dataList.clear()
        dataList.addAll(list)
        //默认打开第一个楼层
        list.firstOrNull {
            it.roomList.isNotEmpty()
        }?.let {
            it.isExpanded = true
            rightList.clear()
            if(it.roomList.size>0){
                leftAdapter.selectRoom = it.roomList[0]
            }
        }
        leftAdapter.setNewInstance(dataList)
        refreshRightList()
    }

    // A fresh list is used, so rightList keeps the room entries until the next refreshRightList.
    override fun setAdvancedList(list: List<AdvanceSceneBean>) {
        val tmp = ArrayList<BaseNode>()
        tmp.addAll(list)
        rightAdapter.setNewInstance(tmp)
    }

    override fun onRefreshStatusNotify() {
        super.onRefreshStatusNotify()
        rightAdapter.notifyDataSetChanged()
    }

    // The key is "G_<id>" for a group and "D_<address>_<loopIndex2Service>" for a device or loop.
    // For example, a group with id 5 gives "G_5". Any other node gives an empty key.
    private fun getKey(item: BaseNode) : String{
        return when(item){
            is GroupBean -> {
                "G_${item.id}"
            }
            is MGDeviceBean -> {
                "D_${item.address}_${item.loopIndex2Service}"
            }
            else -> ""
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_pick_dev_sensor
    }
}
