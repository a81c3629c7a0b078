/*
 * Keeps two product catalogs in memory and also stores them as JSON through SPUtils: product
 * attributes matched by product id and company id, and third-party products grouped into lists of
 * devices. Setters replace the memory list and overwrite the stored JSON. Getters reload from
 * storage only while the memory list is empty, so after a restart the first lookup fills the
 * cache. Both lists live in the companion object, so every instance shares them. Lookups return
 * the first match or a new default bean rather than null.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.entity.app.device.ProductAttrBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.utils.NumUtils

class ProductAttrUtil {
    companion object {
        private val deviceTypeList = mutableListOf<ProductAttrBean>()
        private val thirdDevProduct = mutableListOf<ThirdProductBean>()
        private const val SP_KEY = "dev_attr_key"
        private const val SP_KEY_THIRD = "third_product"

        val instance: ProductAttrUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProductAttrUtil()
        }
        @JvmName("obtainInstance") fun getInstance() = instance
    }

    /**
     * 设置产品数据
     */
    fun setAttrMap(list: List<ProductAttrBean>) {
        deviceTypeList.clear()
        deviceTypeList.addAll(list)
        // The stored JSON is what getTypeList falls back to; an empty list is stored as an empty
        // JSON array, so later reads parse it and still find no entries.
        SPUtils.getInstance().put(SP_KEY, GsonUtils.toJson(list))
    }

    /**
     * 设置第三方平台产品
     */
    fun setThirdDevProduct(list: List<ThirdProductBean>) {
        thirdDevProduct.clear()
        thirdDevProduct.addAll(list)
        SPUtils.getInstance().put(SP_KEY_THIRD,GsonUtils.toJson(list))
    }

    /**
     * The first match across all lists wins. If nothing matches, a new empty ProductBean is
     * returned, never null. Stored data is loaded first when the memory copy is empty.
     */
    fun getThirdProduct(productId:Long): ThirdProductBean.ProductBean {
        getThirdProductList().forEach {
            val product = it.devices.firstOrNull { device ->
                device.id == productId
            }
            if (product != null){
                return product
            }
        }
        return ThirdProductBean.ProductBean()
    }
    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the
     * getThirdProductList function of the same name.
     */
    val thirdProductList: MutableList<ThirdProductBean> @JvmName("thirdProductListValue") get() = getThirdProductList()
    fun getThirdProductList():MutableList<ThirdProductBean> {
        // While the cache stays empty, because storage is empty or unparsable, every call tries to
        // load it again.
        if (thirdDevProduct.isEmpty()){
            val listJson = SPUtils.getInstance().getString(SP_KEY_THIRD)
            if (listJson.isNotEmpty()){
                try {
                    thirdDevProduct.addAll(GsonUtils.fromJson<List<ThirdProductBean>>(
                            listJson,
                            GsonUtils.getListType(ThirdProductBean::class.java)
                    ))
                }catch (e:Exception){
                    // A parse failure is only printed; callers then see an empty catalog.
                    e.printStackTrace()
                }
            }
        }
        // The shared backing list itself is returned, so a caller that changes it changes the
        // cache.
        return thirdDevProduct
    }

    fun getProductAttr(pId: Int, companyId: Int): ProductAttrBean {
        getTypeList().forEach {
            // Both ids must match; e.g. pId 5 with companyId 2 skips an entry with productId 5 and
            // companyId 3.
            if (it.productId == pId && companyId == it.companyId)
                return it
        }
        return ProductAttrBean()
    }

    /**
     * Converts both ids with NumUtils.shortToInt and delegates to the Int lookup.
     */
    fun getProductAttr(pId: Short, companyId: Short) = getProductAttr(
            NumUtils.shortToInt(pId),
            NumUtils.shortToInt(companyId))

    private fun getTypeList(): MutableList<ProductAttrBean> {
        if (deviceTypeList.isEmpty()){
            val listJson = SPUtils.getInstance().getString(SP_KEY)
            if (listJson.isNotEmpty()){
                try {
                    deviceTypeList.addAll(GsonUtils.fromJson<List<ProductAttrBean>>(
                            listJson,
                            GsonUtils.getListType(ProductAttrBean::class.java)
                    ))
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        return deviceTypeList
    }
}
