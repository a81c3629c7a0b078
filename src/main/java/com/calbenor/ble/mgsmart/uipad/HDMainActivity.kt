/*
 * Runs the tablet home screen, where a rotary carousel drives which of three MainItemView tiles is
 * marked selected. Tapping the carousel item that is already selected opens HomeAtv at that index.
 * After layout it shows the user name and tries to reconnect the recorded mesh network. Each time
 * Bluetooth comes on it binds to MeshService, and the bind callback registers mesh callbacks and
 * turns on service logging. On destroy it unbinds, clears account state and leaves the mesh.
 */
package com.calbenor.ble.mgsmart.uipad

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.dalong.library.view.LoopRotarySwitchView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.uipad.atv.HomeAtv
import com.calbenor.ble.mgsmart.uipad.custom.MainItemView
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util

class HDMainActivity : BaseBleActivity<IEmpty, EmptyPresenter>() {

    /**
     * Tiles are kept in the order they are added (scene, light, curtain), and changeSelect
     * compares their list indices with carousel positions.
     */
    private val mItemList = mutableListOf<MainItemView>()
    /**
     * initConnection creates this on the first onBleOn. onDestroy checks isInitialized first,
     * because reading an unset lateinit throws.
     */
    lateinit var mMeshConnection: ServiceConnection
    /**
     * Last position reported by the carousel's selection listener; it starts at 0 and is what a
     * click must match.
     */
    private var mSelIndex = 0

    override fun initPresenter() = EmptyPresenter()

    override fun onBleOn() {
        super.onBleOn()
        // The same connection object is reused across repeated Bluetooth-on events, while
        // bindService is called on every one of them.
        if(!::mMeshConnection.isInitialized){
            initConnection()
        }
        val bindIntent = Intent(this, MeshService::class.java)
        bindService(bindIntent, mMeshConnection, Context.BIND_AUTO_CREATE)
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mItemList.add(findViewById(R.id.itemScene))
        mItemList.add(findViewById(R.id.itemLight))
        mItemList.add(findViewById(R.id.itemCurtain))

        mItemList.forEach {
            ClickUtils.applyPressedViewAlpha(it)
            ClickUtils.applyPressedViewScale(it)
        }

        // 显示用户名
        val nameTv = findViewById<TextView>(R.id.tvName)
        val user = AccountUtils.getInstance().userInfo
        // Shows "--" when no user info is stored.
        nameTv.text = user?.userName ?: "--"
        // 轮播选中与点击监听
        findViewById<LoopRotarySwitchView>(R.id.mLoopRotarySwitchView).setOnItemSelectedListener { pos, _ ->
            mSelIndex = pos
            changeSelect()
        }
        findViewById<LoopRotarySwitchView>(R.id.mLoopRotarySwitchView).setOnItemClickListener{pos,_->
            if(mSelIndex == pos){
                val intent = Intent(this,HomeAtv::class.java)
                intent.putExtra("initIndex", mSelIndex)
                ActivityUtils.startActivity(intent,R.anim.act_alpha_enter, R.anim.act_alpha_out)
            }
        }
        // Runs after the listeners are attached, so carousel events raised during the connection
        // attempt are already handled.
        connectLast()
    }

    override fun setLayoutId() = R.layout.activity_main_hd

    private fun connectLast(){

        // 未建立Mesh连接时，注销所有数据通道
        if(!MeshUtil.getInstance().isConnect ) {
            // With no live mesh connection, this unregisters 18 data channels with ids i + 0x20
            // for i from 0 to 17, that is 0x20 through 0x31.
            for (i in 0..17) {
                MeshService.getInstance().API_unregister_mesh_data_channel((i + 0x20).toByte())
            }
        }
        val connectRecord = MeshUtil.getInstance().connectRecord
        // Nothing happens without a stored connection record. Otherwise the "正在连接..." timeout
        // indicator starts with 15 before MeshUtil is asked to connect.
        connectRecord?.let {
            // 启动超时显示
            startConnectTimeOut("正在连接...", 15L)
            MeshUtil.getInstance().connectMesh(connectRecord)
        }
    }

    private fun changeSelect(){
        // At most one tile ends up selected: the one whose index equals mSelIndex. A carousel
        // position above 2 leaves every tile unselected.
        mItemList.forEachIndexed{index,item ->
            item.isSelected = (index == mSelIndex)
        }
    }

    private fun initConnection(){
        mMeshConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // Mesh callbacks are registered only once the service is bound. MeshService
                // logging is then enabled at file log level 1.
                registerMeshCallBack()
                MeshService.test_logging = true
                MeshService.set_filelog_level(1)
            }
            override fun onServiceDisconnected(arg0: ComponentName) {
            }
        }
    }

    override fun onDestroy() {
        // The teardown runs in this order: unbind the service, clear account state, reset the
        // rejoin flag, exit the mesh, then pause before the superclass destroy.
        if(::mMeshConnection.isInitialized){
            unbindService(mMeshConnection)
        }
        AccountUtils.getInstance().onDestroyUtil()
        BaseApplication.setNeedReJoin(false)
        AppCommUtil.exitMesh()
        Util.sleep(500)
        super.onDestroy()
    }
}
