/*
 * Formats a light-effect design's list of send commands into a readable multi-line report, prints
 * it to logcat and writes it to a Markdown file. sentBeanToPrint walks the list once. For each
 * command it emits a numbered header with the command's time node, then mode-specific lines for
 * delays, single-device, group and scene commands. The finished text is logged on the calling
 * thread, while the file write runs on an RxJava IO thread so the caller does not block on disk
 * access.
 */
package com.calbenor.ble.mgsmart.utils

import android.util.Log

import com.blankj.utilcode.util.TimeUtils
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *  灯效指令打印工具类
 */
class PrintMsgUtil {
    companion object {

        fun sentBeanToPrint(designName: String, list: List<DesignSentBean>) {
            val msg = StringBuilder()
            // Numbering is 1-based, so index 0 prints as command 1; the time node is the bean's
            // time in ms.
            list.forEachIndexed { index, sentBean ->
                msg.append("---------------------------------------------第" + (index + 1) + "个指令" + "  时间节点:" + sentBean.time + "ms----------------------------------").appendLine()
                when (sentBean.sentMode) {
                    DesignSentMode.SENT_NONE -> {//延迟指令
                        msg.append("延迟指令  延迟时间:" + sentBean.delayTime + "ms").appendLine()
                    }
                    DesignSentMode.SENT_SINGLE -> {//单设备指令
                        // Single-device commands take the loop flag from sentStatus, whereas group
                        // commands below read isLoop from the bean itself.
                        msg.append("单设备指令 ${if (sentBean.sentStatus.isLoop) "LOOP模式" else ""}" + "  设备:" + sentBean.dev.deviceName + "  addr:" + sentBean.dev.address + "  unit:" + sentBean.dev.loopIndex).appendLine()
                        msg.append("light:" + sentBean.sentStatus.lightnessPercent + "%" + "  temp:" + sentBean.sentStatus.tempFromK + "  color:" + sentBean.sentStatus.color + "  transitionTime:" + sentBean.sentStatus.transitionTime + "ms").appendLine()
                    }
                    DesignSentMode.SENT_GROUP -> {//群组指令
                        msg.append("群组指令 " + "${if (sentBean.isLoop) "LOOP模式" else ""}" + " groupId:" + sentBean.groupId).appendLine()
                        // The group target status is optional; when it is null, only the header
                        // and the member devices are printed.
                        sentBean.groupSentStatus?.let {//群组目标状态
                            msg.append("light:" + it.lightnessPercent + "%" + "  temp:" + it.tempFromK + "  color:" + it.color + "  transitionTime:" + it.transitionTime + "ms").appendLine()
                        }
                        sentBean.listControl.forEach {
                            val control = it.control
                            // Only MGDeviceBean members are listed, and other control types in the
                            // group produce no line.
                            if (control is MGDeviceBean) {
                                msg.append("设备:" + control.deviceName + "  unit:" + control.loopIndex).appendLine()
                            }
                        }
                    }
                    DesignSentMode.SENT_SCENE -> {//场景指令
                        msg.append("场景指令  sceneId:" + sentBean.sceneId).appendLine()
                        sentBean.listControl?.forEach {
                            val control = it.control
                            // Each scene entry prints its own status, with devices and groups
                            // formatted differently; other control types produce no line.
                            if (control is MGDeviceBean) {
                                msg.append("设备:" + control.deviceName + "  light:" + it.status.lightnessPercent + "%" + "  temp:" + it.status.tempFromK + "  color:" + it.status.color + "  transitionTime:" + it.status.transitionTime + "ms").appendLine()
                            } else if (control is GroupBean) {
                                msg.append("群组:" + control.groupName + "  groupId:" + control.groupId + "  light:" + it.status.lightnessPercent + "%" + "  temp:" + it.status.tempFromK + "  color:" + it.status.color + "  transitionTime:" + it.status.transitionTime + "ms").appendLine()
                            }
                        }
                    }
                    else -> {
                    }
                }
                // The end marker is added only after the last command, so an empty list logs an
                // empty message with no marker and still writes a file.
                if (index == list.size - 1) {
                    msg.append("---------------------------------------------指令结束----------------------------------")
                        .appendLine()
                }
            }
            Log.d("LightDesign  ", msg.toString())
            // The emitter never calls onNext or onComplete, so the write runs as a side effect
            // when subscribe starts it on the IO scheduler. onErrorReturn absorbs a write failure,
            // so the subscribe call, which has no error handler, does not raise it.
            Observable.create<String> {
                // Including the current time string gives each call its own file name, in the form
                // 灯效_ plus the design name, an underscore, the time and ".md".
                val fileName = "灯效_$designName" + "_" + TimeUtils.getNowString() + ".md"
                MeshUtil.getInstance().writeLog(fileName,msg.toString(),false)

            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    ""
                }
                .subscribe()

        }
    }

}
