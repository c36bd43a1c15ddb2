/*
 * Extends ServiceProduct with what the detail page adds: category, store, image gallery, stock,
 * favourite flag and description.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import java.util.List;

public class SrvProductDetail extends ServiceProduct {
    public String cate_id;
    public String cate_name;
    public String store_name;
    public List<String> image_list;
    public int stock;
    public int collected; // 是否收藏
    public String description;
}
