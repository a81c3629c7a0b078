/*
 * Drives the about screen's version information, update check and APK download, sending the view's
 * version code, version name and device type with the base params. getVersionInfo reports the
 * server's version entry back through loadVersionInfo. Its auto flag turns off the progress and
 * error UI for background calls but still delivers the result. checkVersion always shows progress
 * and picks a view reaction from the server code. downloadApk streams the file from the view's URL
 * to a random file name under the external app data path, shows percent progress, and then starts
 * the system install intent.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAbout

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.InputStream
import java.util.UUID

class AboutPresenter : BasePresenter<IAbout>() {

    private val fileModel = FileModel()
    private val sysModel = SystemMenuModel()

    fun getVersionInfo(auto: Boolean) {
        // Cancels whatever is registered under the same tag this request then uses, so only the
        // latest version-info call carries on when it is called repeatedly.
        BaseRxApiManager.getInstance().cancel("getVersionInfo")
        val baseParams = baseParams.apply {
            put("versionCode", mView.versionCode)
            put("terminalType", mView.devType)
        }
        sysModel.getVersionInfo("getVersionInfo", baseParams, object : MyRequestBack<Map<String, VersionInfoBean>>() {
            override fun requestBefore(d: Disposable) {
                // A background (auto) check shows no progress dialog, so the hide calls below are
                // guarded by the same flag.
                if (!auto){
                    mView.showProgress("")
                }
            }

            override fun requestError(throwable: Throwable) {
                //检查异常
                if (!auto){
                    mView.hideProgress()
                    mView.showToast("检测异常，请重试")
                }
            }

            override fun requestComplete() {
                if (!auto){
                    mView.hideProgress()
                }
            }

            override fun requestSuccess(result: ResultBean<Map<String, VersionInfoBean>>) {
                // Any code other than 200 gets no view callback; only requestComplete's progress
                // hiding runs.
                if (result.code == 200){
                    val versionInfo = result.data?.get("version")
                    // When data is null or lacks a "version" key, a bean with only placeholder
                    // content is sent instead, so on a 200 reply the view always receives a bean.
                    if (versionInfo == null){
                        val defaultBean = VersionInfoBean().apply {
                            versionContent = "暂无版本信息介绍"
                        }
                        mView.loadVersionInfo(defaultBean, auto)
                    }else{
                        mView.loadVersionInfo(versionInfo,auto)
                    }
                }

            }

        })

    }

    fun checkVersion(){
        val baseParams = baseParams.apply {
            put("versionCode", mView.versionCode)
            put("versionName", mView.versionName)
            put("terminalType", mView.devType)
        }
        // Uses BaseRequestBack, takes the view's context and has no auto flag, so the progress
        // dialog and error toasts are always shown.
        sysModel.checkVersion(mView.mContext(),baseParams,object : BaseRequestBack<Map<String,VersionInfoBean>>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("")
            }

            override fun requestSuccess(result: ResultBean<Map<String, VersionInfoBean>>) {
                // A 200 reply calls needUpdateAPK only when data holds a "version" entry. A 201
                // reply shows the server msg through showSuccess. Every other code shows the retry
                // toast.
                when(result.code){
                    200 -> {
                        //可以升级
                        result.data?.let { map ->
                            map["version"]?.let {
                                mView.needUpdateAPK(it)
                            }
                        }
                    }
                    201 -> {
                        mView.showSuccess(result.msg)
                    }
                    else -> {
                        //检查异常
                        mView.showToast("检测异常，请重试")
                    }
                }
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                //检查异常
                mView.hideProgress()
                mView.showToast("检测异常，请重试")
            }

        })

    }

    fun downloadApk(){

        val url = mView.getAPKDownloadPath()
        // The name is the UUID with its dashes removed and upper-cased, which is 32 hex
        // characters, plus ".apk". So each call writes a new file, like <external app data
        // path>/9F1C…E2.apk.
        val dir = PathUtils.getExternalAppDataPath() + File.separator + UUID.randomUUID().toString().replace("-","").uppercase() + ".apk"
        // The base params go out as the query map of the download URL.
        fileModel.downloadFileWithQueryMap(url,dir,baseParams,object : MyUploadDownloadBack<InputStream>(){
            override fun onProgress(progress: Int) {
                // The same progress dialog is reused, and its text is updated with each percent
                // value, for example at 45.
                mView.showProgress("正在下载 $progress%")
            }

            override fun onDownloadFinish(path: String) {
                mView.showToast("apk下载成功")
                // The install intent is built from the local path chosen above.
                ActivityUtils.startActivity(IntentUtils.getInstallAppIntent(dir))
            }

            override fun requestSuccess(result: ResultBean<InputStream>) {
                LogUtils.e("fileModel == >> requestSuccess")
            }

            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在下载")
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hideProgress()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showToast("下载异常，请重试")
            }
        }).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }
}
