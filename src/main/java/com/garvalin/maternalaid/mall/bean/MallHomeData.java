package com.garvalin.maternalaid.mall.bean;

import com.garvalin.maternalaid.bean.IconLink;

import java.util.List;

/**
 * 商城页面首页各板块
 */
public class MallHomeData {
    /**广告条*/
    public List<IconLink> ads;
    /**重要优惠*/
    public List<IconLink> Importpreference;
    /**每日特惠*/
    public List<IconLink> Dailyspecial;
    /**分类*/
    public List<ProductCategory> cat;
}
