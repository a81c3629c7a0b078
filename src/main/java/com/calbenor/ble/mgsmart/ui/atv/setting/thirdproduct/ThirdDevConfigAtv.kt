/*
 * Shows one third-party device's address and port, lets the user connect and send raw hex commands
 * through the gateway, and reflects connection state and received data on screen. initLayoutAfter
 * reads the device, wires the buttons and the command list, and paints the current state. It then
 * registers as a gateway listener, after which the gateway drives onTcpStatusChange and
 * onDevStatusChange. onDestroy releases the device's connection and unregisters, so the gateway
 * stops calling into a finished screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.TcpCommonAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.tcp.DefCommonUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.calbenor.ble.mgsmart.utils.tcp.IThirdDevStatusListener
import com.brivirix.device.mg.serialport.utils.hexToBytes
import com.brivirix.device.mg.serialport.utils.send.MGSendUtils
import com.brivirix.device.mg.serialport.utils.toHexString

class ThirdDevConfigAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty,
    IThirdDevStatusListener {
    private lateinit var mDevice: ThirdDeviceBean

    private val mAdapter by lazy { TcpCommonAdapter() }
    override fun initPresenter()=EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The device arrives as a Serializable extra under "data". If it is absent or of another
        // type, this cast throws and the screen cannot open.
        mDevice = intent.getSerializableExtra("data") as ThirdDeviceBean
        findViewById<GradientTextView>(R.id.tvTitle).text = mDevice.deviceName
        findViewById<EditText>(R.id.edtIpAddress).setText(mDevice.deviceAddress)
        findViewById<EditText>(R.id.edtPort).setText(mDevice.devicePort.toString())
        // One debounced handler serves all three views, so rapid repeated taps do not fire
        // duplicate connects or sends.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<Button>(R.id.btnConnect),
                findViewById<Button>(R.id.btnSend)
            )
        ) {
            when (it.id) {
                com.calbenor.ble.mghome.R.id.tvBack -> {
                    this@ThirdDevConfigAtv.finish()
                }
                com.calbenor.ble.mghome.R.id.btnConnect -> {
                    GatewayUtil.INSTANCE.refreshThirdDeviceStatus()
                }
                com.calbenor.ble.mghome.R.id.btnSend -> {
                    val content =
                        findViewById<EditText>(R.id.edtSend).text.toString()
                    // An empty field is ignored, so nothing reaches hexToBytes or the gateway.
                    if (TextUtils.isEmpty(content)) {
                        return@applyGlobalDebouncing
                    }
                    // The typed text is converted by hexToBytes, and the resulting bytes go to
                    // this device.
                    GatewayUtil.INSTANCE.sendControlBoth(mDevice, hexToBytes(content))
                }
                else -> {
                }
            }
        }

        // Painting the state once before registering covers the time before the gateway's first
        // callback.
        onTcpStatusChange()
        GatewayUtil.INSTANCE.addListener(this)

        findViewById<RecyclerView>(R.id.rvCommand).adapter = mAdapter
        mAdapter.setNewInstance(DefCommonUtil.getCommonList(mDevice))
        mAdapter.notifyDataSetChanged()
        // Tapping a preset sends its stored bytes and writes their hex form into the send field,
        // so the same command can be edited and sent again with the Send button.
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.data[position]
            val bytes = item.bytes
            GatewayUtil.INSTANCE.sendControlBoth(mDevice, bytes)

            findViewById<EditText>(R.id.edtSend).setText(
                bytes.toHexString()
            )
        }
    }

    /**
     * Green means the gateway reports this device as connected, and red covers anything else. It
     * runs again on every status callback.
     */
    override fun onTcpStatusChange() {
        findViewById<CardView>(R.id.cvState)
            .setCardBackgroundColor(
                if (GatewayUtil.INSTANCE.isConnect(mDevice)) Color.GREEN
                else Color.RED
            )
    }

    override fun onDevStatusChange(device: ThirdDeviceBean) {
        // Callbacks arrive for every device the gateway tracks, so only one matching this screen's
        // device id updates the message. With no received data yet, the text becomes empty.
        if (device.id == mDevice.id) {
            findViewById<TextView>(R.id.tvMsg).text =
                GatewayUtil.INSTANCE.getDeviceStatus(device).lastReceiveData?.toByteArray()
                    ?.toHexString().orEmpty()
        }
    }

    /**
     * The connection for this address and port is released before unregistering and before the
     * base class tears down.
     */
    override fun onDestroy() {
        MGSendUtils.instance.disposableUtils(mDevice.deviceAddress, mDevice.devicePort)
        GatewayUtil.INSTANCE.removeListener(this)
        super.onDestroy()
    }

    override fun setLayoutId(): Int =R.layout.activity_third_dev_config


}
