/*
 * Presenter for a timed light-design editor: it keeps a time axis (`timeList`) aligned index for
 * index with each selected device or group row's `listDesign`, and edits both together.
 * `startCreateDesign` zips the scene ids reported from the mesh with the design turned into
 * per-time `DesignSentBean`s, assigns free group and scene ids, saves, and then writes groups and
 * scenes to the mesh one per second. `checkSent` and `sentOrderToMesh` later replay the beans on a
 * timer, using the gaps between their times as delays. State lives in the view (`mView`), and
 * `onPauseSave` / `getInitData` move it to and from the server through `DesignModel`.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignControlStatusBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import com.calbenor.ble.mgsmart.entity.app.design.EmptyBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.model.bc.DesignModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IProcedureSetting
import com.calbenor.ble.mgsmart.mvp.iv.atv.sentBeanList
import com.calbenor.ble.mgsmart.mvp.iv.atv.selDevList
import com.calbenor.ble.mgsmart.mvp.iv.atv.contentList
import com.calbenor.ble.mgsmart.mvp.iv.atv.designId
import com.calbenor.ble.mgsmart.mvp.iv.atv.designName
import com.calbenor.ble.mgsmart.mvp.iv.atv.timeList
import com.calbenor.ble.mgsmart.mvp.iv.atv.designParams
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignCreateUtils
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.ProcedureSettingAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.PrintMsgUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

class ProcedureSettingPresenter : BasePresenter<IProcedureSetting>() {
    /**
     * Created on first use by `onPauseSave` or `getInitData`, and reused for every later save and
     * load.
     */
    private val designModel by lazy { DesignModel() }
    /**
     * Holds only the latest scene-id collection timer; `openTimer` checks `isInitialized` before
     * touching it, because reading an unset lateinit throws.
     */
    private lateinit var timerDisposable: Disposable

    companion object {
        const val TAG = "LightDesign  "
    }

    /**
     * Returns a new list holding the view's selected rooms, so adding or removing entries in the
     * result leaves `selDevList` unchanged; the `RoomBean` objects themselves are shared.
     */
    fun getSelData(): ArrayList<RoomBean> {
        return ArrayList<RoomBean>().also { list ->
            mView.selDevList.forEach {
                list.add(it)
            }
        }
    }

    /**
     * 获取不同类型的recyclerView的footerView
     */
    fun getFooterView(who: Int): View {
        // Case 0 is the only footer with a click action: it saves an interim copy first, then
        // appends a time slot, debounced so a double tap adds only one. Case 1 is the plain
        // layout, case 2 hides the add icon and fills its parent, and any other value gives a
        // full-width divider.
        return when (who) {
            (0) -> LayoutInflater.from(mView.mContext())
                    .inflate(R.layout.item_design_add_title, null).also {
                        ClickUtils.applySingleDebouncing(it) {
                            onPauseSave(true)
                            addTimeInEnd()
                        }
                    }
            (1) -> LayoutInflater.from(mView.mContext())
                    .inflate(R.layout.item_design_add_title, null)
            (2) -> LayoutInflater.from(mView.mContext())
                    .inflate(R.layout.item_design_add_title, null).apply {
                        findViewById<ImageView>(R.id.ivAdd).also {
                            it.visibility = View.INVISIBLE
                        }
                        //使其填充父容器
                        setBackgroundColor(ContextCompat.getColor(mView.mContext(), R.color.line))
                        layoutParams =
                                ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                )
                    }
            else -> View(mView.mContext()).also {
                it.setBackgroundColor(
                        ContextCompat.getColor(mView.mContext(), R.color.line)
                )
                it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Height is set after the layout params are created; `LayoutParams` heights are in
                // pixels, so this is a 2 px line.
                it.layoutParams.height = 2
            }
        }
    }

    /**
     * 创建 (contentRecycler - design内容匹配时间)数据
     */
    fun createDesignItemBeanList(timeList: List<Int>): List<EmptyBean> {
        // Each time gets an `EmptyBean` carrying its time and its index, e.g. `[0, 500, 1000]`
        // gives beans with positions 0, 1, 2; the position must match the time's index in
        // `timeList` for the add, delete and renumber code below.
        return ArrayList<EmptyBean>().apply {
            repeat(timeList.size) {
                add(EmptyBean(timeList[it], it))
            }
        }
    }

    /**
     * 将选择的房间数据转为设计内容数据
     */
    fun transformData(data: Any, timeList: List<Int>) {
        // Unchecked cast: `getInitData` passes the decoded `selList` here, and a value of another
        // type fails only when its elements are used.
        val list = data as MutableList<RoomBean>
        val designRows = ArrayList<DeviceDesignBean>()
        val statusInTime = mView.getStatusInTime()
        // Designs whose id is in `teShuId` get their rows built by `DesignCreateUtils`, and they
        // skip the saved per-row status and the carry-over of existing edits done in the else
        // branch.
        if (ProcedureSettingAtv.teShuId.contains(mView.designId)) {
            designRows.addAll(
                    DesignCreateUtils.getDesignContentList(
                            mView.designId,
                            list, createDesignItemBeanList(timeList)
                    )
            )
        } else {
            // One row per device and one per group in every room, each seeded with the saved
            // status looked up by its design id; a missing id gives null status.
            list.forEach { bean ->
                bean.deviceList.forEach {
                    val designId = DeviceDesignBean.getDeviceDesignId(it)
                    designRows.add(DeviceDesignBean(it, createDesignItemBeanList(timeList), statusInTime[designId]))
                }

                bean.groupList.forEach {
                    val designId = DeviceDesignBean.getDeviceDesignId(it)
                    designRows.add(DeviceDesignBean(it, createDesignItemBeanList(timeList), statusInTime[designId]))
                }
            }
            // Copies the design maps of the rows already on screen onto matching new rows, so
            // re-selecting rooms keeps edits for controls that stay selected and drops the rest.
            mView.contentList.forEach { bean ->
                designRows.find { it.designId == bean.designId }?.also { dev ->
                    dev.setMapDesign(bean.mapDesign)
                }
            }
        }

        // Replaces the view's rows and selection in one call, after all rows are built.
        mView.setSelDevList(designRows, list)
    }

    /**
     * 判断当前分割时间是否允许被分割
     */
    fun canSplitTime(list: List<Int>, position: Int): Boolean {
        // Index 0 has no earlier time to split from.
        if (position < 1) return false
        // A split needs a gap above 200 between neighbours; e.g. `[0, 100, 400]` allows position 2
        // (gap 300) but not position 1 (gap 100).
        return list[position] - list[position - 1] > 200
    }

    /**
     * 在时间末端添加时间
     */
    private fun addTimeInEnd() {
        // Precondition: `timeList` is not empty, because `last()` throws on an empty list.
        val timeList = mView.timeList
        // New slot is one `DesignManager.timeStep` after the last, e.g. last 1000 and a step of
        // 500 gives 1500.
        val nextTime = timeList.last() + DesignManager.timeStep
        timeList.add(nextTime)
        mView.refreshTimeRecycler()
        // Every row gets a matching empty cell at the new last index, keeping row lengths equal to
        // `timeList.size`.
        mView.contentList.forEach {
            it.listDesign.add(EmptyBean(nextTime, timeList.size - 1))
            it.adapter.setList(it.listDesign)
        }
    }


    /**
     * 创建分割时间点
     */
    fun addTime(addList: List<Int>, position: Int) {
        // Times and cells are inserted at the same index, so both lists stay the same length;
        // `addList` should already be in order so the axis stays sorted.
        mView.timeList.addAll(position, addList)
        mView.refreshTimeRecycler()
        mView.contentList.forEach { bean ->
            bean.listDesign.apply {
                addAll(position, createDesignItemBeanList(addList))
                for (index in this.indices) {
                    // Inserted items and those after them get their new index as position. Example:
                    // inserting 2 at position 2 renumbers from index 2 on.
                    if (index < position) continue
                    this[index].position = index
                }
            }
            bean.adapter.setList(bean.listDesign)
        }
    }

    /**
     * 删除点击时间
     * 从时间recyclerView与contentRecyclerView中移除
     * 删除时间时，判断当前对应数据不为空
     */
    fun deleteTime(position: Int) {
        // `deletTime` is read before the dialog so the check for data uses the time at `position`
        // before anything is removed.
        val timeList = mView.timeList
        val deletTime = timeList[position]
        val contentList = mView.contentList
        // Deletion is refused if any row has a design at that time, and the message names the
        // first such row; only when no row has one is the confirm dialog built.
        contentList.find { it.getNowTimeDesign(deletTime) != null }?.also {
            mView.showInfo("${it.controlName}有数据，不能删除")
        } ?: HintDialog(mView.mContext()).setMessage("是否删除当前时间节点?")
                .setLeftBtnText("否").setRightBtnText("是").setSureCallback {
                    //时间轴上删除
                    timeList.removeAt(position)
                    // Time list and every row lose the same index inside the callback, so nothing
                    // changes if the user picks "否".
                    mView.refreshTimeRecycler()
                    //删除contentRecycler中对应的数据
                    contentList.forEach {
                        it.listDesign.removeAt(position)
                        // Every remaining cell is renumbered from 0, because all cells after the
                        // removed one move down one index.
                        it.listDesign.forEachIndexed { index, emptyBean ->
                            emptyBean.position = index
                        }
                        it.adapter.setList(it.listDesign)
                    }
                }.show()
    }


    /**
     * 获取当前的所有组id
     */
    private fun getFindGroupId(): MutableList<Int> {
        // Returns the list `MeshUtil` provides; the list `startCreateDesign` sorts comes from this
        // call.
        return MeshUtil.getInstance().allGroupIdFromMesh
    }

    /**
     * 启动2秒计时，结束后完成场景Id的收集
     */
    fun openTimer() {
        // Cancels a running timer first, so calling again restarts the full 2 seconds instead of
        // running two timers.
        if (::timerDisposable.isInitialized && !timerDisposable.isDisposed)
            timerDisposable.dispose()

        Observable.timer(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The disposable is kept in the field and also registered with the base
                    // presenter, so both a restart and the presenter's own cleanup can cancel it.
                    timerDisposable = it
                    addDisposable(timerDisposable)
                }
                .doOnComplete {
                    LogUtils.e("时间到，完成场景Id的收集")
                    // Runs on the main thread because of `observeOn`, after the timer fires.
                    mView.finishSceneIdGet()
                }.subscribe()
    }

    private fun getFindSceneId(): Observable<MutableList<Int>> {
        // The emitter is handed to the view and nothing here calls `onNext`, so this observable
        // emits only when the view pushes the scene ids it collects after `getAllSceneIdFromMesh`
        // is called.
        return Observable.create<MutableList<Int>>() {
            mView.setSceneEmitter(it)
            MeshUtil.getInstance().getAllSceneIdFromMesh()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                }
    }

    /**
     * 将当前数据转化为实际发送到mesh的数据
     */
    private fun analysisListData(): Observable<MutableList<DesignSentBean>> {
        // Builds one `DesignSentBean` per time on the axis that has at least one row with a design
        // there. E.g. times `[0, 500, 1000]`, where row A has data at 0 and 1000 and row B only at
        // 1000, give two beans: time 0 with A, and time 1000 with A and B.
        return Observable.create<MutableList<DesignSentBean>> {
            val timeList = mView.timeList
            val contentList = mView.contentList
            if (contentList.isNullOrEmpty()) {
                // With no rows the stream ends in an error, which `startCreateDesign` shows
                // through its `onErrorResumeNext`.
                it.onError(Throwable("请选择设备"))
            } else {
                ArrayList<DesignSentBean>().let { list ->
                    timeList.forEach { time ->
                        ArrayList<DesignControlStatusBean>().let { dataList ->
                            contentList.forEach { dev ->
                                dev.getNowTimeDesign(time)?.let { design ->
                                    dataList.add(DesignControlStatusBean(dev.control, design))
                                }
                            }
                            if (dataList.isNotEmpty()) {
                                list.add(DesignSentBean(time, dataList))
                            }
                        }
                    }
                    it.onNext(list)
                    it.onComplete()
                }
            }
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                }
    }


    /**
     * 开始创建设计
     */
    fun startCreateDesign() {
        // `zip` waits for one emission from each source, so the build goes on only after the scene
        // ids arrive through the view's emitter and the time list has been analysed.
        Observable.zip(getFindSceneId(), analysisListData(),
                BiFunction<MutableList<Int>, MutableList<DesignSentBean>, MutableList<DesignSentBean>> { useSceneIds, info ->
                    val useGroupIds = getFindGroupId()
                    val sentBeanList = mView.sentBeanList
                    val sceneIds = ArrayList<Int>()
                    sentBeanList.forEach {
                        if (it.sentMode == DesignSentMode.SENT_SCENE) {
                            sceneIds.add(it.sceneId)
                        }
                    }
                    // Scene ids already owned by this design's previous beans are dropped from the
                    // used list so they can be handed out again, e.g. used `[3, 5, 7]` minus owned
                    // `[5]` leaves `[3, 7]`.
                    useSceneIds.removeAll(sceneIds)
                    //由小到大排列
                    useSceneIds.sort()
                    useGroupIds.sort()
                    LogUtils.e("CreateDesign =====>>", "已使用的场景id：${GsonUtils.toJson(useSceneIds)}", "已使用的群组id：${GsonUtils.toJson(useGroupIds)}")
                    // For each bean, the transition time comes from an earlier bean with the same
                    // time if one exists; otherwise it is the design default for its mode, and
                    // single-device beans keep their own value.
                    info.forEachIndexed { index, bean ->
                        sentBeanList.find { it.time == bean.time }?.also {
                            bean.transitionTime = it.transitionTime
                        } ?: let {
                            when (bean.sentMode) {
                                DesignSentMode.SENT_GROUP -> {
                                    bean.transitionTime = mView.designParams.groupTransitionTime
                                }
                                DesignSentMode.SENT_SCENE -> {
                                    bean.transitionTime = mView.designParams.sceneTransitionTime
                                }
                            }
                        }
                        when (bean.sentMode) {
                            DesignSentMode.SENT_GROUP -> {
                                // -1 means no id yet. The creator gets the used ids, this bean's
                                // index and the whole list, and returns -1 when none is free; the
                                // throw ends the zip with an error and its message is shown.
                                if (bean.groupId == -1) {
                                    val groupId = DeviceUtil.createGroupIdFromMesh(useGroupIds, index, info)
                                    if (groupId == -1) {
                                        throw Throwable("群组Id不足，请删除其他无用群组")
                                    }
                                    bean.groupId = groupId
                                }
                            }
                            DesignSentMode.SENT_SCENE -> {
                                // Same rule for scenes: -1 means unassigned, and -1 back from
                                // `createSceneIdFromMesh` means no free scene id remains.
                                if (bean.sceneId == -1) {
                                    val sceneId = DeviceUtil.createSceneIdFromMesh(useSceneIds)
                                    if (sceneId == -1) {
                                        throw Throwable("场景Id不足，请删除其他无用场景")
                                    }
                                    bean.sceneId = sceneId
                                }
                            }
                        }
                    }
                    info
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                    mView.showProgress("正在分析数据...")
                }
                .onErrorResumeNext(Function<Throwable, ObservableSource<MutableList<DesignSentBean>>> {
                    mView.showErr(it.message ?: "数据异常,请重试")
                    return@Function Observable.empty()
                })
                .doOnNext {
                    val designName = mView.designName
                    PrintMsgUtil.sentBeanToPrint(designName, it)
                    // The new beans are stored in the view before saving, because `onPauseSave`
                    // writes `sentBeanList` out, and before writing to the mesh.
                    mView.initSentBeanList(it)
                    onPauseSave(true)
                    // Group ids are fetched again when the write starts; `writeDesignToMesh` does
                    // not use this argument.
                    writeDesignToMesh(it, getFindGroupId())
                }.doOnError {
                    it?.apply {
                        mView.showErr(it.message ?: "数据异常,请重试")
                    }
                }.doOnComplete {
                    LogUtils.e("数据构建流程执行完毕")
                }
                .subscribe()
    }

    /**
     * 将生成的发送命令数据写入到设备中
     * 如果该场景id或组id已经存在则删除数据后重新写入
     */
    private fun writeDesignToMesh(info: List<DesignSentBean>, groupIds: List<Int>) {
        // Zipping with `interval(1, SECONDS)` lets one bean through per second, e.g. 5 beans take
        // about 5 seconds before the last map arrives.
        Observable.zip(Observable.fromIterable(info), Observable.interval(1, TimeUnit.SECONDS),
                BiFunction<DesignSentBean, Long, MutableMap<Int, Any>> { sentBean, _ ->
                    val map = mutableMapOf<Int, Any>()
                    when (sentBean.sentMode) {
                        DesignSentMode.SENT_GROUP -> {
                            //写入组
                            if (sentBean.groupId != -1) {
                                // An id that is already set is cleared from the mesh first, then
                                // written again with this bean's controls, with a 100 ms pause
                                // after the delete.
                                MeshUtil.getInstance().delGroupInMesh(sentBean.groupId, 0)
                                SystemClock.sleep(100)
                            }
                            //添加群组
                            sentBean.listControl.forEach {
                                // Each control is added on its own with 30 ms between calls; the
                                // progress text under key 300 is overwritten for each one.
                                DesignManager.add2Group(it.control, sentBean.groupId)
                                map[300] = "正在写入group=${sentBean.groupId}"
                                Observable.just(map).subscribe()
                                SystemClock.sleep(30)
                            }
                        }
                        DesignSentMode.SENT_SCENE -> {
                            //写入场景
                            if (sentBean.sceneId != -1) {
                                MeshUtil.getInstance().delScene(sentBean.sceneId, 0)
                                SystemClock.sleep(100)
                            }
                            //添加场景
                            sentBean.listControl.forEach {
                                DesignManager.add2Scene(it, sentBean.sceneId)
                                map[300] = "正在写入scene=${sentBean.sceneId}"
                                Observable.just(map).subscribe()
                                SystemClock.sleep(30)
                            }
                        }
                    }
                    // Key 200 is set only for the bean at the last index, so the success message
                    // appears once, after the final write.
                    if (info.lastIndexOf(sentBean) == info.size - 1) {
                        map[200] = "数据写入完成"
                    }
                    map
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                    mView.showProgress("正在同步数据到系统内...")
                }.doOnNext {
                    it?.apply {
                        this[300]?.also {
                            mView.showProgress(it as String)
                        }
                        // `remove` both reads and clears key 200.
                        this.remove(200)?.also {
                            mView.showSuccess("数据写入完成")
                        }
                    }
                }.onErrorResumeNext(Function<Throwable, ObservableSource<MutableMap<Int, Any>>> {
                    mView.showErr("数据写入失败")
                    it.printStackTrace()
                    return@Function Observable.empty()
                })
                .doOnError {
                    mView.showErr("数据写入失败")
                }.doOnComplete {
                    mView.hideProgress()
                }.subscribe()
    }

    /**
     * The timer subscription's result is not stored, hence the lint suppression; it is not added
     * to the presenter's disposables.
     */
    @SuppressLint("CheckResult")
    fun checkSent() {
        //先关灯，在开灯
        if (mView.designParams.offAllTime > 0) {
            // With `offAllTime > 0`, an off command goes to address 255 with that value as its
            // time, and playback starts after the same number of milliseconds, e.g. 3000 gives a 3
            // s wait.
            MeshService.getInstance().onoffSetGroup(
                    255.toByte(), false,
                    mView.designParams.offAllTime, 0, 0.toByte()
            )
            Observable.timer(mView.designParams.offAllTime.toLong(), TimeUnit.MILLISECONDS).doOnComplete {
                sentOrderToMesh()
            }.subscribe()
        } else {
            sentOrderToMesh()
        }
    }

    /**
     * 将生成的命令数据发送到mesh
     */
    @SuppressLint("CheckResult")
    private fun sentOrderToMesh() {
        // Playback needs beans from `startCreateDesign`, or from `getInitData` when some were
        // saved.
        val sentBeanList = mView.sentBeanList
        if (sentBeanList.isEmpty()) {
            mView.showInfo("请先生成数据")
            return
        }
        val params = mView.designParams
        // `nextDelay` and `position` are changed by `repeatUntil` and read by the `flatMap` lambda
        // on each resubscription, which is how each step gets its own delay.
        var nextDelay = 0L
        var position = 0
        // The outer `just(position)` holds 0 from when it is built; only the inner
        // `just(position)` inside the lambda sees later values.
        Observable.just(position).flatMap {
            Observable.just(position).delay(nextDelay, TimeUnit.MILLISECONDS)
        }
                .subscribeOn(Schedulers.newThread())
                .repeatUntil {
                    // At the last bean, a negative `repeatTime` ends playback; otherwise the loop
                    // waits `repeatTime` ms and starts again from bean 0.
                    if (position >= sentBeanList.size - 1) {
                        if (params.repeatTime < 0) {
                            true
                        } else {
                            position = 0
                            nextDelay = params.repeatTime.toLong()
                            false
                        }
                    } else {
                        val nowTime = sentBeanList[position].time
                        val nextTime = sentBeanList[position + 1].time
                        // The gap between two bean times is used as the delay in milliseconds,
                        // e.g. times 0 and 1500 put bean 1 1.5 s after bean 0.
                        nextDelay = (nextTime - nowTime).toLong()
                        position++
                        false
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    it.printStackTrace()
                }
                .doOnNext {
                    // Index guard before reading `sentBeanList[it]`.
                    if (it <= sentBeanList.size - 1) {
                        sentBeanList[it].let { bean ->
                            //发送指令
                            when (bean.sentMode) {
                                //单灯
                                DesignSentMode.SENT_SINGLE -> {
                                    // Loop beans send the RGB loop command with their loop fields;
                                    // other single beans send their status through
                                    // `DesignManager`.
                                    if (bean.isLoop) {
                                        MeshUtil.getInstance().sentRGBLoop(
                                                bean.dev.getVAddr(), bean.sentStatus.loopStartStop,
                                                bean.sentStatus.loopModel, bean.sentStatus.loopTime.toShort()
                                        )
                                    } else {
                                        DesignManager.sentControl2Mesh(bean.dev as IControl, bean.sentStatus)
                                    }
                                }
                                //群组
                                DesignSentMode.SENT_GROUP -> {
                                    if (bean.isLoop) {
                                        MeshUtil.getInstance().sentRGBLoopByGroup(
                                                bean.groupId, bean.loopStartStop,
                                                bean.loopModel, bean.loopTime.toShort()
                                        )
                                    } else {
                                        DesignManager.sentGroup2Mesh(
                                                bean.groupId, bean.transitionTime,
                                                bean.sentStatusFromGroup, bean.groupSentType, bean.hasOnOffFunctionDev()
                                        )
                                    }
                                }
                                //场景
                                DesignSentMode.SENT_SCENE -> {
                                    // Scene beans send only the scene id and transition time.
                                    DesignManager.sentScene2Mesh(bean.sceneId, bean.transitionTime)
                                }
                            }
                        }
                    }
                }.doOnComplete {
                    Log.e("RepeatWhen===>>", "doOnComplete")
                }.doOnSubscribe {
                    mView.showToast("开始执行")
                    // The disposable goes to the view as well as the presenter, so the view can
                    // stop playback on its own.
                    mView.initSentDisposable(it)
                    addDisposable(it)
                }.doOnComplete {
                    mView.hideProgress()
                }.subscribe()
    }


    private fun checkConnect(): Boolean {
        // An empty mesh id counts as not connected; both server calls stop here and show an error.
        if (MeshUtil.getInstance().meshId.isEmpty()) {
            mView.showErr("请先连接网络")
            return false
        }
        return true
    }

    /**
     * 上传保存到服务器及本地
     */
    fun onPauseSave(isInterim: Boolean) {
        if (!checkConnect()) return
        // Only non-empty parts are put in the map, so an empty list or row set leaves its key out.
        val map = mutableMapOf<String, String>()
        if (mView.timeList.isNotEmpty()) {
            map["timeList"] = GsonUtils.toJson(mView.timeList)
        }
        if (mView.selDevList.isNotEmpty()) {
            map["selectDeviceInfo"] = GsonUtils.toJson(mView.selDevList)
        }
        if (mView.contentList.isNotEmpty()) {
            map["deviceStatusInTime"] = GsonUtils.toJson(DesignManager.timeStatusChangeToSaveData(mView.contentList))
        }
        if (mView.sentBeanList.isNotEmpty()) {
            map["sentOrderInfoToMesh"] = GsonUtils.toJson(mView.sentBeanList)
        }
        // `meshId.toInt()` throws `NumberFormatException` if the id is not numeric.
        designModel.onSaveData(isInterim, MeshUtil.getInstance().meshId.toInt(),
                mView.designId, map, isInterim, object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                // Only success clears the crash flag, and no failure callback is given.
                DesignManager.setDesignCrash(false)
            }
        })
        /**
         * 对特殊设计在保存服务器之后保存到本地
         */
        if (ProcedureSettingAtv.teShuId.contains(mView.designId)) {
            DesignCreateUtils.saveStatus(mView.designId, mView.contentList)
        }
    }

    /**
     * 获取服务器上的数据
     */
    fun getInitData() {
        if (!checkConnect()) return
        designModel.getInitData(MeshUtil.getInstance().meshId.toInt(), mView.designId, mView.mContext(),
                object : MyRequestBack<Map<String, Any>>() {
                    override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                        result.data?.let {
                            // Unchecked casts with defaults: a missing key gives an empty list or
                            // map, and missing params give fresh default params.
                            val timeList = (it["timeList"] as MutableList<Int>?) ?: ArrayList()
                            val selData = (it["selList"] as MutableList<RoomBean>?) ?: ArrayList()
                            val status = (it["statusMap"] as MutableMap<String, MutableMap<Int, DesignItemBean>>?)
                                    ?: LinkedHashMap()
                            val sentBean = (it["sentInfo"] as MutableList<DesignSentBean>?) ?: ArrayList()
                            val params = (it["designParams"] as DesignParamsBean?) ?: DesignParamsBean.getNewDefaultParamsBean()
                            mView.designParams = params
                            mView.timeList = timeList
                            // Params, time list, status and beans must be set before
                            // `transformData`, which reads `getStatusInTime()` and the current
                            // rows to build the new ones.
                            mView.setStatusInTime(status)
                            mView.initSentBeanList(sentBean)
                            transformData(selData, timeList)
                        } ?: mView.showErr("初始化数据异常，请退出重试")
                    }
                })
    }

    /**
     * 生成虚拟数据
     */
    fun createVirtualData() {
        Observable.create<String> {
            // Rows are keyed by `controlName`, so two rows with the same name leave only the later
            // one's map in the JSON.
            val designMap = mutableMapOf<String, Map<Int, DesignItemBean>>()
            mView.contentList.forEach { design ->
                designMap[design.controlName] = design.mapDesign
            }
            // The file name joins the design name with the current time string and date, so runs
            // at different moments write different files.
            val fileName = "虚拟数据-" + mView.designName + "-" + TimeUtils.getNowString() + "-" +
                    TimeUtils.getNowDate() + ".json"
            // Runs on the IO scheduler, so the file write happens off the main thread.
            MeshUtil.getInstance().writeLog(fileName, GsonUtils.toJson(designMap), false)
            it.onNext(fileName)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    addDisposable(it)
                    mView.showProgress("正在执行中...")
                }
                .doOnNext {
                    mView.showSuccess("生成成功:$it")
                }
                .doOnError {
                    mView.hideProgress()
                    mView.showWrong("虚拟数据生成失败，请重试")
                }
                .doOnComplete {
                }.subscribe({}, { it.printStackTrace() })
    }

    /**
     * Hands the current rows and the chosen file to `DesignCreateUtils.matchVirtualData`.
     */
    fun matchVirtualData(file: File) {
        DesignCreateUtils.matchVirtualData(mView.contentList, file)
    }

}
