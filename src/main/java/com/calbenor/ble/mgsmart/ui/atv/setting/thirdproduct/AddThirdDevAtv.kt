/*
 * Edits the fields of a third-party network device, either a new one or one passed in under the
 * "data" extra. Picking a type opens ThirdDeviceListAtv, and the chosen ProductBean is put into
 * mDevice. It also decides whether the device-ID row is shown. Save and config both run
 * verifyField first, which checks the form and copies it into mDevice. Save then hands mDevice to
 * the presenter, and config opens ThirdDevConfigAtv with it. In edit mode the presenter is asked
 * to load, and initThirdDevInfoSuccess then replaces mDevice with the extra and fills the form.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAddThirdDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AddThirdDevPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import java.util.regex.Pattern

class AddThirdDevAtv : BaseBleActivity<IAddThirdDev, AddThirdDevPresenter>(), IAddThirdDev {
    private lateinit var startActivityLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the chosen product and the last checked field values. In edit mode it is replaced as a
     * whole by the object from the intent.
     */
    private var mDevice = ThirdDeviceBean()
    override fun initPresenter(): AddThirdDevPresenter {
        return AddThirdDevPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "添加第三方设备"
        findViewById<EditText>(R.id.edtIp).inputType = InputType.TYPE_CLASS_NUMBER
        // The keyboard is numeric, but the listener also accepts dots so an IPv4 address can be
        // typed.
        findViewById<EditText>(R.id.edtIp).keyListener = DigitsKeyListener.getInstance("0123456789.")
        // The result code is not checked. Any returned intent whose "data" extra is a ProductBean
        // is applied.
        startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            val code = it.resultCode
            val data = it.data
            data?:return@registerForActivityResult
            val result = data.getSerializableExtra("data")
            if (result is ThirdProductBean.ProductBean){
                mDevice.product = result
                findViewById<TextView>(R.id.tvProduct).text = result.devName
                findViewById<EditText>(R.id.edtDeviceName).setText(result.devName)
                // A needId of 0 hides the ID row. Any other value shows it, prefilled with the
                // product's defId.
                if (result.needId == 0){
                    findViewById<LinearLayout>(R.id.llDevId).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.llDevId).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.edtId).text = Editable.Factory.getInstance().newEditable(result.defId)
                }
            }
        }
        // Debouncing makes a quick run of taps on these views act only once.
        ClickUtils.applySingleDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack),findViewById<LinearLayout>(R.id.llType),findViewById<Button>(R.id.btnSave),findViewById<TextView>(R.id.tvConfig))){
            when(it.id){
                R.id.tvBack ->{
                    finish()
                }
                R.id.llType ->{
                    startActivityLauncher.launch(Intent(this,ThirdDeviceListAtv::class.java))
                }
                R.id.btnSave->{
                    if (verifyField()) {
                      mPresenter.save(mDevice)
                    }
                }
                R.id.tvConfig->{
                    if (verifyField()) {
                        Intent(this, ThirdDevConfigAtv::class.java).apply {
                            putExtra("data",mDevice)
                            ActivityUtils.startActivity(this)
                        }
                    }
                }
            }
        }
        // A "data" extra means an existing device is being edited. This also shows the config
        // entry.
        if (intent.hasExtra("data")){
            mPresenter.initThirdDevList()
        findViewById<TextView>(R.id.tvConfig).visibility = View.VISIBLE
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. mDevice is
     * written only when every check passes.
     */
    private fun verifyField(): Boolean {
        val deviceName = findViewById<EditText>(R.id.edtDeviceName).text.toString().trim()
        val ip = findViewById<EditText>(R.id.edtIp).text.toString().trim()
        val portStr = findViewById<EditText>(R.id.edtPort).text.toString().trim()
        val deviceIdText = findViewById<EditText>(R.id.edtId).text.toString().trim()
        if (TextUtils.isEmpty(deviceName)) {
            showToast("请先输入设备名称")
            return false
        }
        if (!checkValidIpAddress(ip)) {
            showToast("请先输入有效的ip地址")
            return false
        }
        // The port must be all digits within 0..65535. A digit string too long for Int, e.g.
        // "99999999999", gives null from toIntOrNull. It then becomes -1 and is rejected.
        if (TextUtils.isEmpty(portStr) || !isNumeric(portStr) || (portStr.toIntOrNull() ?: -1) !in 0..65535){
            showToast("请输入设备的端口号")
            return false
        }
        if (mDevice.product == null) {
            showToast("请选择设备类型！")
            return false
        }
        // With needId 1, an empty ID gets its own message before the hex check.
        if (mDevice.product.needId == 1&&TextUtils.isEmpty(deviceIdText)){
            showToast("请输入设备ID")
            return false
        }
        // Any non-zero needId requires hex text. An empty ID also fails this pattern, so with
        // needId 2 and no ID the hex message is shown.
        if (mDevice.product.needId != 0&&!"^[A-Fa-f0-9]+$".toRegex().matches(deviceIdText)){
            showToast("请输入16进制设备ID")
            return false
        }

        mDevice.deviceName = deviceName
        mDevice.deviceAddress = ip
        mDevice.productId = mDevice.product.id
        mDevice.devicePort = portStr.toInt()
        // The ID is hex text, e.g. "0A" gives 10 and "0010" gives 16. An empty ID (or the hidden
        // field of a product that needs none, when it holds no hex) stores 0.
        mDevice.deviceId = if ("^[A-Fa-f0-9]+$".toRegex().matches(deviceIdText)) ConvertUtils.hexString2Int(deviceIdText) else 0
        return true
    }

    private fun checkValidIpAddress(ip: String): Boolean {
        if (ip.length < 7) {
            return false
        }
        val nums = ip.split(".")
        if (nums.size != 4) {
            return false
        }
        return nums.all { isNumeric(it) && (it.toIntOrNull() ?: -1) in 0..255 }
    }

    /**
     * Null or empty text is false. Otherwise every character must be an ASCII digit 0-9.
     */
    fun isNumeric(str: String?): Boolean {
        str ?: return false
        if (TextUtils.isEmpty(str)) return false
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str)
            .matches()
    }


    override fun onSaveSuccess() {
        showToast("保存成功")
        // RESULT_OK tells the launching screen that the device was saved.
        setResult(RESULT_OK)
        finish()
    }

    override fun initThirdDevInfoSuccess() {
       // Any product picked before this callback is replaced by the one in the extra.
       mDevice = intent.getSerializableExtra("data") as ThirdDeviceBean
        findViewById<TextView>(R.id.tvProduct).text = mDevice.product.devName
        findViewById<EditText>(R.id.edtDeviceName).setText(mDevice.deviceName)
        findViewById<EditText>(R.id.edtIp).setText(mDevice.deviceAddress)
        findViewById<EditText>(R.id.edtPort).setText(mDevice.devicePort.toString())
        findViewById<LinearLayout>(R.id.llDevId).visibility =
            if (mDevice.product.needId == 0)  View.GONE else View.VISIBLE
        if (mDevice.product.needId != 0){
            // The ID is shown as uppercase hex, zero-padded to the length of defId. With defId
            // "0000" and deviceId 10 this gives "000A". A longer value is not cut, since the width
            // is only a minimum.
            val s = "%0${mDevice.product.defId.length}x".format(mDevice.deviceId).toUpperCase()
            findViewById<EditText>(R.id.edtId).setText(s)
        }
        findViewById<GradientTextView>(R.id.tvTitle).text = "编辑第三方设备"
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_add_third_dev
    }
}
