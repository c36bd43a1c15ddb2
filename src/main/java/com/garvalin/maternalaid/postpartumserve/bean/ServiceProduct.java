/*
 * One postpartum service product: numeric id, name, summary, image, and market and selling prices.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

public class ServiceProduct {
    public String summary;
    public int goods_id;
    public String goods_name;
    public String image;
    public float market_price;
    public float price;
}
