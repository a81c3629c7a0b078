/*
 * Builds the third-party device list for the ILifeFgm view from locally stored floor data,
 * filtered by a selected room and product, and keeps check marks across rebuilds. changeRoom and
 * changeProduct store the new filter and call refreshData. refreshData walks
 * MeshLocalStoage.serviceData on a new thread and hands products, nodes and a tab-change flag to
 * the main thread. Check state is kept as device ids in mCheckDevList and is copied onto each
 * ThirdDeviceBean on every rebuild. refreshDeviceList passes all third-party devices to
 * GatewayUtil, ignoring both filters.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.model.bc.HomeModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILifeFgm
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

class LifePresenter : BasePresenter<ILifeFgm>() {
    /**
     * Product filter for refreshData; a device is kept only when its productId equals this bean's
     * id.
     */
    private var mSelProductBean: ThirdProductBean.ProductBean? = null
    private var refreshDataDisposable: Disposable? = null

    fun changeRoom(roomBean: RoomBean?) {
        mSelRoom = roomBean
        refreshData()
    }

    fun changeProduct(productBean: ThirdProductBean.ProductBean?) {
        mSelProductBean = productBean
        refreshData()
    }

    private var mProducts = mutableListOf<ThirdProductBean.ProductBean>();
    /**
     * Ids of checked devices. It is a CopyOnWriteArrayList because refreshData reads it on a
     * background thread while changeCheck may change it.
     */
    private var mCheckDevList: MutableList<Long> = CopyOnWriteArrayList<Long>()
    fun changeCheck(thirdDeviceBean: ThirdDeviceBean, check: Boolean) {
        if (check) {
            // Checking an id that is already present adds nothing, so each id appears at most
            // once.
            val checkedId = mCheckDevList.find { v: Long ->
                v == thirdDeviceBean.id
            }
            if (checkedId == null) {
                mCheckDevList.add(thirdDeviceBean.id)
            }
        } else {
            mCheckDevList.remove(thirdDeviceBean.id)
        }
    }

    /**
     * Declared before mSelRoom because Kotlin runs property initializers in declaration order, and
     * mSelRoom's initializer calls homeModel.
     */
    private val homeModel = HomeModel()

    /**
     * 当前房间
     */
    private var mSelRoom = homeModel.getUserCacheRoom();

    fun refreshData() {
        // Cancels any earlier run, so only the latest rebuild reaches the view.
        refreshDataDisposable?.dispose()
        Observable.create(object : ObservableOnSubscribe<Map<String, Any?>> {
            override fun subscribe(emitter: ObservableEmitter<Map<String, Any?>>) {
                val data = MeshLocalStoage.getInstance().serviceData
                val notes = arrayListOf<BaseNode>()
                val products = arrayListOf<ThirdProductBean.ProductBean>()
                data.forEach {
                    val roomList = it.roomList
                    roomList.forEach {
                        // With a room selected, every other room is skipped; returning from this
                        // forEach lambda acts as continue. With no room selected, all rooms are
                        // visited.
                        if (mSelRoom != null && mSelRoom?.id == it.id) {

                        } else if (mSelRoom != null && mSelRoom?.id != it.id) {
                            return@forEach
                        }
                        //创建所有的产品类型列表
                        it.thirdDeviceList?.forEach {
                            var product = products.find { v: ThirdProductBean.ProductBean -> v.id == it.productId }
                            if (product == null) {
                                products.add(it.product)
                            }
                        }
                        // Both branches filter the same way: only devices of the selected product
                        // are kept.
                        var roomThirdDevice = if (mSelRoom != null && mSelRoom?.id == it.id) {
                            it.thirdDeviceList?.filter { v: ThirdDeviceBean ->
                                v.productId == mSelProductBean?.id
                            }
                        } else {
                            it.thirdDeviceList?.filter { v: ThirdDeviceBean ->
                                v.productId == mSelProductBean?.id
                            }
                        }


                        // Without a selected room, each room with matching devices becomes a group
                        // node whose children are those devices, and rooms with none are left out.
                        // With a room selected, its devices are added flat.
                        if (mSelRoom == null) {
                            // 未选房间时按房间分组显示
                            if (!roomThirdDevice.isNullOrEmpty()) {
                                roomThirdDevice.forEach {
                                    val checkedId = mCheckDevList.find { v: Long ->
                                        v == it.id
                                    }
                                    it.check = checkedId != null
                                }
                                val childNodes = arrayListOf<BaseNode>()
                                childNodes.addAll(roomThirdDevice)
                                it.childNoteList = childNodes
                                notes.add(it)
                            }
                        } else if (roomThirdDevice != null) {
                            // 已选房间时直接显示设备
                            roomThirdDevice.forEach {
                                val checkedId = mCheckDevList.find { v: Long ->
                                    v == it.id
                                }
                                it.check = checkedId != null
                            }
                            notes.addAll(roomThirdDevice)
                        }
                    }
                }

                //设置类型是否有变
                val sameSize = products.size == mProducts.size
                // Tabs need rebuilding when the count differs or any position differs in id or
                // devName. For example, old [A, B] and new [A, C] give true, and the same list in
                // the same order gives false. The labeled return only skips the current index, but
                // result stays true once set.
                val needChangeTab = if(sameSize){
                    var result = false
                    products.forEachIndexed { index, v ->
                        val product = mProducts[index]
                        if(product.id!=v.id || product.devName!=v.devName){
                            result = true
                            return@forEachIndexed
                        }
                    }
                    result
                }else true

                emitter.onNext(mapOf("products" to products, "notes" to notes,"needChangeTab" to needChangeTab))
            }

        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Map<String, Any?>> {
                override fun onSubscribe(d: Disposable) {
                    // Stored so the next refreshData can cancel this run.
                    refreshDataDisposable = d
                    addDisposable(d)
                }

                override fun onNext(t: Map<String, Any?>) {
                    val needChangeTab = t["needChangeTab"] as Boolean
                    // The new product list becomes the baseline for the next comparison even when
                    // the tabs are not re-initialised.
                    mProducts = t["products"] as MutableList<ThirdProductBean.ProductBean>
                    if (needChangeTab) {
                        mView.initProductTypes(mProducts)
                    }
                    val notes = t["notes"] as MutableList<BaseNode>
                    mView.setList(notes)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    mView.showErr(e.message ?: "")
                }

                override fun onComplete() {

                }

            })

    }

    fun refreshDeviceList() {
        // Gathers the third-party devices of every room on every floor, skipping rooms whose list
        // is null.
        val roomThirdDevice = arrayListOf<ThirdDeviceBean>()
        for (floorBean in MeshLocalStoage.getInstance().serviceData) {
            for (roomBean in floorBean.roomList) {
                if (roomBean.thirdDeviceList != null) {
                    roomThirdDevice.addAll(roomBean.thirdDeviceList)
                }
            }

        }
        GatewayUtil.INSTANCE.refreshDeviceList(roomThirdDevice);
    }
}
