/*
 * View contract in which the view supplies the user, its mesh list and a concurrent map of found
 * meshes through getters; the presenter pushes new mesh lists, single mesh updates, deletions by
 * mesh id, mesh creation and a QR code bitmap back, and initUserInfo and notifyMeshList ask the
 * view to refresh.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import android.graphics.Bitmap
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import java.util.concurrent.ConcurrentHashMap

interface IUserInfo : BaseView {
    fun initUserInfo()
    fun getUserBean(): UserBean
    fun getFoundMeshMap(): ConcurrentHashMap<String, String>
    fun getMeshList(): MutableList<MeshBean>
    fun setMeshList(list: List<MeshBean>)
    fun notifyMeshList()
    fun updateMesh(mesh: MeshBean)
    fun showQrCode(bitmap: Bitmap)
    fun deleteMeshSuccess(meshId: String)
    fun createMeshSuccess()
}

// Property forms of the getters above, as the presenter reads them.
val IUserInfo.userBean: UserBean get() = getUserBean()
val IUserInfo.meshList: MutableList<MeshBean> get() = getMeshList()
