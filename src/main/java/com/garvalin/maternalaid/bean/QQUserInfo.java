/*
 * Plain holder for a user profile reply: nickname, gender, several figureurl variants, membership
 * flags and levels as strings, plus a ret code and msg.
 */
package com.garvalin.maternalaid.bean;

public class QQUserInfo {
	public String nickname;
	public String gender;
	public String figureurl;
	public String figureurl_1;
	public String figureurl_2;
	public String figureurl_qq_1;
	public String figureurl_qq_2;
	public String is_yellow_vip;
	public String vip;
	public String yellow_vip_level;
	public String level;
	public String is_yellow_year_vip;
	public int ret;
	public String msg;
}
