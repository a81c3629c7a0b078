/*
 * Builds, loads, saves and plays back a merged lighting program that strings together several
 * child programs for the current mesh network. The view supplies the merged design, its child
 * designs, a cache of each child's send list and the merged send list. createSentList fills that
 * cache from the server or local data when it is incomplete, then expands it into one merged list.
 * checkSent and sentOrderToMesh replay that list as timed mesh commands, and stopSent cancels any
 * pending or running playback.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.util.Log

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.model.bc.DesignModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IMergeDesign
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignManager
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.PrintMsgUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Every public entry point except stopSent first needs a non-empty mesh id, which is also parsed
 * to an Int for the model calls.
 */
class MergeDesignPresenter : BasePresenter<IMergeDesign>() {
    /**
     * Holds the 3000 ms wait between switching the group off and starting playback, so a repeated
     * checkSent or stopSent can cancel it.
     */
    private var checkDisposable: Disposable? = null
    private val designModel = DesignModel()
    /**
     * Holds the running playback stream so stopSent can end it.
     */
    private var sentDisposable: Disposable? = null

    /**
     * Reports the error to the view itself, so callers only need to return on false.
     */
    private fun checkConnect() = if (MeshUtil.getInstance().meshId.isEmpty()) {
        mView.showErr("请先连接网络")
        false
    } else {
        true
    }

