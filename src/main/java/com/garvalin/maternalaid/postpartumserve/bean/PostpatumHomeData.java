/*
 * Groups the three lists from the server that the postpartum home page is built from.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import com.garvalin.maternalaid.bean.IconLink;

import java.util.List;

/**
 * 月子首页的数据对象
 */
public class PostpatumHomeData {
    public List<IconLink> imagelist; // Banner广告图
    public List<ServiceProduct> goodslist; // 月子服务列表
    public List<IconLink> ads; // 广告图
}
