/*
 * Mirrors the JSON product table described below: a body list of products, each giving company id,
 * product id, device type and a nested block of feature attributes. Nothing here builds or checks
 * the data; fields are filled from the JSON and read back through getters only, with no setters.
 */
package com.calbenor.ble.mghome.entity;

import java.util.List;

/**
 * 产品信息表 (assets/productInfo.json, or the data of the product info request):
 * {"body": [{"companyId", "productId", "deviceType", "attributes": {"lowPower", "switches",
 * "timeSet", "backgroundBrightness", "gatewayType"}}]}
 */
public class ProductBean {

    /**
     * Stays null unless the JSON fills it, since no empty list is assigned here, so callers must
     * check before iterating.
     */
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * 一个产品，按 companyId + productId 查找
     */
    public static class BodyBean {
        private int companyId;
        private int productId;
        private int deviceType;
        /**
         * Null when a product entry carries no attributes object, and getAttributes returns it as
         * is, so callers must check before reading the flags.
         */
        private AttributesBean attributes;

        public int getCompanyId() {
            return companyId;
        }

        public int getProductId() {
            return productId;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }
    }

    /**
     * 产品属性
     */
    public static class AttributesBean {
        //是否低功耗设备
        private boolean lowPower;
        //按键个数
        private int switches;
        //是否支持定时
        private boolean timeSet;
        //是否支持背光亮度
        private boolean backgroundBrightness;
        //网关类型
        private int gatewayType;

        /**
         * Like the getters below, returns the Java default, false or 0, for any field the JSON did
         * not set.
         */
        public boolean isLowPower() {
            return lowPower;
        }

        public int getSwitches() {
            return switches;
        }

        public boolean isTimeSet() {
            return timeSet;
        }

        public boolean isBackgroundBrightness() {
            return backgroundBrightness;
        }

        public int getGatewayType() {
            return gatewayType;
        }
    }
}
