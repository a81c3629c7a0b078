/*
 * Shows one panel button's configuration as a name line and a function line. setData first takes
 * the name from btnName. It then builds the function text from btnType. Depending on the branch,
 * it also uses funType, para, deviceType and targetName. needBrCTxt picks a newline or a colon
 * between the prefix and the detail. It is read only inside setData, so setNeedBrCTxt has to be
 * called before setData to have any effect. clearInfo resets both lines without touching mData.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean

class PanelSwitchView : BaseRelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var mData: PanelSwitchConfigBean
    private var needBrCTxt: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.layout_panel_switch
    }

    override fun initAfter() {
        // The error image is hidden here and never shown again by this class.
        findViewById<ImageView>(R.id.ivError).visibility = View.GONE
    }

    fun setData(data: PanelSwitchConfigBean) {
        mData = data
        findViewById<TextView>(R.id.tvName).text = mData.btnName
        // The device prefix is used only in the final else branch, and only for some funType
        // values.
        var type = ""
        // Starts as the same placeholder that clearInfo shows. In the final branch, a funType with
        // no match keeps it, giving for example "targetName:placeholder".
        var function = "无配置"
        when(mData.btnType){
            0x00->{
                // Type 0x00 leaves the function line empty, and the name line still shows btnName.
                findViewById<TextView>(R.id.tvFunc).text = ""
            }
            0x03->{
                findViewById<TextView>(R.id.tvFunc).text = if(needBrCTxt){
                    String.format("%s\n%s", "场景", mData.targetName)
                } else {
                    String.format("%s:%s", "场景", mData.targetName)
                }
            }

            0x05->{
                // Any funType other than 0x01 to 0x03 falls to the last label, so unknown values
                // still show a label.
                function = when(mData.funType) {
                    0x01 -> {
                        "开始"
                    }
                    0x02 -> {
                        "停止"
                    }
                    0x03 -> {
                        "开始/停止"
                    }
                    else -> {
                        "下一个"
                    }

                }
                // The target name is joined to the action label with no separator.
                function = String.format("%s%s", mData.targetName, function)
                findViewById<TextView>(R.id.tvFunc).text = if(needBrCTxt){
                    String.format("%s\n%s", "自动化", function)
                } else {
                    String.format("%s:%s", "自动化", function)
                }
            }

            0x06 -> {
                function = mData.targetName
                // Type 0x06 shows only the target name, with no prefix, and ignores needBrCTxt.
                findViewById<TextView>(R.id.tvFunc).text = function
            }

            else -> {
                // TextUtils.isEmpty is true for both null and "", and either case picks the
                // room-wide labels. Here 0x08 and 0x09 repeat the labels of 0x02 and 0x03.
                if(TextUtils.isEmpty(data.deviceType)){
                    // funType is converted to Byte before the match, so only its low 8 bits are
                    // compared.
                    function = when(mData.funType.toByte()) {
                        0x01.toByte() -> {
                            "房间设备全开"
                        }
                        0x02.toByte() -> {
                            "房间设备全关"
                        }
                        0x03.toByte() -> {
                            "房间设备开/关"
                        }
                        0x08.toByte() -> {
                            "房间设备全关"
                        }
                        0x09.toByte() -> {
                            "房间设备开/关"
                        }
                        else -> {
                            function
                        }
                    }
                } else {
                    // Only the light device type gets a prefix; any other type gets an empty one.
                    // The prefix is added only for 0x01 to 0x03, 0x08 and 0x09. The other cases
                    // return fixed labels.
                    type = if(DeviceType.light.key.equals(mData.deviceType)){
                        "灯"
                    } else {
                        ""
                    }
                    function = when(mData.funType.toByte()) {
                        0x01.toByte() -> {
                            type+"开"
                        }
                        0x02.toByte() -> {
                            type+"关"
                        }
                        0x03.toByte() -> {
                            type+"开/关"
                        }
                        0x05.toByte() -> {
                            "亮度递增"
                        }
                        0x08.toByte() -> {
                            type+"关"
                        }
                        0x09.toByte() -> {
                            type+"开/关"
                        }
                        0x0C.toByte() -> {
                            "窗帘停止"
                        }
                        0x0D.toByte() -> {
                            "色温渐变"
                        }
                        0x0E.toByte() -> {
                            "窗帘开"
                        }
                        0x0F.toByte() -> {
                            "窗帘关"
                        }
                        0x10.toByte() -> {
                            "窗帘开/关"
                        }
                        0x15.toByte() -> {
                            // Under funType 0x15, para picks one of three cycle labels. Any para
                            // other than 0x01 or 0x02 gives the third.
                            when(mData.para.toByte()){
                                0x01.toByte()->{
                                    "RGB循环"
                                }
                                0x02.toByte()->{
                                    "全彩循环"
                                }
                                else->{
                                    "冷暖循环"
                                }
                            }
                        }
                        else->{
                            // Keeps the placeholder, so the line still names the target.
                            function
                        }
                    }
                }
                // Example: targetName "Hall" with a matching light funType gives "Hall", then a
                // colon or a newline, then the prefixed action.
                if(needBrCTxt){
                    findViewById<TextView>(R.id.tvFunc).text = String.format("%s\n%s", mData.targetName, function)
                } else {
                    findViewById<TextView>(R.id.tvFunc).text = String.format("%s:%s", mData.targetName, function)
                }
            }
        }
    }

    /**
     * Only stores the flag. Nothing is redrawn until the next setData call.
     */
    fun setNeedBrCTxt(need: Boolean){
        needBrCTxt = need
    }

    /**
     * A later setData call replaces this name with btnName.
     */
    fun setText(name: String){
        findViewById<TextView>(R.id.tvName).text = name
    }

    /**
     * Shows the index number as the name and the placeholder as the function.
     */
    fun clearInfo(index: Int){
        findViewById<TextView>(R.id.tvName).text = index.toString()
        findViewById<TextView>(R.id.tvFunc).text = "无配置"
    }
}
