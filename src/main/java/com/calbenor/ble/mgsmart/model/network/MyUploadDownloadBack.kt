package com.calbenor.ble.mgsmart.model.network

/**
 * Callbacks of a file transfer (FileModel): the request steps of MyRequestBack, plus the progress
 * in percent and, for a download, the path of the saved file.
 */
abstract class MyUploadDownloadBack<T> : MyRequestBack<T>() {

    abstract fun onProgress(progress: Int)

    abstract fun onDownloadFinish(path: String)
}
