/*
 * Shows the signed-in user's profile, QR code and mesh network list, and routes taps on a network
 * to connect, switch connection mode, rename, delete or manage roles. The presenter loads networks
 * from the server in onResume and on pull-to-refresh and hands them back through setMeshList;
 * Bluetooth scanning fills foundMeshList through onHomeidFound, and the presenter reads it through
 * getFoundMeshMap. meshList is the very list given to the adapter, so every update clears and
 * refills it in place before notifying. The bleSwitch state is saved with MySPUtils on each change
 * and restored in onStart, and editState decides whether row taps connect or edit.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserInfo
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UserInfoPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.MeshAdapter
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.creatmesh.CreateMesh1Activity
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRCodeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.RoleListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.CreateMeshDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MyPermissionUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement
import kotlinx.android.synthetic.main.atv_user_info.*
import java.util.concurrent.ConcurrentHashMap

class UserInfoAtv : BaseBleActivity<IUserInfo, UserInfoPresenter>(), IUserInfo {

    /**
     * 0 is normal mode, where tapping a row connects; 1 is edit mode, where row taps are ignored
     * and name or state taps open the rename dialog. The tvEdit button toggles it.
     */
    var editState=0

    /**
     * Both dialogs are created on first use and then reused, so repeated taps do not stack new
     * dialogs.
     */
    var nameDialog: InputNameDialog?=null
    var meshNameDialog: InputNameDialog?=null

    private var createMeshDialog:CreateMeshDialog?=null

    /**
     * Assigned only in initUserInfo; getUserBean and the nickname dialog read it, so they need
     * initUserInfo to have succeeded first.
     */
    lateinit var user: UserBean

    /**
     * Set up in initLayoutAfter with meshList as its backing data.
     */
    var meshAdapter= MeshAdapter()
    //自己的网络
    private var meshList: MutableList<MeshBean> = ArrayList()

    /**
     * Maps each scanned homeid to its reported name, with an empty string when the name is null.
     * It is cleared when the switch is turned off. Unlike the status callbacks, onHomeidFound
     * writes to it without switching to the UI thread.
     */
    var foundMeshList=ConcurrentHashMap<String,String>()

    private var emptyView: EmptyView? = null

    override fun initPresenter(): UserInfoPresenter {
        return UserInfoPresenter();
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_user_info
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        ClickUtils.applySingleDebouncing(tvBack, object : View.OnClickListener {
            override fun onClick(view: View) {
                back()
            }
        });
        tvTitle.setText("个人中心")
        // The empty view shows a loading hint until setMeshList replaces it with the "none yet,
        // pull to refresh" hint.
        meshAdapter.isUseEmpty = true
        emptyView = EmptyView(this)
            .setHint("正在加载Mesh网络...")
        if (emptyView != null) {
            meshAdapter.setEmptyView(emptyView!!)
        }
        mRecycler.setAdapter(meshAdapter)
        // setNewInstance keeps this list instance as the adapter's data, which is why later code
        // mutates meshList and never reassigns it.
        meshAdapter.setNewInstance(meshList)
        // Turning the switch on saves true first, then asks for permission and sets the switch to
        // the result. Setting isChecked to false on denial fires this listener again, which runs
        // the off branch, saves false and stops scanning.
        bleSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                MySPUtils.saveBleStatus(true)
                requestBlePermission(true){granted->
                    bleSwitch.isChecked=granted
                    if (granted){
                        onBleOn()
                    }
                }
            }else{
                // Turning off forgets scan results and sets every row's signalStatus to 0, so no
                // network still looks in range, then stops the mesh search.
                MySPUtils.saveBleStatus(false)
                foundMeshList.clear()
                for (bean in meshAdapter.data){
                    bean.signalStatus=0
                }
                meshAdapter.notifyDataSetChanged()
                MeshUtil.getInstance().stopSearchMesh()
            }
        }
        // In the HD layout only the avatar gets press feedback; otherwise the QR row gets it too.
        if (APPUtils.isHDVersions){
            ClickUtils.applyPressedViewAlpha(arrayOf(ivHead), floatArrayOf(0.8f,0.8f))
            ClickUtils.applyPressedViewScale(ivHead)
        }else{
            ClickUtils.applyPressedViewAlpha(arrayOf(ivHead,llQr), floatArrayOf(0.8f,0.8f))
            ClickUtils.applyPressedViewScale(*arrayOf(ivHead,llQr))
        }

        ClickUtils.applySingleDebouncing(arrayOf(tvNickname,ivEditNickName,llQr,btnAdd,tvEdit,ivHead,tvSystemSetting),mOnClickListener)

        // A refresh always reloads the list from the server, and rescans nearby meshes only while
        // local Bluetooth is on. The spinner is stopped by the hideProgress override.
        mSwipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                mPresenter.getMeshListForNet()
                if (bleSwitch.isChecked){
                    mPresenter.searchMeshList()
                }

            }

        })
        meshAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // In edit mode a row tap does nothing; the size check drops positions that
                // meshList no longer holds.
                if (editState==1)return
                if (meshList.size>position){
                    val bean=meshList[position]
                    connectMesh(bean)
                }
            }
        })
        meshAdapter.addChildClickViewIds(R.id.ivDelete,R.id.llName,R.id.tvManager,R.id.llState)
        meshAdapter.setOnItemChildClickListener (object :OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (meshList.size<=position)return
                val bean=meshList[position]
                when(view.id){
                    R.id.ivDelete->{
                        // A network that still has devices cannot be deleted. Otherwise a confirm
                        // dialog deletes it by userMeshId, and deleteMeshSuccess then removes the
                        // row by id.
                        if (bean.deviceCount>0){
                            showErr("请先移除Mesh网络下的所有设备！")
                            return
                        }
                        HintDialog(this@UserInfoAtv)
                            .setMessage("您正在删除Mesh网络："+bean.meshName)
                            .setLeftBtnText("取消")
                            .setRightBtnText("删除")
                            .setSureCallback{mPresenter.deleteMesh(bean.userMeshId)}
                            .show()
                    }
                    R.id.llName,R.id.llState->{
                        // Outside edit mode, tapping the name or state area behaves like tapping
                        // the row.
                        if (editState==0){
                            connectMesh(bean)
                            return
                        }
                        if (meshNameDialog==null){
                            meshNameDialog=InputNameDialog(this@UserInfoAtv)
                        }
                        // The callback is replaced on every tap so the reused dialog renames the
                        // row that was tapped last, not the first one.
                        meshNameDialog!!.setCallBackName { name ->
                            mPresenter.updateMeshName(bean,name)
                        }
                        if (!meshNameDialog!!.isShowing){
                            meshNameDialog!!.show()
                        }
                        meshNameDialog!!.setDialogTitle("Mesh网络名字修改")
                            .setHint("请输入昵称")
                            .setContent(bean.meshName)
                    }
                    R.id.tvManager->{
                        val bundle=Bundle()
                        // The role list screen receives the mesh id under the key "meshId".
                        bundle.putString("meshId",bean.id)
                        ActivityUtils.startActivity(bundle,RoleListAtv::class.java)
                    }
                }
            }

        })
        meshAdapter.addChildLongClickViewIds(R.id.llName,R.id.llState)
        // A long press on the name works only for developer accounts: it shows a value derived
        // from the password and encryption flag, then connects through the presenter and skips the
        // checks in connectMesh. A long press on the state works only for the current mesh and
        // offers a re-ping of its devices. Returning true consumes the press.
        meshAdapter.setOnItemChildLongClickListener(object : OnItemChildLongClickListener{
            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                val bean=meshAdapter.data[position]
                when(view.id){
                    R.id.llName->{
                        if (AccountUtils.getInstance().isDeveloper()){
                            val meshId= AppCommUtil.pwd2Mesh(bean.password,bean.isEncrypt)
                            showToast(meshId)
                            MyPermissionUtils.requestBluetoothPermissions { granted ->
                                if (granted)
                                    mPresenter.connectMesh(bean)
                            }
                        }
                    }
                    R.id.llState->{
                        if (MeshUtil.getInstance().meshId==bean.id){
                            HintDialog(this@UserInfoAtv)
                                .setMessage("是否重新Ping网内设备")
                                .setLeftBtnText("取消")
                                .setRightBtnText("确定")
                                .setSureCallback{
                                    MeshUtil.getInstance().onMeshDeviceChange()
                                }
                                .show()
                        }
                    }
                }
                return true
            }

        })
        // Scanning starts right away only when permission is already held; otherwise onStart or
        // the switch starts it later.
        if (hasPermission){
            mPresenter.searchMeshList()
        }
    }

    /**
     * Takes the checks in order: experience accounts connect at once; with Bluetooth off, a
     * network needs an online gateway; with Bluetooth on, a network that has devices and no online
     * gateway must be in range. Example: switch on, deviceCount 3, signalStatus 0, gatewayStatus
     * null, so it shows the out-of-range toast. A network with deviceCount 0 passes this check
     * even when it is not in range.
     */
    fun connectMesh(mesh:MeshBean){
        MyPermissionUtils.requestBluetoothPermissions { granted ->
            if (granted){
                // Binds the mesh service if it is not bound yet, before any connect call.
                if (!BaseApplication.isBindServer()){
                    bindMeshService()
                }
                if (AccountUtils.getInstance().isExperience()){
                    mPresenter.connectMesh(mesh)
                    return@requestBluetoothPermissions
                }
                //没有打开蓝牙
                if (!bleSwitch.isChecked&&(mesh.gatewayStatus==null||!mesh.gatewayStatus.isOnline)){
                    //没有打开蓝牙,并且网关不在线
                    showToast("请先开启“启动本地蓝牙连接”，进行搜索附近系统。")
                    return@requestBluetoothPermissions
                }
                if (bleSwitch.isChecked){
                    if ((mesh.gatewayStatus==null||!mesh.gatewayStatus.isOnline)&&mesh.deviceCount>0&&mesh.signalStatus!=1){//不在范围内
                        if (mesh.gatewayStatus!=null){
                            //不在范围内
                            showToast("请检查网关状态")
                        }else{
                            showToast("当前系统不在连接范围内")
                        }
                        return@requestBluetoothPermissions
                    }
                }

                //当前连接就是这个
                if (MeshUtil.getInstance().meshId==mesh.id){
                    //在范围内 BLe模式有网关
                    if (mesh.signalStatus==1&&mesh.gatewayStatus!=null&&mesh.gatewayStatus.isOnline){
                        // The network is already the current one, in range and with its gateway
                        // online, so both modes are possible. The user is asked to switch to the
                        // other mode instead of reconnecting.
                        val des= if (MeshUtil.connectMode==ConnectMode.NetWord){
                            "当前通过网关远程连接，是否切换成本地蓝牙连接"
                        }else{
                            "当前采用本地蓝牙连接，是否切换成网关远程连接"
                        }
                        HintDialog(this@UserInfoAtv)
                            .setMessage(des)
                            .setLeftBtnText("取消")
                            .setRightBtnText("切换")
                            .setSureCallback{
                                mPresenter.changeConnectType(mesh,if (MeshUtil.connectMode==ConnectMode.NetWord){ConnectMode.BleMesh}else{ConnectMode.NetWord})
                            }
                            .show()
                        return@requestBluetoothPermissions
                    }else if (MeshUtil.connectMode==ConnectMode.NetWord&&mesh.gatewayStatus!=null&&!mesh.gatewayStatus.isOnline&&mesh.signalStatus==1){
                        showToast("正在切换成本地蓝牙连接")
                        mPresenter.changeConnectType(mesh,ConnectMode.BleMesh)
                        return@requestBluetoothPermissions
                    }else if (MeshUtil.connectMode==ConnectMode.BleMesh&&mesh.gatewayStatus!=null&&mesh.gatewayStatus.isOnline&&mesh.signalStatus!=1){
                        showToast("正在切换成网关远程连接")
                        mPresenter.changeConnectType(mesh,ConnectMode.NetWord)
                        return@requestBluetoothPermissions
                    }
                }
                // Reached for a network that is not current, or a current one where no mode change
                // applies.
                mPresenter.connectMesh(mesh)
            }
        }
    }

    /**
     * Shared debounced handler for the header and toolbar views set up in initLayoutAfter.
     */
    private val mOnClickListener= View.OnClickListener { view ->
        when(view.id){
            R.id.tvEdit->{
                // Flips between 0 and 1 and tells the adapter, so rows redraw with or without edit
                // controls.
                editState=if (editState==0)1 else 0
                tvEdit.setText(if (editState==0)"编辑" else "完成")
                HideAnimationUtils(editState==0,btnAdd)
                meshAdapter.setEditState(editState)
                meshAdapter.notifyDataSetChanged()
            }
            R.id.btnAdd->{
                // Creating a network needs local Bluetooth. When it is off, the permission result
                // is written to the switch, which fires the switch listener too, and the create
                // screen opens only if permission was granted.
                if (bleSwitch.isChecked){
                    //创建mesh
                    ActivityUtils.startActivity(CreateMesh1Activity::class.java)
                }else{
                    showToast("请先开启“启动本地蓝牙连接”")
                    requestBlePermission(true){granted->
                        bleSwitch.isChecked=granted
                        MySPUtils.saveBleStatus(granted)
                        if(granted){
                            //允许后执行发现需要设备
                            ActivityUtils.startActivity(CreateMesh1Activity::class.java)
                        }
                    }
                }
            }
            R.id.ivEditNickName,R.id.tvNickname->{
                // Unlike the mesh dialog, this callback is set once, because it does not depend on
                // any row.
                if (nameDialog==null){
                    nameDialog=InputNameDialog(this)
                    nameDialog!!.setCallBackName { name ->
                        mPresenter.updateUserName(name)
                    }
                }
                if (!nameDialog!!.isShowing){
                    nameDialog!!.show()
                }
                nameDialog!!.setDialogTitle("用户昵称修改")
                    .setHint("请输入昵称")
                    .setContent(user.userName)
            }
            R.id.ivHead->{
                val intent=Intent(this,UserHeadAtv::class.java)
                // Opens the avatar screen in its user-head mode.
                intent.putExtra("type",UserHeadAtv.USER_HEAD)
                startActivity(intent)
            }
            R.id.llQr->{
                ActivityUtils.startActivity(QRCodeAtv::class.java)
            }
            R.id.tvSystemSetting->{
                ActivityUtils.startActivity(SystemSettingAtv::class.java)
            }
        }
    }

    /**
     * Restores the saved switch state. If it was saved as on and permission is held, it turns
     * scanning on. Without permission it asks only once: not after an earlier rejection or an
     * earlier prompt from this screen, and it records a denial. If it was saved as off but the
     * switch is checked, the switch stays on only when location permission is held.
     */
    override fun onStart() {
        super.onStart()
        if (MySPUtils.getBleStatus()){
            if (hasPermission){
                bleSwitch.isChecked=true
                onBleOn()
            }else{
                if (MySPUtils.isRejectPermission()||MyPermissionUtils.isUserInfoAsk()){
                    //拒绝过了 手动打开
                }else{
                    //弹窗提醒
                    MyPermissionUtils.setUserInfoAsk(true)
                    requestBlePermission(true){granted->
                        MySPUtils.saveRejectPermission(!granted)
                        bleSwitch.isChecked=granted
                        if (granted)onBleOn()
                    }
                }
            }
        }else{//没有打开
            if (bleSwitch.isChecked){//当前打开
                if (hasLocationPermission()){
                    if (!hasPermission){
                        MySPUtils.saveRejectPermission(false)
                        onBleOn()
                    }
                }else{
                    bleSwitch.isChecked=false
                    //关闭
                }
            }
        }
    }

    /**
     * Runs each time the screen returns, so the list, the name and the avatar reflect changes made
     * on other screens.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getMeshListForNet()
        initUserInfo()
    }

    /**
     * A failed permission request turns the switch off and saves that state, so onStart will not
     * turn it back on.
     */
    override fun onRequestPermissionError() {
        super.onRequestPermissionError()
        bleSwitch.isChecked=false
        MySPUtils.saveBleStatus(false)
    }

    /**
     * Keeps the switch, the saved state and scanning in step whenever Bluetooth becomes usable.
     */
    override fun onBleOn() {
        super.onBleOn()
        bleSwitch.isChecked=true
        MySPUtils.saveBleStatus(true)
        mPresenter.searchMeshList()
    }

    override fun onClickToolbarCallBack(view: View) {
        back()
    }

    /**
     * Missing user info is thrown into the catch block, which shows a dialog that opens the login
     * screen and finishes this one. createQR produces the bitmap that arrives in showQrCode.
     */
    override fun initUserInfo() {
        try {
            user= AccountUtils.getInstance().userInfo?:throw NullPointerException("用户信息为空，请重新登录.")
            tvNickname.setText(user.userName)
            tvAccount.setText("账号:"+AppCommUtil.changPhoneNumber(user.phone))
            GlideUtils.loadImageCornersFromName(this,ivHead,user.headPortrait,R.drawable.icon_def_img_max)
            mPresenter.createQR()
        }catch (e:Exception){
            HintDialog(this)
                .setMessage(e.message?:"")
                .setSureCallback {
                    ActivityUtils.startActivity(LoginAtv::class.java)
                    ActivityUtils.finishActivity(this,true)
                }
                .show()

        }
    }

    override fun getUserBean(): UserBean {
        return user
    }

    override fun getFoundMeshMap(): ConcurrentHashMap<String, String> {
        return foundMeshList
    }

    /**
     * Refills the shared list in place and switches the empty hint from loading to "none yet".
     */
    override fun setMeshList(list: List<MeshBean>) {
        meshList.clear()
        meshList.addAll(list)
        LogUtils.e("setMeshList>>> "+meshList.size)
        meshAdapter.notifyDataSetChanged()
        emptyView?.setHint("暂无Mesh网络，下拉可刷新")
    }

    override fun notifyMeshList() {
        meshAdapter.notifyDataSetChanged()
    }

    override fun getMeshList(): MutableList<MeshBean> {

        return meshList
    }

    override fun createMeshSuccess() {
            showSuccess("系统网络创建成功，请连接后前往‘系统管理’中添加设备！")
            mPresenter.getMeshListForNet()
    }

    /**
     * Removes the row at once for quick feedback, then reloads from the server to pick up any
     * other changes.
     */
    override fun deleteMeshSuccess(id: String) {
        showToast("删除成功")
        meshList.firstOrNull { mesh -> mesh.id == id }?.let { meshList.remove(it);meshAdapter.notifyDataSetChanged() }
        mPresenter.getMeshListForNet()
    }

    override fun updateMesh(mesh: MeshBean) {
        // indexOf gives -1 when the bean is not in the adapter data, and then nothing is redrawn.
        val index = meshAdapter.data.indexOf(mesh)
        if (index != -1)meshAdapter.notifyItemChanged(index)
    }

    override fun showQrCode(bitmap: Bitmap) {
        ivQr.setImageBitmap(bitmap)
    }

    /**
     * Posted to the UI thread because it touches dialogs. Most codes are only logged. Code 6 shows
     * a progress dialog and hides it at once if already connected. Code 8 starts group-name
     * updates once the device count equals the listed devices. Code 9 reports a wrong password and
     * leaves the mesh.
     */
    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        runOnUiThread {
            when (status) {
                0 -> LogUtils.e("==>> mesh扫描中")
                1 -> LogUtils.e("==>> mesh连接中")
                2 -> LogUtils.e("==>> mesh 重新连接中")
                3 -> LogUtils.e("==>> mesh 连接完成")
                4 -> LogUtils.e("==>> mesh 连接好了")
                5 -> LogUtils.e("==>> mesh 连接断开")
                6 -> {
                    showProgress("加入成功，正在初始化设备...")
                    if (MeshService.getInstance().API_get_connection_status()){
                        hideProgress()
                    }
                }
                7 -> LogUtils.e("==>> mesh mesh发生改变")
                8 -> {
                    LogUtils.e("==>> mesh mesh里的设备发生改变")
                    if (MeshService.getInstance().API_get_dev_num()==MeshService.getInstance().API_get_list().size) {
                        LogUtils.e("==>> 设备加载完成")
                        // 开始刷新group_name
                        GroupNameManagement.getInstance().startGroupNameUpdate()
                    }
                }
                9 -> {
                    LogUtils.e("==>> mesh 密码错误")
                    hideProgress()
                    showErr("密码错误，请重新输入")
                    MeshService.getInstance().API_exit_mesh()
                }
                10 -> LogUtils.e("mesh里的设备发生改变 Already Connected")
                11 -> LogUtils.e("==>> 当前设备是外围设备 mesh Peripheral")
                12 -> LogUtils.e("==>> mesh连接失败")
                13 -> LogUtils.e("==>> mesh开始连接")
                else -> {}
            }
        }
    }

    /**
     * Re-sorts through the presenter after a connect and writes the result back into the shared
     * list in place.
     */
    override fun onConnectComplete() {
        super.onConnectComplete()
        runOnUiThread {
            val list=mPresenter.sortList(meshList)
            meshList.clear()
            meshList.addAll(list)
            meshAdapter.notifyDataSetChanged()
        }
    }

    override fun onHomeidFound(homeid: String?, name: String?, centralAddr: String?) {
        super.onHomeidFound(homeid, name, centralAddr)
        // Only the first report of each homeid is kept, and only while local Bluetooth is on, so
        // reports that arrive after switching off are dropped.
        if (bleSwitch.isChecked&&homeid!=null&&!foundMeshList.containsKey(homeid)){
            foundMeshList.put(homeid,name?:"")
        }
    }

    /**
     * Goes back to the main screen for the layout in use: it finishes if that screen is already in
     * the stack, otherwise it starts it with SINGLE_TOP.
     */
    private fun back(){
        if (AppCommUtil.isHDVersions){
            if (ActivityUtils.isActivityExistsInStack(HDMainActivity::class.java)){
                finish()
            }else{
                val intent=Intent(this,HDMainActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }else{
            if (ActivityUtils.isActivityExistsInStack(HomeAtv::class.java)){
                finish()
            }else{
                val intent=Intent(this,HomeAtv::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key always goes through back() instead of the default finish.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBluetoothAdapterChanged(status: Int) {
        super.onBluetoothAdapterChanged(status)
        // The adapter turning off unchecks the switch, which fires its listener to save false and
        // stop searching.
        if (BluetoothAdapter.STATE_OFF==status){
            bleSwitch.isChecked=false
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        // Every hideProgress from the presenter also ends a pull-to-refresh spinner.
        mSwipe.isRefreshing=false
    }

    override fun onDestroy() {
        // Stops the mesh search before the base class tears down.
        MeshUtil.getInstance().stopSearchMesh()
        super.onDestroy()
    }
}
