/*
 * Plain data holder for one listed product, with public fields read directly and float prices.
 */
package com.garvalin.maternalaid.postnatalsrv.bean;

public class ServiceProduct {
    public String store_id;
    public int goods_id;
    public String goods_name;
    public float price;
    public float market_price;
    public String default_image;
    public String summary;
}
