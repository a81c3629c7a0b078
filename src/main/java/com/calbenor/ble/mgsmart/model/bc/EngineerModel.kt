package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

/**
 * Engineer tools: handing a mesh over to another user.
 */
class EngineerModel : BaseModel() {

    /**
     * Creates the hand-over record (user, mesh, target user) that the target later audits.
     */
    fun handOverMeshToUser(params: MutableMap<String, Any?>, tag: Any, callBack: BaseRequestBack<Any>) {
        // Null values are dropped by Gson when the body is written.
        @Suppress("UNCHECKED_CAST")
        request(mApi.handOverMesh(params as MutableMap<String, Any>), tag, callBack)
    }
}
