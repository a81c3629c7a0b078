/*
 * Opens a test screen for one third-party device that lists sample commands of two kinds in a
 * multi-type list. The companion launcher puts the device in the intent, and initLayoutAfter reads
 * it back, initialises the send utility with this activity as its connection listener and fills
 * the list. onDestroy releases that device's connection.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.BaseThirdCommandBean
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.NormalCommandBean
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.ParamsCommandBean
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.utils.send.MGSendUtils

class ThirdDevConfigAtv2 : BaseActivity<IEmpty, EmptyPresenter>(), IEmpty,
    MGNettyConnectListener {
    companion object {
        /**
         * The key "thirdDev" must match the one initLayoutAfter reads.
         */
        fun openThirdDevConfigAtv2(context: Context, dev: ThirdDeviceBean) {
            val intent = Intent(context, ThirdDevConfigAtv2::class.java)
            intent.putExtra("thirdDev", dev)
            context.startActivity(intent)
        }
    }

    override fun initPresenter(): EmptyPresenter  = EmptyPresenter()

    lateinit var thirdDev: ThirdDeviceBean

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val bean = intent.getSerializableExtra("thirdDev")
        // A missing extra leaves thirdDev unset and the list empty, and only a toast tells the
        // user.
        if (bean != null) {
            thirdDev = bean as ThirdDeviceBean
            // Passing this activity registers it as the receiver of connect, disconnect, error,
            // read and write callbacks.
            MGSendUtils.instance.initUtils(application, this)
            initRecycler()
        } else {
            ToastUtils.showShort("数据异常，请退出重试")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard is needed because thirdDev stays uninitialised when the extra was missing, and
        // reading it would then throw.
        if (this::thirdDev.isInitialized) {
            MGSendUtils.instance.disposableUtils(thirdDev.getDeviceAddress(), thirdDev.getDevicePort())
        }
    }

    private val mAdapter by lazy { ThirdCommandAdapter() }

    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.mRecycler).adapter = mAdapter
        createTestData()
    }

    /**
     * Builds one plain command and two parameterised ones. Each parameterised bean's createCommand
     * ignores its argument and returns a fixed pair; for example, the second entry gives 0xA3
     * 0xA3.
     */
    private fun createTestData() {
        val mData = mutableListOf<BaseThirdCommandBean>()
        //普通指令
        val bean = NormalCommandBean("第1条指令", byteArrayOf(1, 2))
        mData.add(bean)
        //带入参指令
        val bean2 = object : ParamsCommandBean("第A条指令", byteArrayOf(1, 2)) {
            override fun createCommand(param: ByteArray): ByteArray {
                return byteArrayOf(
                    0xa3.toByte()
                    , 0xa3.toByte()
                )
            }
        }
        mData.add(bean2)
        //带入参指令
        val bean3 = object : ParamsCommandBean("第B条指令", byteArrayOf(1, 2)) {
            override fun createCommand(param: ByteArray): ByteArray {
                return byteArrayOf(
                    0xb3.toByte()
                    , 0xb5.toByte()
                )
            }
        }
        mData.add(bean3)
        // setList replaces whatever the adapter held, and getItemType then routes each bean to its
        // holder by type.
        mAdapter.setList(mData)
    }

    override fun setLayoutId(): Int =R.layout.activity_third_dev_config2

    override fun connectBack(ip: String, port: Int) {

    }

    override fun disconnectBack(ip: String, port: Int) {

    }

    override fun errorBack(ip: String, port: Int, error: Throwable) {

    }

    override fun readBack(ip: String, port: Int, result: ByteArray?) {

    }

    override fun writeBack(ip: String, port: Int, isSend: Boolean, data: ByteArray) {

    }
}
