/*
 * Records changes in the mesh device list to a daily log file under the app's external data
 * directory. initInfo is the entry point. Once storage permission is granted, state 8 takes a
 * snapshot of MeshService's device list or compares against it, and any other state appends a
 * generic change note. The singleton keeps the last snapshot in listDev between calls. So the
 * first state-8 call with a live connection only stores a baseline, and later calls log the
 * devices that vanished or appeared since the previous call.
 */
package com.calbenor.ble.mgsmart.utils

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File

//网络设备辅助工具 检测网络设备变化
class MonitorMeshUtils {

    /**
     * Each holds the subscription of its own pipeline, so a new run can dispose of the previous
     * one before starting.
     */
    private var initDisposable: Disposable? = null
    private var writeDisposable: Disposable? = null
    private var pressDisposable: Disposable? = null
    /**
     * Device list from the previous state-8 run, and the baseline for the next comparison; it
     * stays uninitialized until the first connected run.
     */
    private lateinit var listDev: MutableList<DeviceBean>

    companion object {
        private const val TAG = "MonitorMeshUtils ==>"

        // Lazily created holder-object singleton, so every caller shares the same listDev
        // snapshot.
        val instance: MonitorMeshUtils
            get() = MonitorMeshUtilsHolder.monitorUtils
    }

    private object MonitorMeshUtilsHolder {
        val monitorUtils = MonitorMeshUtils()
    }


    private fun createFileName(): String {
        // The name carries only the day, so every write on the same day appends to the same file.
        return TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd")) + "_" + "MGLog.log"
    }

    private fun getLogPath(): String {
        val path = PathUtils.getExternalAppDataPath() + File.separator + "mglog" + File.separator + createFileName()
        // Returns an empty string when the file can neither be found nor created; callers still
        // wrap the result in a File.
        if (!FileUtils.createOrExistsFile(path)) {
            return ""
        }
        return path
    }

    /**
     * 8:初始化设备监测
     * 其他:记录网内设备发生变化
     */
    fun initInfo(state: Int) {
        // Does nothing unless the top activity is a FragmentActivity, which the permission request
        // appears to rely on.
        if (ActivityUtils.getTopActivity() is FragmentActivity) {
            pressDisposable?.dispose()
            MyPermissionUtils.requestStoragePermissions {
                if (it){
                    // The work starts only after permission is granted; a denied request is
                    // silently ignored.
                    if (state == 8) {
                        initLog()
                    } else {
                        writeMeshChanger()
                    }
                }

            }
        }
    }

    private fun initLog() {
        initDisposable?.dispose()
        // No scheduler is set, so the body runs on the subscribing thread and never emits or
        // completes.
        Observable.create<String> {
            // Without a connection the whole run is a no-op, and the snapshot stays as it was.
            if (MeshService.getInstance().API_get_connection_status())
                // A null list from MeshService becomes an empty list, which marks every previously
                // seen device as changed.
                if (::listDev.isInitialized) {
                    val mData = MeshService.getInstance().API_get_list() ?: arrayListOf()
                    compareData(mData)
                } else {
                    listDev = arrayListOf()
                    val mData = MeshService.getInstance().API_get_list() ?: arrayListOf()
                    listDev.addAll(mData)
                    mLog("初始化成功")
                }
        }.subscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                initDisposable = d
            }

            override fun onNext(t: String) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                e.message?.let { mLog(it) }
            }
        })

    }

    /**
     * Synchronized on the singleton so that concurrent runs cannot interleave the read and the
     * replacement of listDev.
     */
    private @Synchronized
    fun compareData(data: List<DeviceBean>) {
        // Despite the name, this collects both vanished and newly appeared devices, matched by
        // btAddrStr. For example, old [A,B] and new [B,C] give [A,C].
        val dropDev = ArrayList<DeviceBean>()
        for (bean in listDev) {
            val any = data.any { bean.btAddrStr == it.btAddrStr }
            if (!any) {
                dropDev.add(bean)
            }
        }
        // Second pass over the new list finds the addresses the old snapshot lacked.
        for (bean1 in data) {
            val any = listDev.any { bean1.btAddrStr == it.btAddrStr }
            if (!any) {
                dropDev.add(bean1)
            }
        }
        // The snapshot is replaced even when nothing differs, so each comparison is against the
        // latest list.
        listDev.clear()
        listDev.addAll(data)
        // The file is touched only when at least one address changed.
        if (dropDev.isNotEmpty()) {
            writeDropped(dropDev)
        }
    }

    private fun writeDropped(data: List<DeviceBean>) {
        val logPath = getLogPath()
        mLog("8:文件地址" + logPath)
        val file = File(logPath)
        writeTop(file)
        FileIOUtils.writeFileFromString(file, "\n异常设备 \n", true)
        for (bean in data) {
            FileIOUtils.writeFileFromString(
                file,
                "mac: " + bean.btAddrStr + "   " + "name: " + bean.deviceName + "  \n",
                true
            )
        }
        writeBottom(file)
    }

    private fun writeTop(file: File) {
        // Every entry begins with the current time, and everything after it is appended on the
        // same line.
        FileIOUtils.writeFileFromString(file, TimeUtils.getNowString() + "   ", true)
    }

    private fun writeBottom(file: File) {
        FileIOUtils.writeFileFromString(file, "\n\n", true)
        // Asks the media scanner to index the file so that it shows up over USB or in file
        // browsers.
        FileUtils.notifySystemToScan(file)
    }

    private fun writeMeshChanger() {
        writeDisposable?.dispose()
        // Writes only a timestamped change marker; no device data is read here.
        Observable.create<String> {
            val logPath = getLogPath()
            mLog("7:文件地址" + logPath)
            val file = File(logPath)
            writeTop(file)
            FileIOUtils.writeFileFromString(file, "网内设备发生变化\n", true)
            writeBottom(file)
        }.subscribe(object : Observer<String> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                writeDisposable = d
            }

            override fun onNext(t: String) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                e.message?.let { mLog(it) }
            }
        })
    }

    private fun mLog(msg: String) {
    }
}
