package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.IReplaceDevProgress
import com.calbenor.ble.mgsmart.mvp.presenter.dlg.RDProgressPresenter

/**
 * Progress of copying an old device's settings and scenes onto its replacement. Showing it starts
 * the copy; it cannot be closed until the copy is done, then the callback runs and it closes.
 * setData must be called before show.
 */
class ReplaceDevProgressDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle),
    IReplaceDevProgress {

    private val tvProgress: TextView = mView.findViewById(R.id.tvProgress)!!
    private val presenter = RDProgressPresenter()
    private var callback: (() -> Unit)? = null
    private var started = false

    override fun initLayout(): Int = R.layout.dialog_replace_dev_progress

    override fun initAfter() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setData(newDev: MGDeviceBean, devInfo: DevAllInfoBean) {
        presenter.attachView(this)
        presenter.initData(newDev, devInfo)
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun show() {
        super.show()
        if (!started) {
            started = true
            presenter.writeBaseInfo()
        }
    }

    override fun onProgressChange(msg: String) {
        tvProgress.text = msg
    }

    override fun onWriteBaseComplete() {
        tvProgress.text = "基本信息复制完成"
    }

    /**
     * A scene was recalled on the new device: store it there, which goes on with the next one.
     */
    override fun onSceneStatus(scene: SceneBean?) {
        if (scene != null) {
            presenter.saveScene(scene)
        } else {
            presenter.writeNextScene()
        }
    }

    override fun onComplete() {
        tvProgress.text = "替换完成"
        dismiss()
        presenter.detachView()
        callback?.invoke()
    }

    override fun mContext(): Context = context

    override fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun showProgress(msg: String) {
        if (msg.isNotBlank()) tvProgress.text = msg
    }

    override fun showProgressWithoutBg(msg: String) {
        showProgress(msg)
    }

    override fun hideProgress() {
    }

    override fun showSuccess(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun showErr(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun showWrong(wrong: String) {
        ToastUtils.showShort(wrong)
    }

    override fun showInfo(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun onRefreshStatusNotify() {
    }
}
