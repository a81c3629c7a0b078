/*
 * Runs one logcat process for the app's lifetime and, while started, copies output chunks
 * containing the marker PlLog_d to printLog.txt under the app's external data log folder. The
 * singleton comes from a nested holder whose init starts the process, so start and stop always act
 * on that one process. start subscribes an RxJava pipeline that reads on an io thread and stores
 * its Disposable. stop disposes it, and start may then be called again.
 */
package com.calbenor.ble.mgsmart.utils

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import kotlin.text.Charsets

/**
 * 日志打印，打印后将日志保存到文件中
 */
class LogPrintUtils private constructor() {
    companion object {
        private const val TAG = "LogPrintUtils"

        fun getInstance(): LogPrintUtils {
            return LogPrintUtilsHolder.getInstance()
        }
    }

    // 单例持有类，首次调用 getInstance() 时才创建实例
    private class LogPrintUtilsHolder {
        companion object {
            private val instance = LogPrintUtils()

            fun getInstance(): LogPrintUtils {
                return instance
            }
        }
    }

    private lateinit var process: Process
    private val command = arrayOf("logcat", "-s", "adb logcat *:D")
    lateinit var mDisposable: Disposable

    init {
        // The logcat process starts once, when the first getInstance() builds the singleton.
        initProcess()
    }

    private fun initProcess() {
        process = Runtime.getRuntime().exec(command)
    }

    fun start() {
        // Skips a second subscription while one is running; once stop has disposed it, a new
        // subscription may start on the same process.
        if (this::mDisposable.isInitialized && !mDisposable.isDisposed) {
            return
        }
        Observable.create(ObservableOnSubscribe<String> {
            val inputStream = process.inputStream
            val filePath = getFilePath()
            // The file stream is opened without append, so each start overwrites the earlier log.
            // A getFilePath failure is thrown inside create and reaches the pipeline as an error.
            val outputStream = FileOutputStream(filePath)

            try {
                val data = ByteArray(1024)
                var len = inputStream.read(data)

                // Disposal is checked only between reads, so stop takes effect once the current
                // read returns.
                while (-1 != len && !it.isDisposed) {
                    val newData = ByteArray(1024)
                    System.arraycopy(data, 0, newData, 0, len)
                    val str = String(newData, Charsets.UTF_8)
                    // The match decodes the whole 1024-byte buffer and ignores case, but only the
                    // len bytes actually read are written.
                    if (str.contains("PlLog_d", true)) {
                        outputStream.write(data, 0, len)
                        outputStream.flush()
                    }
                    len = inputStream.read(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(TAG, "log 打印异常")
                it.onError(Throwable("IO异常"))
            }finally {
                outputStream.close()
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                mDisposable = it
                Log.e(TAG,"日志打印开始")
            }
            .doOnError {
                it.printStackTrace()
                Log.e(TAG,"日志打印错误")
            }
            .doOnNext {
                Log.e(TAG, it)
            }
            .onErrorReturn {
                // An error becomes a plain item followed by completion, so subscribe() without an
                // error handler receives no error. Since the emitter never calls onComplete, the
                // end message is logged only after this step.
                it.message
            }
            .doOnComplete {
                Log.e(TAG,"日志打印结束")
            }
            .subscribe()
    }

    fun stop() {
        if (this::mDisposable.isInitialized && !mDisposable.isDisposed) {
             mDisposable.dispose()
        }
    }

    private fun getFilePath(): String {

        val logPath = PathUtils.getExternalAppDataPath() + File.separator + "log" + File.separator + "printLog.txt";
        if (!FileUtils.createOrExistsFile(logPath)) {
            throw Exception("文件创建失败")
        }
        return logPath
    }

}
