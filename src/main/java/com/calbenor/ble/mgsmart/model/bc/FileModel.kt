package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * File transfers with the cloud server: a download saved to a local path and an upload of a local
 * file, both reporting their progress in percent on the main thread.
 */
class FileModel : BaseModel() {

    /**
     * Downloads url (with maps as its query; null values are left out) into saveFilePath. The
     * returned stream starts when subscribed: callBack hears requestBefore at once, then progress,
     * onDownloadFinish(saveFilePath) and requestSuccess with the saved file's stream, or
     * requestError; requestComplete ends either.
     */
    fun downloadFileWithQueryMap(
        url: String,
        saveFilePath: String,
        maps: Map<String, Any?>,
        callBack: MyUploadDownloadBack<InputStream>
    ): Observable<InputStream> {
        val query = HashMap<String, Any>()
        maps.forEach { (key, value) -> if (value != null) query[key] = value }
        return getMApi().downloadFile(url, query)
            .subscribeOn(Schedulers.io())
            .map { body ->
                val file = File(saveFilePath)
                file.parentFile?.mkdirs()
                val total = body.contentLength()
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8 * 1024)
                        var done = 0L
                        var lastPercent = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            done += read
                            if (total > 0) {
                                val percent = (done * 100 / total).toInt()
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    AndroidSchedulers.mainThread().scheduleDirect { callBack.onProgress(percent) }
                                }
                            }
                        }
                    }
                }
                file.inputStream() as InputStream
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { stream ->
                callBack.onDownloadFinish(saveFilePath)
                val result = ResultBean<InputStream>()
                result.setCode(200)
                result.setData(stream)
                callBack.requestSuccess(result)
            }
            .doOnError { callBack.requestError(it) }
            .doFinally { callBack.requestComplete() }
            .doOnSubscribe { callBack.requestBefore(it) }
    }

    /**
     * Uploads the file at filePath with params as form fields (null values are left out). The
     * server's answer names the stored file (data "fileName"); onDownloadFinish(filePath) tells that
     * the whole file has been sent.
     */
    fun uploadFile(
        tag: Any,
        filePath: String,
        params: Map<String, Any?>,
        callBack: MyUploadDownloadBack<Map<String, Any>>
    ) {
        val file = File(filePath)
        val fileBody = ProgressRequestBody(file.asRequestBody(FILE_TYPE)) { percent ->
            AndroidSchedulers.mainThread().scheduleDirect {
                callBack.onProgress(percent)
                if (percent == 100) callBack.onDownloadFinish(filePath)
            }
        }
        val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
        val fields = HashMap<String, RequestBody>()
        params.forEach { (key, value) -> if (value != null) fields[key] = value.toString().toRequestBody(TEXT_TYPE) }
        request(getMApi().uploadFile(part, fields), tag, callBack)
    }

    /**
     * Passes the body through and reports how much of it has been written, in percent.
     */
    private class ProgressRequestBody(
        private val body: RequestBody,
        private val onProgress: (Int) -> Unit
    ) : RequestBody() {

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var done = 0L
            var lastPercent = -1
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    done += byteCount
                    if (total > 0) {
                        val percent = (done * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onProgress(percent)
                        }
                    }
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }

    companion object {
        private val FILE_TYPE = "application/octet-stream".toMediaType()
        private val TEXT_TYPE = "text/plain".toMediaType()
    }
}
