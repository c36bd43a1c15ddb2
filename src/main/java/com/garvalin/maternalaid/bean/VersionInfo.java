package com.garvalin.maternalaid.bean;

/**
 * 版本信息
 * 
 */
public class VersionInfo {
	/**
	 * 是否需要验证码
	 */
	public int need_validcode;
	/**
	 * 强制更新标识(1=强制更新)
	 */
	public int force_upgrade;
	/**
	 * 热线(即客服电话)
	 */
	public String hotline;
	/**
	 * 最新版本代码(升级版本)
	 */
	public int versioncode;
	/**
	 * 最新版本名称
	 */
	public String versionname;
	/**
	 * 更新时间
	 */
	public String date;
	/**
	 * 更新内容
	 */
	public String description;
	/**
	 * 最新版本下载地址
	 */
	public String archive;
	/**
	 * 当前版本范围内某个时间段内的公告
	 */
	public String notice;
}
