package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

/**
 * Saves the user's feedback on the server.
 */
class FeedbackModel : BaseModel() {

    fun saveFeedback(tag: Any, params: MutableMap<String, Any?>, callBack: BaseRequestBack<Map<String, Any>>) {
        // Null values are dropped by Gson when the body is written.
        @Suppress("UNCHECKED_CAST")
        request(mApi.onSaveFeedbackInfo(params as MutableMap<String, Any>), tag, callBack)
    }
}
