/*
 * Pairs each device type with a display nickname and a numeric key kept as a string.
 */
package com.calbenor.ble.mgsmart.entity.app.device

enum class DeviceType(var nickname:String, var key:String){
    light("灯光", "1984"),
    panel("面板", "1218"),
    curtain("窗帘", "1860"),
    sensor("感应器", "1344"),
    gateway("网关", "1280"),
    triadPanel("温控面板", "1536"),
    unable("未知", "");
}
