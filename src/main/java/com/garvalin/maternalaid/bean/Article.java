package com.garvalin.maternalaid.bean;

/**
 * 首页推荐文章
 */
public class Article {
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 文章id, 点击后打开文章详情
	 */
	public String article_id;
}
