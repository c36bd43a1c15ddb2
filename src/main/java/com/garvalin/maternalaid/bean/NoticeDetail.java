package com.garvalin.maternalaid.bean;

/**
 * 公告详情
 * 
 */
public class NoticeDetail extends Notice {
	/**
	 * 种类名称
	 */
	public String cate_name;
	/**
	 * 公告内容
	 */
	public String content;
	/**
	 * 浏览次数
	 */
	public int views;
}
