/*
 * Plain holder of public reply fields, with no logic of its own.
 */
package com.garvalin.maternalaid.nursesrv.bean;

public class NurseReply {

	public String portrait;
	
	public String realname;
	
	public long addtime;
	
	public int uid;
	
	public String content;
}
