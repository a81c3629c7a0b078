/*
 * View contract for an OTA run: status code, message, progress, downloaded file path, failure text
 * and success.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IOtaDetail : BaseView {
    fun setStatus(status: Int)
    fun setMessage(message: String)
    fun onProgress(progress: Int)
    fun onDownloadSuccess(path: String)
    fun onFailure(errorMsg: String)
    fun onOtaSuccess()
}
