/*
 * Holds one app-entry link (package, icon, label, target intent, project, module type, link) whose
 * identity is its package name. It can be deep-copied, including its Intent.
 */
package com.garvalin.maternalaid.bean;

import android.content.Intent;

/**
 * 应用链接信息
 * 
 */
public class AppLink implements Cloneable {
	/**
	 * 包名
	 */
	public String packageName;
	/**
	 * 图标地址或资源文件名
	 */
	public String icon;
	/**
	 * 标签
	 */
	public String lable;
	/**
	 * 通知个数
	 */
	public String notices;
	/**
	 * 目标
	 */
	public Intent target;
	/**
	 * 所属项目
	 */
	public int project;
	/**
	 * 模块类型
	 */
	public int moduleType;
	public String link;
	
	public AppLink() {
	}

	public AppLink(String packageName, String icon, String lable, Intent target) {
		this.packageName = packageName;
		this.icon = icon;
		this.lable = lable;
		this.target = target;
	}
	
	/**
	 * Two links are equal only when the other link's packageName is non-null and equal to this
	 * one's; a link whose packageName is null equals nothing but itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof AppLink) {
				AppLink al = (AppLink)obj;
				if (al.packageName != null) {
					return al.packageName.equals(this.packageName);
				}
			}
		}
		return false;
	}
	
	/**
	 * Stays consistent with equals by hashing only packageName, with 0 for null.
	 */
	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The target Intent is cloned so that changing the copy's intent does not affect the
		// original; the String fields are shared because they are immutable.
		AppLink copy = new AppLink(packageName, icon, lable, target != null ? (Intent)target.clone() : null);
		copy.notices = notices;
		copy.project = project;
		copy.moduleType = moduleType;
		copy.link = link;
		return copy;
	}
}