    fun getMergeSentInfo() {
        if (!checkConnect()) {
            return
        }
        // Loads the merged program's stored send list and, when data is present, treats it as a
        // list of DesignSentBean.
        this.designModel.onGetData(MeshUtil.getInstance().meshId.toInt(), "sentOrderInfoToMesh", this.mView.getMergeDesign().getId(), this.mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(resultBean: ResultBean<Any>) {
                val data = resultBean.getData()
                if (data != null) {
                    this@MergeDesignPresenter.mView.setSentList(data as MutableList<DesignSentBean>)
                    PrintMsgUtil.sentBeanToPrint(this@MergeDesignPresenter.mView.getMergeDesign().getName(), data)
                }
            }
        })
    }

    fun onSaveData() {
        if (checkConnect()) {
            // Progress is shown before the request and hidden on error.
            this.designModel.onSaveMergeDesignInfo(MeshUtil.getInstance().meshId.toInt(), AccountUtils.getInstance().getUserId(), this.mView.getMergeDesign(), this.mView.getSentList(), this.mView.mContext(), object : MyRequestBack<Any>() {
                override fun requestBefore(disposable: Disposable) {
                    super.requestBefore(disposable)
                    this@MergeDesignPresenter.mView.showProgress("")
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    this@MergeDesignPresenter.mView.hideProgress()
                }

                override fun requestSuccess(resultBean: ResultBean<Any>) {
                    this@MergeDesignPresenter.mView.showSuccess("保存成功")
                }
            })
        }
    }

    fun createSentList() {
        if (!checkConnect()) {
            return
        }
        // A cache holding a different number of entries than there are child designs counts as
        // stale. The cache is then rebuilt from scratch, and createNewSent runs once the fetch
        // completes.
        if (this.mView.getListDesign().size != this.mView.getChildSentMap().size) {
            Log.d("MergeDesign==>>", "需要获取子程序的发射列表")
            this.mView.getChildSentMap().clear()
            getChildSentList()
            return
        }
        createNewSent()
    }

    /**
     * Any child without a cached list stops the merged list from being set, but every missing
     * child is still reported.
     */
    private fun createNewSent() {
        val listDesign = this.mView.getListDesign()
        val childSentMap = this.mView.getChildSentMap()
        var success = true
        val sentList = mutableListOf<DesignSentBean>()
        for (design in listDesign) {
            val childList = childSentMap[design.getId()]
            if (childList != null) {
                // The child program runs repeatNum + 1 times, each run followed by a pause entry
                for (i in 0..design.getRepeatNum()) {
                    // With repeatNum 1 and a three-entry child list, this loop runs twice and adds
                    // 2 × (3 + 1) = 8 entries.
                    sentList.addAll(childList)
                    val sentBean = DesignSentBean()
                    sentBean.setSentMode(DesignSentMode.SENT_NONE)
                    sentBean.setDelayTime(design.getDelayTime())
                    sentList.add(sentBean)
                }
            } else {
                success = false
                this.mView.showErr("子程序" + design.getName() + "未生成指令")
            }
        }
        if (success) {
            this.mView.setSentList(sentList)
            PrintMsgUtil.sentBeanToPrint(this.mView.getMergeDesign().getName(), sentList)
            this.mView.showSuccess("指令生成成功")
        }
    }

    /**
     * Fetches each child design's list in order. The shared index i picks the child for each pass,
     * and each pass emits a one-entry map that is merged into the view's cache.
     */
    private fun getChildSentList() {
        val listDesign = this.mView.getListDesign()
        var i = 0
        Observable.just(0).flatMap {
            // repeatUntil resubscribes this whole chain, so each pass reads listDesign[i] with the
            // index advanced by the previous pass.
            val designBean = listDesign[i]
            designModel.onGetDataFromObservable(MeshUtil.getInstance().meshId.toInt(), "sentOrderInfoToMesh", designBean.getId())
        }.flatMap { resultBean ->
            val designBean = listDesign[i]
            val map = LinkedHashMap<String, List<DesignSentBean>>()
            val data = resultBean.getData() as Map<String, Any>?
            if (data != null) {
                val value = data["value"]
                if (value != null) {
                    map.put(designBean.getId(), DesignManager.jsonToSentOrderInfo(value.toString()))
                    return@flatMap Observable.just(map)
                }
            }
            // No stored list on the server, fall back to the locally built one
            map.put(designBean.getId(), DesignManager.getSentOrderInfo(MeshUtil.getInstance().meshId, designBean.getId()))
            Observable.just(map)
        }.repeatUntil {
            // Runs after each pass completes, so the passes stop once every child has been
            // fetched.
            i++
            i == listDesign.size
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnError { throwable -> throwable.printStackTrace() }.doOnNext { map -> if (map.isNotEmpty()) mView.getChildSentMap().putAll(map) }.doOnSubscribe { disposable ->
            addDisposable(disposable)
            mView.showProgress("")
        }.doOnComplete {
            this@MergeDesignPresenter.mView.hideProgress()
            // Completion comes only after the last child's map has been merged, so createNewSent
            // sees a full cache.
            this@MergeDesignPresenter.createNewSent()
        }.subscribe({ }, { this@MergeDesignPresenter.mView.hideProgress() })
    }

    /**
     * The user flag only decides whether a stop message is shown.
     */
    fun stopSent(user: Boolean) {
        checkDisposable?.dispose()
        if (this.sentDisposable != null) {
            val disposable = this.sentDisposable
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
        if (user) {
            mView.showInfo("已停止发送")
        }
    }

    /**
     * When the view's off-first option is set, the group call below is sent first and playback
     * waits 3000 ms, and a previous pending wait is cancelled.
     */
    fun checkSent(repeat: Boolean) {
        if (mView.getOpenOff()) {
            if (checkDisposable != null) {
                val disposable = checkDisposable
                if (disposable != null) {
                    if (!disposable.isDisposed) {
                        disposable.dispose()
                    }
                }
            }
            MeshService.getInstance().onoffSetGroup(255.toByte(), false, 3000, 0, 0.toByte())
            checkDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete { sentOrderToMesh(repeat) }.subscribe()
            return
        }
        sentOrderToMesh(repeat)
    }

    /**
     * Emits one entry index at a time and waits deferTime before each one. The first entry is
     * emitted with no delay.
     */
    private fun sentOrderToMesh(repeat: Boolean) {
        val sentList = mView.getSentList()
        if (sentList.isEmpty()) {
            mView.showInfo("请先生成数据")
            return
        }
        // Cancels any earlier playback or pending wait so two runs never overlap.
        stopSent(false)
        var deferTime = 0L
        var i = 0
        Observable.just(0).flatMap { Observable.just(i).delay(deferTime, TimeUnit.MILLISECONDS) }.subscribeOn(Schedulers.newThread()).repeatUntil {
            // Once the last entry has been emitted, playback ends unless repeat is set. With
            // repeat, it restarts at index 0 with no delay.
            if (i >= sentList.size - 1) {
                if (!repeat) {
                    return@repeatUntil true
                }
                i = 0
                deferTime = 0L
            } else {
                // Pause entries carry their own delay, other entries wait for the time gap to the current one
                val sentBean = sentList[i + 1]
                if (!(sentBean.getSentMode() == DesignSentMode.SENT_NONE)) {
                    deferTime = (sentBean.getTime() - sentList[i].getTime()).toLong()
                } else {
                    deferTime = sentBean.getDelayTime().toLong()
                }
                i++
                return@repeatUntil false
            }
            false
        }.observeOn(AndroidSchedulers.mainThread()).doOnError { throwable -> throwable.printStackTrace() }.doOnNext { num ->
            if (num <= sentList.size - 1) {
                val sentBean = sentList[num]
                val sentMode = sentBean.getSentMode()
                if (sentMode == DesignSentMode.SENT_SINGLE) {
                    DesignManager.sentControl2Mesh(sentBean.getDev() as IControl, sentBean.getSentStatus())
                } else if (sentMode == DesignSentMode.SENT_GROUP) {
                    DesignManager.sentGroup2Mesh(sentBean.getGroupId(), sentBean.getTransitionTime(), sentBean.getSentStatusFromGroup(), sentBean.getGroupSentType(), sentBean.hasOnOffFunctionDev())
                } else if (sentMode == DesignSentMode.SENT_SCENE) {
                    DesignManager.sentScene2Mesh(sentBean.getSceneId(), sentBean.getTransitionTime())
                }
            }
        }.doOnSubscribe { disposable ->
            this@MergeDesignPresenter.sentDisposable = disposable
            this@MergeDesignPresenter.mView.showToast("开始执行")
            this@MergeDesignPresenter.addDisposable(disposable)
        }.doOnComplete { this@MergeDesignPresenter.mView.hideProgress() }.subscribe()
    }

    companion object {
        /**
         * Tag string that matches the literal passed to Log.d in createSentList.
         */
        const val TAG = "MergeDesign==>>"
    }
}
