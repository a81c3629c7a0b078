/*
 * View contract notified with the MeshBean once creation succeeds.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MeshBean

interface ICreateMesh : BaseView {
    fun onCreateSuccess(mesh: MeshBean)
}
