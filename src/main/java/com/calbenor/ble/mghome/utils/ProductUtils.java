/*
 * Holds product attribute data in one lazily created singleton. The data comes either from a
 * network request through PLProductModel or from the bundled productInfo.json asset.
 * initProductInfo asks for fresh data and falls back to the asset on error, while every reader
 * loads the asset first if pBean is still null. Lookups scan the body list for an entry whose
 * company id and product id both match.
 */
package com.calbenor.ble.mghome.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.calbenor.ble.mghome.entity.ProductBean;
import com.calbenor.ble.mghome.entity.ResultBean;
import com.calbenor.ble.mghome.model.deal.PLProductModel;
import com.calbenor.ble.mghome.model.network.BaseRequestBack;

/**
 * 设备属性管理类，单例存储。
 */
public class ProductUtils {
    /**
     * Null until the network response arrives or the asset is read; a later network result
     * overwrites data loaded from the asset.
     */
    private ProductBean pBean;
    private PLProductModel plModel;

    private ProductUtils(){
        plModel = new PLProductModel();
    }

    /**
     * Holder idiom: the instance is built the first time getInstance runs, and class
     * initialization ensures it is built only once.
     */
    private static class ProductHolder{
        private static ProductUtils instance = new ProductUtils();
    }

    public static ProductUtils getInstance(){
        return ProductHolder.instance;
    }

    public ProductBean getpBean() {
        if (pBean == null){
            getCacheProductInfo();
        }

        return pBean;
    }

    public void initProductInfo() {
        plModel.getProductInfo(this, new BaseRequestBack<ProductBean>() {
            @Override
            public void onError(Throwable throwable) {
                // When the request fails, the bundled asset is loaded so that lookups still have
                // data.
                getCacheProductInfo();
            }

            @Override
            public void onNext(ResultBean<ProductBean> response) {
                pBean = response.getData();
            }

            @Override
            public void onSubscribe() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reads the asset file into a string and parses it; callers use it whenever pBean is null.
     */
    private void getCacheProductInfo(){
        String str = ResourceUtils.readAssets2String("productInfo.json");
        pBean = GsonUtils.fromJson(str, ProductBean.class);
    }

    public boolean isLowPower(int companyId, int pId){
        if (pBean == null){
            getCacheProductInfo();
        }

        for (ProductBean.BodyBean bean : pBean.getBody()){
            // The first entry matching both ids wins; for example, companyId 1 with pId 5 matches
            // only an entry whose company id is 1 and product id is 5.
            if (companyId == bean.getCompanyId() && pId == bean.getProductId()){
                return bean.getAttributes().isLowPower();
            }
        }

        // Products that are not found are treated as not low power.
        return false;
    }

    public ProductBean.BodyBean getProductBean(int companyId, int pId){
        if (pBean == null){
            getCacheProductInfo();
        }

        for (ProductBean.BodyBean bean : pBean.getBody()){
            if (companyId == bean.getCompanyId() && pId == bean.getProductId()){
                return bean;
            }
        }

        // Returns null when no entry matches, so callers must check the result.
        return null;
    }
}
