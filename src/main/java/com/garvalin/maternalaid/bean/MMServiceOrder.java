package com.garvalin.maternalaid.bean;

/**
 * 妈妈会服务订单
 * 
 */
public class MMServiceOrder extends ServiceOrder {
	/**
	 * 评分
	 */
	public int rating;
}
