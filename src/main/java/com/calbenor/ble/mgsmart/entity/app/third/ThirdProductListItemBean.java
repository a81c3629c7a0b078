package com.calbenor.ble.mgsmart.entity.app.third;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the third-party product list: item type 1 a maker's title row, 2 one of its products.
 */
public class ThirdProductListItemBean implements MultiItemEntity {
    private int itemType;
    private String title;
    private ThirdProductBean.ProductBean bean;

    public ThirdProductListItemBean(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ThirdProductBean.ProductBean getBean() {
        return bean;
    }

    public void setBean(ThirdProductBean.ProductBean bean) {
        this.bean = bean;
    }
}
