package com.garvalin.maternalaid.bean;

import java.util.List;

/**
 * 首页数据
 */
public class MyHomeData {
	/**
	 * 所在区域ID
	 */
	public String areaId;
	/**
	 * 配送费用
	 */
	public float shipping_fee;
	/**
	 * 配送费用限额
	 */
	public float shipping_limit_amount;
	/**
	 * 配送费用提示
	 */
	public String shipping_limit_notice;
	/**
	 * 公告
	 */
	public String notice;
	/**
	 * 广告
	 */
	public List<IconLink> ads;

	/**
	 * 包
	 */
	public List<ColorIconLink> bundles;
	
	/**
	 * 文章
	 */
	public List<Article> article;
	
	/**
	 * 首页部分模块
	 */
	public List<IconLink> ads_main;
}
