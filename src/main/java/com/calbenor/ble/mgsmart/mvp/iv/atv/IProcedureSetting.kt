/*
 * View contract for a timed procedure editor. The view holds the sent beans, selected rooms,
 * content list, time list, a keyed status map and the design parameters, and it exposes the design
 * id and name. These are read through getters and written through setters. The view is also handed
 * a Disposable and an RxJava emitter of integer lists.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignItemBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

interface IProcedureSetting : BaseView {
    fun getSentBeanList():List<DesignSentBean>
    fun getSelDevList(): List<RoomBean>
    fun setSelDevList(data: List<DeviceDesignBean>, oldData: List<RoomBean>)
    fun initSentDisposable(sendDis: Disposable)
    fun initSentBeanList(listSend: List<DesignSentBean>)
    fun getContentList(): List<DeviceDesignBean>
    fun getTimeList(): MutableList<Int>
    /**
     * Here the inner maps are read-only Map, but setStatusInTime takes MutableMap inner maps, so a
     * value read back cannot be passed straight to the setter without conversion.
     */
    fun getStatusInTime(): MutableMap<String,Map<Int,DesignItemBean>>
    fun setStatusInTime(data: MutableMap<String, MutableMap<Int, DesignItemBean>>)
    fun getDesignParams(): DesignParamsBean
    fun setTimeList(list: MutableList<Int>)
    fun setDesignParams(params: DesignParamsBean)
    fun setSceneEmitter(emitter: ObservableEmitter<MutableList<Int>>)
    fun getDesignId(): String
    fun getDesignName(): String
    fun finishSceneIdGet()
    fun refreshTimeRecycler()
}

// Property forms of the getters above, as the presenter reads them.
val IProcedureSetting.sentBeanList: List<DesignSentBean> get() = getSentBeanList()
val IProcedureSetting.selDevList: List<RoomBean> get() = getSelDevList()
val IProcedureSetting.contentList: List<DeviceDesignBean> get() = getContentList()
val IProcedureSetting.designId: String get() = getDesignId()
val IProcedureSetting.designName: String get() = getDesignName()
/**
 * These two are read-write: assigning timeList or designParams calls the matching setter, so
 * whatever that setter does also runs on a plain assignment.
 */
var IProcedureSetting.timeList: MutableList<Int>
    get() = getTimeList()
    set(value) = setTimeList(value)
var IProcedureSetting.designParams: DesignParamsBean
    get() = getDesignParams()
    set(value) = setDesignParams(value)
