/*
 * Downloads an update APK in a started service and shows its progress as a foreground
 * notification. The first onCreate or start sets up a low-importance channel and goes foreground.
 * Each start carrying a downloadPath extra begins a download, unless one is still running. The
 * file goes under the app's external data directory with a random name. Progress refreshes the
 * same notification at most once per second, and completion launches the system installer. On
 * finish or error the service leaves the foreground, deletes the channel, clears the init flag and
 * stops itself, so a later start rebuilds everything.
 */
package com.calbenor.ble.mgsmart.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.IBinder
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.UUID

/**
 * @Description 下载apk更新
 */
class ApkDownloadService : Service() {
    companion object {
        private const val CHANNEL_ID = "MG_APK_DOWNLOAD"
        private const val CHANNEL_NAME = "MG_APK_UPDATE"
        /**
         * Every update reuses this id, so calling startForeground with a new notification replaces
         * the shown one instead of adding another.
         */
        private const val NOTIFICATION_ID = 17
        private const val TAG = "ApkDownloadService ==>>"
    }

    private val fileModel: FileModel = FileModel()
    /**
     * Both onCreate and onStartCommand call initNotification, and this flag stops it from running
     * twice. It is reset to false after the channel is deleted, so the next start recreates the
     * channel.
     */
    private var isInitChannel = false
    private lateinit var notificationManager: NotificationManager
    private lateinit var notification: Notification
    private var downloadPath: String = ""
    private var savePath: String = ""
    private var oldTime: Long = 0L

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a downloadPath extra nothing is downloaded, although onCreate has already put
        // the service in the foreground.
        intent?.getStringExtra("downloadPath")?.let {
            downloadPath = it
            LogUtils.e("$TAG onStartCommand downloadPath :" + downloadPath)
            if (!isInitChannel) {
                initNotification()
            }
            downloadApk()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.e("$TAG onCreate")
        if (!isInitChannel) {
            initNotification()
        }
    }

    private fun initNotification() {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //#region 8.0环境下默认创建消息服务通道
        val notificationChannel =
            NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
        notificationChannel.enableLights(true)
        notificationChannel.setLightColor(Color.BLUE)
        notificationChannel.setShowBadge(true)
        notificationChannel.description = "版本更新"
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
        notificationManager.createNotificationChannel(notificationChannel)
        //#endregion

        //以前台服务方式显示下载通知
        notification = createNotification("正在下载apk...", 0)
        startForeground(NOTIFICATION_ID, notification)
        isInitChannel = true
    }

    private fun createNotification(info: CharSequence, progress: Int): Notification {
        val context = this
        // Only the 100% notification can be swiped away, since every other progress value is
        // marked ongoing. The bar's maximum is fixed at 100, so progress is read as a percentage.
        val builder = Notification.Builder(context, CHANNEL_ID)
            .setContentTitle("玛格智能App更新")
            .setContentText(info)
            //同一条通知更新时只提醒一次
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .setOngoing(progress != 100)// 如果为true,则消息体不能被用户手动清除(只能调用cancel()方法移除),常用来指出事件正在进行，例如视频播放/音乐播放/文件下载/系统操作等
            .setContentIntent(PendingIntent.getActivity(context, 0, Intent(), 0))
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setProgress(100, progress, false)
            //设置通知icon。注意：通知图标仅包含透明层，所有非透明像素都显示为白色。
            .setSmallIcon(R.mipmap.ic_logo_app)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_logo_app))
        return builder.build()
    }

    private var downloadDisposable: Disposable? = null

    private fun downloadApk() {
        // While the stored subscription is undisposed, any new start, with the same or another
        // path, only shows a toast.
        if (downloadDisposable != null && !downloadDisposable!!.isDisposed) {
            ToastUtils.showShort("正在下载中...")
            return
        }
        ToastUtils.showShort("后台下载中...")
        // A random UUID with its dashes removed and upper-cased gives a 32-character hex name, so
        // each download is written to a fresh file name.
        savePath =
            PathUtils.getExternalAppDataPath() + File.separator + UUID.randomUUID().toString()
                .replace("-", "").toUpperCase(Locale.ROOT) + ".apk"
        val map = mutableMapOf<String, Any>()

        fileModel.downloadFileWithQueryMap(
            url = downloadPath,
            saveFilePath = savePath,
            maps = map,
            callBack = object : MyUploadDownloadBack<InputStream>() {
                override fun onDownloadFinish(path: String) {
                    // The installer receives savePath, the path this service chose, not the path
                    // reported to the callback.
                    LogUtils.e("文件地址==>> $savePath")
                    notification = createNotification("下载成功", 100)
                    startForeground(NOTIFICATION_ID, notification)
                    //region 关闭通道
                    ActivityUtils.startActivity(IntentUtils.getInstallAppIntent(savePath))
                    // A channel in use by a foreground service cannot be deleted, so the service
                    // leaves the foreground first; it stops once the download is over.
                    stopForeground(true)
                    notificationManager.deleteNotificationChannel(CHANNEL_ID)
                    isInitChannel = false
                    stopSelf()
                    //endregion
                }

                override fun onProgress(progress: Int) {
                    val nowTime = System.currentTimeMillis()
                    // oldTime starts at 0, so the first report is always shown. After that,
                    // reports at 1000, 1500 and 2100 ms show the first and third only, because the
                    // gap to 1500 is 500 ms.
                    if ((nowTime - oldTime) < 1000) {
                        LogUtils.e("$TAG 不发送，时间间隔不够")
                        return
                    }
                    LogUtils.e("$TAG 发送，时间间隔足够")
                    oldTime = nowTime
                    notification = createNotification("已下载 $progress%", progress)
                    startForeground(NOTIFICATION_ID, notification)
                }

                override fun requestSuccess(result: ResultBean<InputStream>) {

                }
            })
            .subscribe(object : Observer<InputStream> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // Keeping this handle is what lets downloadApk detect a download still in
                    // progress.
                    downloadDisposable = d
                }

                override fun onNext(t: InputStream) {
                }

                override fun onError(e: Throwable) {
                    // The error text is posted to the notification, but stopForeground(true) below
                    // removes that notification together with the foreground state, so the toast
                    // is what stays visible.
                    notification = createNotification(e.message ?: "下载异常，请重试", 0)
                    startForeground(NOTIFICATION_ID, notification)
                    ToastUtils.showShort("下载异常，请重试")
                    //region 关闭通道
                    stopForeground(true)
                    // The teardown matches the one on finish: the channel is deleted and the flag
                    // cleared, so the next start recreates the channel and the foreground
                    // notification.
                    notificationManager.deleteNotificationChannel(CHANNEL_ID)
                    isInitChannel = false
                    stopSelf()
                    //endregion
                }
            })
    }
}
