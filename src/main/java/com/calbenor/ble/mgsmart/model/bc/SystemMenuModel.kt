/*
 * Passes caller-built parameter maps straight to the version, mesh handover and four-way settings
 * endpoints of getMApi(), each through BaseModel.request with the caller's tag and callback. No
 * method builds or checks parameters, so key names and values come entirely from the caller.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class SystemMenuModel : BaseModel() {

    /**
     * 获取设备版本
     */
    fun getVersionInfo(
            tag: Any,
            params: Map<String, Any?>,
            callBack: BaseRequestBack<Map<String, VersionInfoBean>>
    ) {
        // The two version methods take the tag first, while the other methods take params first.
        request(getMApi().getVersionInfo(params), tag, callBack)
    }

    /**
     * 检查版本
     */
    fun checkVersion(
            tag: Any,
            params: Map<String, Any?>,
            callBack: BaseRequestBack<Map<String, VersionInfoBean>>
    ) {
        request(getMApi().checkVersion(params), tag, callBack)
    }

    /**
     * 获取交接网络
     */
    fun getAuditMesh(
            params: Map<String, Any?>,
            tag: Any,
            callBack: BaseRequestBack<MutableMap<String, MutableList<AuditMeshInfoBean>>>
    ) {
        // This calls getHandOverMesh, and the callback receives a map from string keys to mutable
        // lists of AuditMeshInfoBean.
        request(getMApi().getHandOverMesh(params), tag, callBack)
    }

    /**
     * 移交处理
     */
    fun auditMeshResult(params: Map<String, Any?>, tag: Any, callBack: BaseRequestBack<Any>) {
        request(getMApi().auditMesh(params), tag, callBack)
    }

    /**
     * 设置四路参数
     */
    fun updateFourSet(params: Map<String, Any?>, tag: Any, callBack: BaseRequestBack<Any>) {
        request(getMApi().saveFourSet(params), tag, callBack)
    }

}
