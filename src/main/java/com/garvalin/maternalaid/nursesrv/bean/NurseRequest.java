/*
 * Plain holder of public fields such as bill_sn and bill_status, with no methods.
 */
package com.garvalin.maternalaid.nursesrv.bean;

public class NurseRequest {

	public int id;
	
	public String bill_sn;
	
	public long addtime;
	
	public int bill_status;
	
	public int newreplay;
	
	public int replays;
}
