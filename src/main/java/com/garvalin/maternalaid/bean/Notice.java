package com.garvalin.maternalaid.bean;

/**
 * 公告(育儿知识文章)
 */
public class Notice {
	/**
	 * 文章id
	 */
	public String article_id;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 摘要
	 */
	public String summary;
	/**
	 * 图片地址
	 */
	public String image_url;
	/**
	 * 添加时间(秒)
	 */
	public long add_time;
}
