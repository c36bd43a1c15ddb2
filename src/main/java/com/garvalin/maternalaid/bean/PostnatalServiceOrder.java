/*
 * Service order that adds only a category name to the fields it inherits.
 */
package com.garvalin.maternalaid.bean;

public class PostnatalServiceOrder extends ServiceOrder {
	/**
	 * 种类名称
	 */
	public String cate_name;
}
