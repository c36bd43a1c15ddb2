/*
 * Adds category, store name, stock count and a full description to the list product fields.
 */
package com.garvalin.maternalaid.postnatalsrv.bean;

public class SrvProductDetail extends ServiceProduct {
    public String cate_id;
    public String cate_name;
    public String store_name;
    public int stock;
    public String description;
}
