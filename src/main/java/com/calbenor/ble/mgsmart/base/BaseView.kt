/*
 * Contract a presenter's view implements: message and progress display, a Context for dialogs and
 * requests, and the status-refresh hook BasePresenter calls on the main thread.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context

/**
 * mvp架构父Iview基类
 */
interface BaseView {
    fun showToast(msg: String)
    fun showProgress(msg: String = "")

    /**
     * 显示加载,背景透明
     */
    fun showProgressWithoutBg(msg: String = "")
    fun hideProgress()
    fun showSuccess(msg: String)
    fun showErr(msg: String)
    fun showWrong(wrong: String)
    fun showInfo(msg: String)

    fun mContext():Context

    fun onRefreshStatusNotify()

}
