/*
 * Service order that adds a category name and a job field.
 */
package com.garvalin.maternalaid.bean;

public class ExpertServiceOrder extends ServiceOrder {
	public String cate_name;
	public String job;
}
