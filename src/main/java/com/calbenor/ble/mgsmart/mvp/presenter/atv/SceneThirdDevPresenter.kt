/*
 * Keeps the third-party devices of a scene, offers their products as filter types and returns the
 * edited list on save. setData replaces the list, passes it to GatewayUtil and sends the view one
 * product per distinct productId, in first-seen order. refreshDevList shows the devices of one
 * product. removeDev drops a device, so later filters and save leave it out.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneThirdDev
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

class SceneThirdDevPresenter : BasePresenter<ISceneThirdDev>() {
    private var mDataList: MutableList<ThirdDeviceBean> = mutableListOf()

    fun setData(data: List<ThirdDeviceBean>) {
        mDataList.clear()
        mDataList.addAll(data)
        // the gateway util learns the devices controlled here (and asks their link state), as the life lists do
        GatewayUtil.INSTANCE.refreshDeviceList(data)
        val tempProductList:MutableList<ThirdProductBean.ProductBean> = mutableListOf()
        mDataList.forEach { device ->
            if(tempProductList.none { it.id == device.productId}) tempProductList.add(device.product)
        }
        mView.initProductTypes(tempProductList)
    }

    fun refreshDevList(productBean: ThirdProductBean.ProductBean) {
        val tempList: MutableList<BaseNode> = mutableListOf()

        // Only devices whose productId matches the chosen product's id are shown.
        val collection = mDataList.filter { it.productId == productBean.id }
        tempList.addAll(collection)
        mView.setList(tempList)
    }

    fun removeDev(deviceBean: ThirdDeviceBean) {
        mDataList.remove(deviceBean)
    }

    fun save(){
        // The view receives a new ArrayList rather than mDataList itself.
        val deviceList = ArrayList<ThirdDeviceBean>()
        deviceList.addAll(mDataList)
        mView.saveSuccess(deviceList)
    }
}
