/*
 * Converts between Android color ints and hue, saturation and value scaled to 0..65535, formats
 * colors as RGB hex, and keeps a user color palette as a JSON list under the SPUtils key
 * "color_list". getColorList seeds and saves nine default entries when the key is empty. editColor
 * and addColor each reload that list, change it and write the whole list back.
 */
package com.calbenor.ble.mgsmart.utils

import android.graphics.Color
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.entity.app.CommColorBean

/**
 * 颜色处理工具类
 */
object ColorUtil {

    /**
     * 颜色值转H，S，V值
     */
    fun color2HSV(color: Int): ShortArray {
        // Color.colorToHSV fills hue in 0..360 and saturation and value in 0..1, and each is
        // scaled to 0..65535; pure red gives hue 0, S 65535, V 65535. Scaled values above 32767
        // keep their low 16 bits and read back as negative Shorts.
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(color, hsv)
        //[H*65535/360,S*65535,V*65535]
        return shortArrayOf(
            (hsv[0] * 65535 / 360).toInt().toShort(),
            (hsv[1] * 65535).toInt().toShort(),
            (hsv[2] * 65535).toInt().toShort()
        )
    }

    /**
     * H,S值转颜色值
     */
    fun HStoColor(hue: Int, saturation: Int): Int {
        // Reverses the hue and saturation scaling and fixes value at 1, so hue 32767 with
        // saturation 65535 gives a full-brightness color near 180 degrees (cyan).
        val hsv =
                //[H/65535*360,S/65535]
                floatArrayOf(hue.toFloat() / 65535 * 360, saturation.toFloat() / 65535, 1f)
        return Color.HSVToColor(hsv)
    }

    fun getColorList(): MutableList<CommColorBean> {
        val list: MutableList<CommColorBean> = ArrayList()
        val color_list = SPUtils.getInstance().getString("color_list")
        if (TextUtils.isEmpty(color_list)) {
            list.add(CommColorBean(Color.parseColor("#ff4c00"), "朱砂红"))
            list.add(CommColorBean(Color.parseColor("#FF7F50"), "珊瑚红"))
            list.add(CommColorBean(Color.parseColor("#FFBF00"), "琥珀黄"))
            list.add(CommColorBean(Color.parseColor("#FFFF99"), "香槟黄"))
            list.add(CommColorBean(Color.parseColor("#CCFF00"), "柠檬绿"))
            list.add(CommColorBean(Color.parseColor("#50C878"), "碧绿"))
            list.add(CommColorBean(Color.parseColor("#2A52BE"), "天青蓝"))
            list.add(CommColorBean(Color.parseColor("#1E90FF"), "道奇蓝"))
            list.add(CommColorBean(Color.parseColor("#7f00FF"), "紫罗兰色"))
            // Saving the defaults means later calls, including editColor and addColor, work from
            // the stored list.
            val jsonStr = GsonUtils.toJson(list)
            SPUtils.getInstance().put("color_list", jsonStr)
        } else {
            val colors: List<CommColorBean> =
                GsonUtils.fromJson<ArrayList<CommColorBean>>(
                    color_list,
                    GsonUtils.getListType(CommColorBean::class.java)
                )
            list.addAll(colors)
        }
        return list
    }

    fun editColor(newData: CommColorBean, index: Int) {
        val list: MutableList<CommColorBean> = ArrayList()
        list.addAll(getColorList())
        // index must be within the stored list's bounds, or the assignment throws
        // IndexOutOfBoundsException.
        list[index] = newData
        val jsonStr = GsonUtils.toJson(list)
        SPUtils.getInstance().put("color_list", jsonStr)
    }

    fun addColor(newData: CommColorBean) {
        val list: MutableList<CommColorBean> = ArrayList()
        list.addAll(getColorList())
        list.add(newData)
        val jsonStr = GsonUtils.toJson(list)
        SPUtils.getInstance().put("color_list", jsonStr)
    }

    fun toHexEncoding(color: Int, needPre: Boolean): String {
        val buffer = StringBuffer()
        var red: String
        var green: String
        var blue: String
        // Alpha is dropped and each channel becomes two uppercase hex digits, so 0xFF0A0B0C gives
        // "0A0B0C", or "#0A0B0C" when needPre is true.
        red = Integer.toHexString(Color.red(color));
        green = Integer.toHexString(Color.green(color));
        blue = Integer.toHexString(Color.blue(color));

        red = if (red.length == 1) "0${red}" else red;
        green = if (green.length == 1) "0${green}" else green;
        blue = if (blue.length == 1) "0${blue}" else blue;
        if (needPre) {
            buffer.append("#")
        }
        buffer.append(red.uppercase())
        buffer.append(green.uppercase())
        buffer.append(blue.uppercase())
        return buffer.toString();
    }

}
