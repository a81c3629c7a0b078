/*
 * Turns a failed request's Throwable into one short toast message. A server-side ApiException
 * shows its own message. Timeouts, connection failures and host or service lookup failures get
 * fixed texts. An HttpException gets a text chosen by its status code. Anything else falls back to
 * a default supplied by the caller. The `when` branches are tested top to bottom, so the first
 * matching type wins.
 */
package com.calbenor.ble.mgsmart.model.network

import com.blankj.utilcode.util.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import retrofit2.HttpException

class NetErrorUtils {
    companion object {
        fun showError(e: Throwable) {
            // Supplies the generic "network hiccup, try again later" text as the fallback for any
            // exception or status code that no branch matches.
            showError(e, "网络开小差了，请稍后重试")
        }

        fun showError(e: Throwable, defMsg: String) {
            when (e) {
                is ApiException -> {
                    /**
                     * 服务器返回的错误
                     */
                    ToastUtils.showShort(e.message)
                }

                is SocketTimeoutException -> {
                    ToastUtils.showShort("请求超时")
                }
                is ConnectException -> {
                    ToastUtils.showShort("请检查网络")
                }
                is UnknownHostException, is UnknownServiceException -> {
                    ToastUtils.showShort("连接服务器失败")
                }

                is IllegalStateException -> {
                    // Every IllegalStateException lands here, not only parsing failures, and they
                    // all show the data-parsing message that suggests checking for a new version.
                    ToastUtils.showShort("数据解析异常，请检查是否有新版本")
                }
                is HttpException -> {
                    /**
                     * http请求落地异常
                     */
                    when (e.code()) {
                        // Each listed code is put in front of a fixed text. For example, a 404
                        // shows "404:" followed by the not-found message.
                        400 -> {
                            ToastUtils.showShort("${e.code()}:请求错误")
                        }
                        404 -> {
                            ToastUtils.showShort("${e.code()}:请求不存在")
                        }
                        403 -> {
                            ToastUtils.showShort("${e.code()}:服务器拒绝请求")
                        }
                        408 -> {
                            ToastUtils.showShort("${e.code()}:网络开小差了，请稍后重试")
                        }
                        500 -> {
                            ToastUtils.showShort("${e.code()}:服务器正在维护中,请稍后重试")
                        }
                        503 -> {
                            ToastUtils.showShort("${e.code()}:服务器忙，请稍后重试")
                        }
                        504 -> {
                            ToastUtils.showShort("${e.code()}:网络开小差了，请稍后重试")
                        }
                        else -> {
                            // Codes not listed above, such as 401 or 502, show defMsg without the
                            // code.
                            ToastUtils.showShort(defMsg)
                        }
                    }
                }
                else -> {
                    // Failures of any type not matched above also show defMsg.
                    ToastUtils.showShort(defMsg)
                }
            }
        }
    }
}
