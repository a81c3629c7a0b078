/*
 * View contract for startup that reports a recorded mesh, no network with an offline-data flag, or
 * the token check result.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MeshBean

interface ISplash : BaseView {
    fun getRecordMeshInfo(mesh : MeshBean)
    fun onNotNet(hasOfflineData:Boolean)
    fun tokenValid()
    fun tokenInvalid()
}
