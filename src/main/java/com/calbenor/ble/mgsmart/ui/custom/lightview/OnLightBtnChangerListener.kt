/*
 * Callbacks through which the light button reports clicks, lightness and temperature changes and
 * color picker events, and through which it asks for its starting color and selected controls.
 */
package com.calbenor.ble.mgsmart.ui.custom.lightview

import com.calbenor.ble.mgsmart.entity.app.device.IControl

interface OnLightBtnChangerListener {

    fun onLightBtnClick()

    fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean)

    fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean)

    /**
     * 初始化选择颜色值
     */
    fun getInitColor(): Int

    /**
     * 颜色拾取器显示与隐藏状态回调
     */
    fun onPickerColorPopEvent(status: Int)

    /**
     * 颜色变化回调
     */
    fun onColorChanger(color: Int, end: Boolean)

    fun getSelCtlList(): MutableList<IControl>
}
