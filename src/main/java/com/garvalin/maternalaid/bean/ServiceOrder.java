package com.garvalin.maternalaid.bean;

/**
 * 服务预约订单
 */
public class ServiceOrder {
	/**
	 * 服务id
	 */
	public int service_id;
	/**
	 * 预约单号
	 */
	public String reservation_sn;
	/**
	 * 完成状态 0未完成 1已完成
	 */
	public int finish_status;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 下单时间(秒)
	 */
	public long add_time;
	/**
	 * 预约金额
	 */
	public float reservation_amount;
}
