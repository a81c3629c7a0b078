/*
 * Requests product information from a fixed remote endpoint through the inherited request helper,
 * passing along the caller's tag and callback.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.entity.ProductBean;
import com.calbenor.ble.mghome.model.network.BaseRequestBack;

public class PLProductModel extends BaseModel {
    public void getProductInfo(Object tag, BaseRequestBack<ProductBean> baseRequestBack) {
        request(baseAPI.loadProductBean("https://manufacture.ralrirex.com.cn/productInfo/v1"), tag, baseRequestBack);
    }
}
