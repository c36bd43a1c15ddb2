/*
 * Plain holder for registration form fields, all strings: account, contact, region ids, mall area,
 * referral data and version.
 */
package com.garvalin.maternalaid.bean;

public class RegistInfo {
	public String username;
	public String mobile;
	public String password;
	public String province_id;
	public String city_id;
	public String dist_id;
	public String area_id;	// 商城区域
	public String email;
	public String realname;
	public String address;
	public String code;
	public String invitation_code;
	public String referer;	// 推荐人，即invitation_code对应的用户
	public String version;
}
