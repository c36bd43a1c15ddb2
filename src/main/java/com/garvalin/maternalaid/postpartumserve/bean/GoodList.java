/*
 * A plain getter and setter holder for one listed life-service item: its id, name, owning store,
 * default image, prices and summary. Every value is stored as received, with no conversion or
 * checks in the accessors.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

/**
 * 类名: GoodList.java
 * 描述: 生活服务实体信息
 */
public class GoodList {
    private String goods_id;// 商品id
    private String goods_name;// 商品名称
    private String store_id;// 商家id

    private String default_image;// 默认图片
    /**
     * Kept as text, unlike the float prices in ServiceProduct. Both price fields must be parsed
     * before any arithmetic or comparison.
     */
    private String market_price;// 市场价格
    private String summary;// 简要描述
    private String price;// 价格

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getDefault_image() {
        return default_image;
    }

    public String getMarket_price() {
        return market_price;
    }

    public String getSummary() {
        return summary;
    }

    public String getPrice() {
        return price;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
