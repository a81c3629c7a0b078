/*
 * Drives a firmware update screen through its IOtaDetail view. downloadFile saves the image to app
 * storage, then either otaUpdate writes it with an OtaUpgrader or lowPowerUpdate hands it to a
 * BLEOtaUtil. Both paths turn their callbacks into view messages, progress percentages and
 * OtaDetailAtv status codes. The BLEOtaUtil path also relies on the hosting screen to pass mesh,
 * device-exit and discovery events and the reconnect request through this presenter. onDestroy
 * releases whichever helper exists.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.app.Activity
import android.bluetooth.BluetoothDevice
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IOtaDetail
import com.calbenor.ble.mgsmart.ui.atv.setting.ota.OtaDetailAtv
import com.calbenor.ble.mgsmart.utils.ble.OtaUpgrader
import com.calbenor.ble.mgsmart.utils.ble.lowOta.BLEOtaUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.InputStream

class OtaDetailPresenter : BasePresenter<IOtaDetail>() {

    private val fileModel = FileModel()
    /**
     * Replaced on each otaUpdate call; stopped on a successful finish or in onDestroy.
     */
    private var mOtaUpgrader: OtaUpgrader? = null
    /**
     * Created by lowPowerUpdate; the event forwarders below do nothing while it is null.
     */
    private var mBleOtaUtil: BLEOtaUtil? = null

    /**
     * The target is the external app data path, then "mgOta", then the bean's fileName, so "a.bin"
     * lands at <app data>/mgOta/a.bin and a repeat download of the same name targets the same
     * file.
     */
    fun downloadFile(data: OtaUpdateBean) {
        val downloadPath =
            PathUtils.getExternalAppDataPath() + File.separator + "mgOta" + File.separator + data.fileName
        // The common request parameters gain a folderName of "ota" and go to the model as a query
        // map, next to the URL resolved from the same fileName.
        val params = getBaseParams()
        params["folderName"] = "ota"
        val url = IPConstant.instance.getFilePath(data.fileName)
        fileModel.downloadFileWithQueryMap(
            url,
            downloadPath,
            params,
            object : MyUploadDownloadBack<InputStream>() {

                override fun onProgress(progress: Int) {
                    mView.onProgress(progress)
                }

                override fun onDownloadFinish(path: String) {
                    mView.showToast("\u56fa\u4ef6\u4e0b\u8f7d\u6210\u529f")
                    mView.onDownloadSuccess(path)
                }

                override fun requestSuccess(result: ResultBean<InputStream>) {
                    LogUtils.e("fileModel == >> requestSuccess")
                }

                // The view switches to the download status here, before any progress callback can
                // arrive.
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.setMessage("\u6b63\u5728\u4e0b\u8f7d\u56fa\u4ef6...")
                    mView.setStatus(OtaDetailAtv.STATUS_DOWNLOAD)
                }

                // Only hides the progress indicator; success is reported separately through
                // onDownloadFinish with the saved path.
                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.onFailure("\u4e0b\u8f7d\u5f02\u5e38\uff1a" + throwable.message)
                }
            }).subscribe(object : Observer<InputStream> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: InputStream) {
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    fun otaUpdate(filePath: String) {
        // Each call builds a new upgrader and overwrites the field, so later stop calls reach only
        // the most recent one.
        mOtaUpgrader =
            OtaUpgrader(mView.mContext(), "", object : OtaUpgrader.Callback {
            // Any status other than the three handled below leaves the view unchanged.
            override fun onFinish(status: Int) {
                // 0 = finished, 10 = aborted, 11 = timed out
                when (status) {
                    OtaUpgrader.STATUS_OK -> {
                        // On success the upgrader is stopped first, and the view gets the
                        // completion message before its status changes to success.
                        mOtaUpgrader?.stop()
                        mView.setMessage("\u66f4\u65b0\u5b8c\u6210\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5")
                        mView.onOtaSuccess()
                        mView.setStatus(OtaDetailAtv.STATUS_SUCCESS)
                    }
                    OtaUpgrader.STATUS_ABORT -> {
                        mView.onFailure("STATUS_ABORT")
                        mView.setStatus(OtaDetailAtv.STATUS_Failure)
                    }
                    OtaUpgrader.STATUS_TIMEOUT -> {
                        mView.onFailure("STATUS_TIMEOUT")
                        mView.setStatus(OtaDetailAtv.STATUS_Failure)
                    }
                }
            }

            override fun onProgress(realSize: Int, percent: Int) {
                mView.onProgress(percent)
                // Reaching 100 percent only means the image has been written; the final outcome
                // still arrives through onFinish.
                if (100 == percent) {
                    mView.setMessage("\u56fa\u4ef6\u5199\u5165\u6210\u529f,\u7b49\u5f85\u91cd\u542f...")
                }
            }
        })
        // The patch path has to be set before start, which begins the transfer; the view is then
        // reset to 0 percent and the in-progress status.
        mOtaUpgrader?.setPatchFilePath(filePath)
        mOtaUpgrader?.start(true)
        mView.setMessage("\u6b63\u5728\u8fdb\u884c\u56fa\u4ef6\u5199\u5165...")
        mView.onProgress(0)
        mView.setStatus(OtaDetailAtv.STATUS_OTA_BEING)
    }

    fun lowPowerUpdate(mac: String, filePath: String, context: Activity) {
        mBleOtaUtil = BLEOtaUtil(mac, filePath, context)
        // The listener maps failures to the failure status and every message to the success
        // status, while progress is passed through as a percentage.
        mBleOtaUtil?.startUpdateBle(object : BLEOtaUtil.BLEOtaListener {
            override fun onFailure(msg: String) {
                mView.onFailure(msg)
                mView.setStatus(OtaDetailAtv.STATUS_Failure)
            }

            override fun onMessage(message: String) {
                mView.setMessage(message)
                mView.setStatus(OtaDetailAtv.STATUS_SUCCESS)
            }

            override fun onProgress(realSize: Int, percent: Int) {
                mView.onProgress(percent)
                if (100 == percent) {
                    mView.setMessage("\u56fa\u4ef6\u5199\u5165\u6210\u529f,\u7b49\u5f85\u91cd\u542f...")
                }
            }
        })
        mView.setStatus(OtaDetailAtv.STATUS_OTA_BEING)
    }

    /**
     * These forwarders hand host events to the current BLEOtaUtil and are no-ops until
     * lowPowerUpdate has created one.
     */
    fun onMeshStatusChanged(status: Int, addr: String?) {
        mBleOtaUtil?.onMeshStatusChanged(status, addr)
    }

    fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
        mBleOtaUtil?.onDeviceExited(srcType, addr, status)
    }

    fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int
    ) {
        mBleOtaUtil?.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance)
    }

    fun connectUpdateDevice(mac: String) {
        mBleOtaUtil?.connectUpdateDevice(mac)
    }

    /**
     * Either helper may be null depending on which update path ran; the null-safe calls skip the
     * missing one.
     */
    fun onDestroy() {
        mBleOtaUtil?.unBindService()
        mOtaUpgrader?.stop()
    }
}
