/*
 * Plain public-field holder with no methods. It pairs scalar fields with two lists: mmlist of
 * Nurse objects and replay of NurseReply objects.
 */
package com.garvalin.maternalaid.nursesrv.bean;

import java.util.List;

public class NurseRequestResult {

	public String summary;
	
	public int u_serviesclass;
	
	public int age;
	
	public String address;
	
	public String u_wage;
	
	public String u_nationplace;
	
	public long begin_date;
	
	public long end_date;
	
	public List<Nurse> mmlist;
	
	public List<NurseReply> replay;
}
