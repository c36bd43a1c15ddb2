/*
 * Builds signed POST requests for the server's health-record actions and hands them to the Volley
 * wrapper, whose DataResponse callback receives the result. Every method follows the same steps:
 * pick an action name, collect RequestParam pairs, wrap them in a SignHttpURLHelper and post to
 * SignHttpURLHelper.API. Optional string parameters are left out entirely when null rather than
 * sent empty.
 */
package com.garvalin.maternalaid.healthprofile.service;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

public class DataService {
	public static final void getUserHealthFileRecords(MyVolley volley, DataResponse dataResponse) {
		String reqAction = "User.getAllhealth";
		// Fetching all records sends no parameters, so null is passed as the parameter list.
		SignHttpURLHelper getAllReq = new SignHttpURLHelper(reqAction,2, null);
		volley.doPostRequest(SignHttpURLHelper.API, getAllReq.getPost(), dataResponse);
	}
	
	public static final void addHealthFileRecord(String content ,int type,long date,int is_notice,String notice_time,
			String createdatetime,MyVolley volley, DataResponse dataResponse) {
		String reqAction = "User.createhealth";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		// content, create_datetime and notice_time are optional. type, date and is_notice are
		// always sent as decimal strings; for example, type 2 becomes "2".
		if(content!=null){
			reqParamLst.add(new RequestParam("content", content));
		}
		reqParamLst.add(new RequestParam("type", Integer.toString(type)));
		// The date arrives here as a long, while HealthFileRecord stores date as an int.
		reqParamLst.add(new RequestParam("date", Long.toString(date)));
		reqParamLst.add(new RequestParam("is_notice", Integer.toString(is_notice)));
		if (createdatetime != null) {
			reqParamLst.add(new RequestParam("create_datetime", createdatetime));
		}
		if (notice_time != null) {
			reqParamLst.add(new RequestParam("notice_time", notice_time));
		}
		
		SignHttpURLHelper addReqcordReq = new SignHttpURLHelper(reqAction,2, reqParamLst);
		volley.doPostRequest(SignHttpURLHelper.API, addReqcordReq.getPost(), dataResponse);
	}
	
	public static final void queryMonthHealthFileRecord(int type,String ym, MyVolley volley, DataResponse dataResponse) {
		String reqAction = "User.get_health";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		reqParamLst.add(new RequestParam("type", Integer.toString(type)));
		// Without ym, the request carries only the type.
		if(ym!=null){
			reqParamLst.add(new RequestParam("ym", ym));
		}
		SignHttpURLHelper addReqcordReq = new SignHttpURLHelper(reqAction,2, reqParamLst);
		volley.doPostRequest(SignHttpURLHelper.API, addReqcordReq.getPost(), dataResponse);
	}
	public static final void updateHealthFileRecord(int id,String content ,int type,long date,int is_notice,
			String notice_time, MyVolley volley, DataResponse dataResponse) {
		String reqAction = "User.updatehealth";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		// Update identifies the record by id and resends the same fields as add, except
		// create_datetime, which it never sends.
		reqParamLst.add(new RequestParam("id", Integer.toString(id)));
		if(content!=null){
			reqParamLst.add(new RequestParam("content", content));
		}
		reqParamLst.add(new RequestParam("type", Integer.toString(type)));
		reqParamLst.add(new RequestParam("date", Long.toString(date)));
		reqParamLst.add(new RequestParam("is_notice", Integer.toString(is_notice)));
		if (notice_time != null) {
			reqParamLst.add(new RequestParam("notice_time", notice_time));
		}
		
		SignHttpURLHelper updReqcordReq = new SignHttpURLHelper(reqAction,2, reqParamLst);
		volley.doPostRequest(SignHttpURLHelper.API, updReqcordReq.getPost(), dataResponse);
	}

	public static final void deleteHealthRecord(int id, MyVolley volley, DataResponse dataResponse) {
		String reqAction = "User.deletehealth";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		// Deletion needs only the record id.
		reqParamLst.add(new RequestParam("id", Integer.toString(id)));
		SignHttpURLHelper deleteReq = new SignHttpURLHelper(reqAction,2, reqParamLst);
		volley.doPostRequest(SignHttpURLHelper.API, deleteReq.getPost(), dataResponse);
	}
}
