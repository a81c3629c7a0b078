/*
 * Loads third-party products from ThirdDevMode and groups them by devType into ThirdProductBean
 * entries named by ThirdDevConst.getTypeName. The grouped list is stored in ProductAttrUtil and
 * then flattened for a sectioned list view. changeDataType turns each group into a header item of
 * kind 1, followed by one kind-2 item per device, and passes the flat list to the view. If the
 * data or the "thirdPartyProduct" key is missing, the request ends without telling the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.ThirdDevConst
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean.ProductBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductListItemBean
import com.calbenor.ble.mgsmart.model.bc.ThirdDevMode
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IThirdDevice
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil

class ThirdDevicePresenter : BasePresenter<IThirdDevice>() {
    /**
     * ThirdDevMode supplies the product list for getThirdList.
     */
    private val mModel = ThirdDevMode()
    fun getThirdList() {
        mModel.getThirdProductsOfType(mView.mContext(),object : MyRequestBack<Map<String, List<ProductBean>>>() {
            override fun requestSuccess(result: ResultBean<Map<String, List<ProductBean>>>) {
                val mData = result.data
                mData?.let {
                    val typeList = mData["thirdPartyProduct"]
                    typeList?.let {
                        // groupBy keeps each devType in the order it first appears, and keeps the
                        // input order inside each group. For example, products a(A), b(B), c(A)
                        // give A:[a,c] and B:[b].
                        val map = typeList.groupBy { it.devType }
                        val products = ArrayList<ThirdProductBean>()
                        for (mutableEntry in map) {
                            val product = ThirdProductBean()
                            product.companyName = ThirdDevConst.getTypeName(mutableEntry.key)
                            product.devices = mutableEntry.value
                            products.add(product)
                        }
                        // The grouped products are saved in ProductAttrUtil before the view gets
                        // the flattened copy.
                        ProductAttrUtil.getInstance().setThirdDevProduct(products)
                        changeDataType(products)
                    }
                }
            }
        })

    }

    /**
     * 当前数据为多层List
     * type / devicesList
     * 转换成 一层list
     * 如： type / device / type/device
     */
    fun changeDataType(list: List<ThirdProductBean>) {
        // Two groups holding 2 and 0 devices give [header, body, body, header]; the item kinds are
        // 1 for headers and 2 for devices.
        var arrayList = ArrayList<ThirdProductListItemBean>()
        for (item in list) {
            var headItem = ThirdProductListItemBean(1)
            headItem.title = item.companyName
            arrayList.add(headItem)
            // A group whose devices list is null still adds its header, with no device items under
            // it.
            item.devices?.let{
                for (device in it) {
                    var bodyItem = ThirdProductListItemBean(2)
                    bodyItem.bean = device
                    arrayList.add(bodyItem)
                }
            }
        }
        // The view always gets the list, even when it is empty, such as when no products came
        // back.
        mView.loadTypeListSuccess(arrayList)

    }
}
