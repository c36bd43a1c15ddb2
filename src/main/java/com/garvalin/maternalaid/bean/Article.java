package com.garvalin.maternalaid.bean;

/**
 * 首页推荐文章
 */
public class Article {
	/**
	 * 标题
	 */
	public String title;
}
