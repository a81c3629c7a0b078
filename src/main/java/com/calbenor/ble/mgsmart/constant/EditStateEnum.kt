/*
 * Lists nine edit states, each carrying a Chinese display label. Both toString and getName return
 * that label, so string templates show the label rather than the constant name.
 */
package com.calbenor.ble.mgsmart.constant

enum class EditStateEnum(var showName: String) {
    Edit("编辑"),//编辑
    Sort("排序"),
    Move("更改房间"),
    Remove("移出房间"),
    Delete("删除"),//删除设备
    GroupManagement("群组管理"),//群组管理
    MultiChoice("选择设备"),//多选
    OpenFindLight("开启寻灯模式"),//开启寻灯模式
    None("无");//正常模式

    override fun toString(): String {
        return showName
    }

    fun getName() = showName
}
