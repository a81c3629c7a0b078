/*
 * Collects a gateway's network settings (wired or Wi-Fi connection, automatic or static IP) into a
 * GatewayConfigBean. setGatewayConfig adopts the caller's bean and sets both mode switches to
 * match it. addConfirmEvent installs a save handler that checks only the fields the current modes
 * need, copies them into that same bean and passes it to the listener. Each mode switch stores its
 * mode in the bean and shows or hides the matching rows, which keeps the bean and the screen in
 * step.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.utils.AppCommUtil

/**
 * 设置网关Wi-Fi
 *
 */
class WifiSetDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    /**
     * Whether the password is shown as plain text; it starts false, so the field begins masked and
     * the eye icon unselected.
     */
    private var mIsPwdShow: Boolean = false
    /**
     * setGatewayConfig replaces this with the caller's own object, so edits made on confirm change
     * that object.
     */
    private var mGatewayConfig: GatewayConfigBean = GatewayConfigBean()

    override fun initLayout(): Int {
        return R.layout.dialog_wifi_set
    }

    @SuppressLint("SetTextI18n")
    override fun initAfter() {
        val imgEye = findViewById<ImageView>(R.id.imgEye)
        imgEye.isSelected = mIsPwdShow

        ClickUtils.applyGlobalDebouncing(findViewById<View>(R.id.btnCancel), View.OnClickListener { dismiss() })
        // Each tap flips the flag: false masks the text, true shows it, and the icon's selected
        // state follows.
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.imgEye), View.OnClickListener {
            mIsPwdShow=!mIsPwdShow
            findViewById<ImageView>(R.id.imgEye).isSelected=mIsPwdShow
            if (!mIsPwdShow){
                findViewById<EditText>(R.id.edtPwd).transformationMethod = PasswordTransformationMethod.getInstance()
            }else{
                findViewById<EditText>(R.id.edtPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        })
        // tvName is filled only when a current SSID is found; confirm reads it back as the router
        // name.
        val name = AppCommUtil.getConnectWifiSsid(context)
        if (null!=name) findViewById<TextView>(R.id.tvName).text = name

        findViewById<TextView>(R.id.btnCableMode).setOnClickListener {
            changeConnectMode(0)
        }
        findViewById<TextView>(R.id.btnWifiMode).setOnClickListener {
            changeConnectMode(1)
        }
        findViewById<TextView>(R.id.btnAutoMode).setOnClickListener {
            changeIpMode(0)
        }
        findViewById<TextView>(R.id.btnStaticMode).setOnClickListener {
            changeIpMode(1)
        }
        // Prefills the field with the phone's own IPv4 address, and setGatewayConfig leaves it
        // unchanged.
        val ipAddress = NetworkUtils.getIPAddress(true)
        findViewById<EditText>(R.id.edtIpAddress).setText(ipAddress)

    }

    /**
     * 切换连接模式
     * @param mode 0有线/1无线
     */
    private fun changeConnectMode(mode:Int){
        // Mode 0 hides the Wi-Fi name and password rows and any other value shows them, while a
        // value other than 0 or 1 selects neither button.
        mGatewayConfig.mode =mode
        findViewById<TextView>(R.id.btnCableMode).isSelected= mode==0
        findViewById<TextView>(R.id.btnWifiMode).isSelected= mode==1
        findViewById<LinearLayout>(R.id.llWifiName).visibility = if (mode == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llWifiPWD).visibility = if (mode == 0) View.GONE else View.VISIBLE
    }

    /**
     * 切换ip地址分配模式
     * @param mode 0自动/1静态
     */
    private fun changeIpMode(mode:Int){
        // With 0, the IP, router and subnet rows are hidden; for example, ipModel 1 shows all
        // three and selects the static button.
        mGatewayConfig.ipModel =mode
        findViewById<TextView>(R.id.btnAutoMode).isSelected= mode==0
        findViewById<TextView>(R.id.btnStaticMode).isSelected= mode==1
        findViewById<LinearLayout>(R.id.llIpAddress).visibility = if (mode == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llRouter).visibility = if (mode == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llSubNetMask).visibility = if (mode == 0) View.GONE else View.VISIBLE
    }

    fun showDialog(): WifiSetDialog {
        super.show()
        return this
    }


    fun setGatewayConfig(config: GatewayConfigBean): WifiSetDialog {
        mGatewayConfig = config
        // Reads its views directly, so the dialog's views must already exist when this is called.
        changeIpMode(config.ipModel)
        changeConnectMode(config.mode)
        findViewById<EditText>(R.id.edtRouter).setText(config.routerAddress?:"")
        findViewById<EditText>(R.id.edtSubnetMark).setText(config.subnetMask?:"255.255.255.0")
        return this
    }

    fun addConfirmEvent(listener: (GatewayConfigBean) -> Unit): WifiSetDialog {
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnSure), View.OnClickListener {
            // Checks stop at the first empty field with a toast and keep the dialog open; fields
            // accepted before that point are already written into the bean.
            if (mGatewayConfig.mode==1){
                val ssid = findViewById<TextView>(R.id.tvName).text.toString()
                if (TextUtils.isEmpty(ssid)){
                    ToastUtils.showShort("请先选择网络")
                    return@OnClickListener
                }
                val pwd = findViewById<EditText>(R.id.edtPwd).text.toString()
                if (TextUtils.isEmpty(pwd)){
                    ToastUtils.showShort("请输入密码")
                    return@OnClickListener
                }
                mGatewayConfig.routerName = ssid
                mGatewayConfig.routerPwd = pwd
            }
            // The static fields are only checked for being non-empty, not for address format.
            if (mGatewayConfig.ipModel==1){
                val ipAddress = findViewById<EditText>(R.id.edtIpAddress).text.toString()
                if (TextUtils.isEmpty(ipAddress)){
                    ToastUtils.showShort("请输入正确的ip地址")
                    return@OnClickListener
                }
                mGatewayConfig.ipAddress = ipAddress

                val router = findViewById<EditText>(R.id.edtRouter).text.toString()
                if (TextUtils.isEmpty(router)){
                    ToastUtils.showShort("请输入正确的路由器地址")
                    return@OnClickListener
                }
                mGatewayConfig.routerAddress = router

                val subnet = findViewById<EditText>(R.id.edtSubnetMark).text.toString()
                if (TextUtils.isEmpty(subnet)){
                    ToastUtils.showShort("请输入正确的子网掩码")
                    return@OnClickListener
                }
                mGatewayConfig.subnetMask = subnet
            }
            // The listener receives the bean given to setGatewayConfig, or the default one if that
            // was never called.
            listener.invoke(mGatewayConfig)
            KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
            dismiss()
        })

        return this
    }
}
