/*
 * Builds and edits a time-sorted list of scene nodes, each holding the controls (devices or
 * groups) that fire at that delay. initData parses a JSON time axis and the per-control delays on
 * a new thread, then replaces mData on the main thread. addTime, editTime, delTime and selTime
 * change mData and redraw the view. save flattens mData back into a JSON time list plus group,
 * device and loop status entries. All later methods act on mData, which stays empty until initData
 * delivers its result.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneStaticTime
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SceneStaticTimePresenter : BasePresenter<ISceneStaticTime>() {
    /**
     * The nodes shown by the view; every method that changes it sorts it by time before redrawing,
     * and this same list object is what showList receives.
     */
    private var mData: MutableList<SceneStaticTimeBean> = mutableListOf()

    fun initData(
        timerShaft: String,
        controlList: List<IControl>,
        ctlStatusList: ArrayList<SceneCtlStatusBean>
    ) {
        Observable.create<List<SceneStaticTimeBean>> { emitter ->
            val timeShaftList = mutableListOf<Number>()
            // With an empty axis string, nodes come only from the control delays below.
            if (!TextUtils.isEmpty(timerShaft)) {
                // Values are truncated by toInt on the next lines, so 2.7 becomes node 2.
                timeShaftList.addAll(GsonUtils.fromJson<List<Number>>(
                    timerShaft,
                    GsonUtils.getListType(Number::class.java)
                ))
            }
            val list = mutableListOf<SceneStaticTimeBean>()
            timeShaftList.forEach { time ->
                list.add(SceneStaticTimeBean(time.toInt()))
            }
            // Each control joins the node whose time equals its delay, and a node is created when
            // none matches; for example, axis [0,5] and a group with delay 3 give nodes 0, 5, 3,
            // which are then sorted to 0, 3, 5.
            controlList.forEach { control ->
                val time = when (control) {
                    is MGDeviceBean -> {
                        getDevDelayTime(control, ctlStatusList)
                    }
                    is GroupBean -> {
                        // A group takes the delay of the status whose key matches its own, and
                        // gets 0 when there is none.
                        ctlStatusList.firstOrNull { it.key == control.key }?.delayTime ?: 0
                    }
                    else -> 0
                }
                var data = list.firstOrNull { it.time == time }
                if (null == data) {
                    data = SceneStaticTimeBean(time)
                    list.add(data)
                }
                data.controlList.add(control)
            }
            if (list.size > 1) {
                list.sortBy { it.time }
            }
            emitter.onNext(list)
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<SceneStaticTimeBean>> {
                override fun onSubscribe(d: Disposable) {
                }

                // The first node's controls are shown by default after loading.
                override fun onNext(t: List<SceneStaticTimeBean>) {
                    mData.clear()
                    mData.addAll(t)
                    mView.showList(mData)
                    if (mData.size > 0){
                        mView.showControlList(mData[0])
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * A time that is already present is refused with a toast; otherwise an empty node is inserted,
     * and the sort keeps the list in time order.
     */
    fun addTime(time: Int) {
        val existing = mData.firstOrNull { it.time == time }
        if (null != existing) {
            mView.showToast("\u8bf7\u52ff\u9009\u62e9\u91cd\u590d\u7684\u65f6\u95f4\u8282\u70b9")
            return
        }
        mData.add(SceneStaticTimeBean(time))
        if (mData.size > 1) {
            mData.sortBy { it.time }
        }
        mView.showList(mData)
    }

    fun editTime(editIndex: Int, time: Int, pass: Boolean) {
        // An out-of-range index is ignored silently.
        if (mData.size <= editIndex) return
        if (!pass) {
            val existing = mData.firstOrNull { it.time == time }
            if (null != existing) {
                mView.showToast("\u8bf7\u52ff\u9009\u62e9\u91cd\u590d\u7684\u65f6\u95f4\u8282\u70b9")
                return
            }
            mData[editIndex].time = time
            if (mData.size > 1) {
                mData.sortBy { it.time }
            }
            mView.showList(mData)
        } else {
            // Shift every node after the edited one by the same offset
            val updateTimeList = mutableListOf<Int>()
            // Example: times [0,5,10], editing index 1 to 8 gives an offset of 3, so the new times
            // become [0,8,13]; earlier nodes keep their times.
            val offset = time - mData[editIndex].time
            mData.forEachIndexed { index, data ->
                val newTime = when {
                    index < editIndex -> {
                        data.time
                    }
                    index == editIndex -> {
                        time
                    }
                    else -> {
                        data.time + offset
                    }
                }
                // A repeated time is reported and the edit is abandoned, so every node keeps its
                // old time.
                val sameTimeData = updateTimeList.firstOrNull { it == newTime }
                if (null != sameTimeData) {
                    mView.showWrong("\u63a8\u79fb\u540e\u5b58\u5728\u91cd\u53e0\u7684\u65f6\u95f4\u70b9\uff0c\u8bf7\u91cd\u65b0\u8c03\u6574\u65f6\u95f4\uff01")
                    return
                } else {
                    updateTimeList.add(newTime)
                }
            }
            // Nodes are only updated once every new time has proved unique, because the loop above
            // returns before this point on a repeat.
            mData.forEachIndexed { index, node ->
                if (updateTimeList.size > index) {
                    node.time = updateTimeList[index]
                }
            }
            if (mData.size > 1) {
                mData.sortBy { it.time }
            }
            mView.showList(mData)
        }
    }

    fun delTime(time: Int) {
        val node = mData.firstOrNull { it.time == time }
        if (null != node) {
            if (mData.size < 1) {
                return
            }
            // Leftover controls go to the first node, or to the second node when the deleted node
            // is the first one.
            val headData = if (mData[0] === node && mData.size > 1) mData[1] else mData[0]
            // Controls of a deleted node move to the first remaining node so they are not lost
            // from the scene.
            if (node.controlList.size > 0) {
                headData.controlList.addAll(node.controlList)
            }
            mData.remove(node)
            mView.showList(mData)
            // If the deleted node was the selected one, the view switches to showing the first
            // remaining node's controls.
            if (node.check && mData.size > 0) {
                mView.showControlList(mData[0])
            }
        }
    }

    fun selTime(time: Int) {
        // Only nodes whose time equals the given time end up checked; all others are unchecked.
        mData.forEach { data ->
            data.check = data.time == time
            if (data.check) {
                mView.showControlList(data)
            }
        }
        mView.showList(mData)
    }

    fun save() {
        val timeShaftList = mutableListOf<Int>()
        val ctlStatusList = ArrayList<SceneCtlStatusBean>()
        // Nodes are visited in mData's sorted order, so when a device or loop appears under
        // several nodes, its status keeps the latest time.
        mData.forEach { data ->
            timeShaftList.add(data.time)
            data.controlList.forEach { control ->
                val allCtlList = mutableListOf<MGDeviceBean>()
                // A group expands to its member devices, plus each device's loops when it has more
                // than one, and also adds its own group status carrying groupId.
                if (control is GroupBean) {
                    control.deviceList.forEach { dev ->
                        allCtlList.add(dev)
                        if (dev.loopList.size > 1) {
                            allCtlList.addAll(dev.loopList)
                        }
                    }
                    val ctlStatus = SceneCtlStatusBean()
                    ctlStatus.ctlType = "group"
                    ctlStatus.transientTime = 0
                    ctlStatus.delayTime = data.time
                    ctlStatus.groupId = control.id
                    ctlStatusList.add(ctlStatus)
                } else if (control is MGDeviceBean) {
                    allCtlList.add(control)
                    if (control.loopList.size > 1) {
                        allCtlList.addAll(control.loopList)
                    }
                }
                allCtlList.forEach { dev ->
                    val status = ctlStatusList.firstOrNull { it.key == dev.key }
                    if (null == status) {
                        val newStatus = SceneCtlStatusBean()
                        newStatus.delayTime = data.time
                        val isLoop = dev is LoopBean
                        newStatus.ctlType = if (isLoop) "loop" else "device"
                        newStatus.mac = dev.address
                        // Whole devices get unitIndex -1, and loops get their own loopIndex.
                        newStatus.unitIndex = if (isLoop) dev.loopIndex else -1
                        ctlStatusList.add(newStatus)
                    }else{
                        status.delayTime = data.time
                    }
                }
            }
        }
        // The time axis is sent as a JSON array of ints; for example, nodes 0, 3 and 5 give
        // [0,3,5].
        mView.onSaveResult(GsonUtils.toJson(timeShaftList), ctlStatusList)
    }

    // Multi-loop devices whose loops have differing delays report 0
    private fun getDevDelayTime(
        dev: MGDeviceBean,
        ctlStatusList: ArrayList<SceneCtlStatusBean>
    ): Int {
        var delayTime = 0
        // A loop with no matching status counts as delay 0; for example, loops at 4 and 4 return
        // 4, while loops at 4 and 6 return 0 as soon as the second loop is seen.
        if (dev.productAttr.unitSize > 1 && dev.loopList.size > 1) {
            val devDelayTimeList = mutableListOf<Int>()
            dev.loopList.forEach { loop ->
                val loopStates = ctlStatusList.firstOrNull { it.key == loop.key }
                delayTime = loopStates?.delayTime ?: 0
                if (!devDelayTimeList.contains(delayTime)) {
                    devDelayTimeList.add(delayTime)
                }
                if (devDelayTimeList.size > 1) {
                    return 0
                }
            }
        } else {
            // Single-unit or single-loop devices use the status keyed by the device itself.
            val loopStates = ctlStatusList.firstOrNull { it.key == dev.key }
            delayTime = loopStates?.delayTime ?: 0
        }
        return delayTime
    }
}
