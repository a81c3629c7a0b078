package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean

/**
 * View of the list of meshes handed over to this user, waiting for the user's answer.
 */
interface IAuditMesh : BaseView {
    fun onLoadData(list: List<AuditMeshInfoBean>)

    /**
     * Ends the loading state, after a success or a failure.
     */
    fun onFinishLoading()

    /**
     * The hand-over the user last picked, or null.
     */
    fun getClickAuditMeshInfoBean(): AuditMeshInfoBean?

    /**
     * Loads the list again, as after an answer has been accepted.
     */
    fun getAuditList()
}
