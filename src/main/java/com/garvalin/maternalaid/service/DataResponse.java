/*
 * A base callback for Volley requests that also carries caller-set arguments (a string, an object,
 * two ints and a flag) to read back when the reply arrives. onResponse, onErrorResponse and
 * onNetworkUnavailable each call the onDismissProgressDlg hook and then clear isLoading.
 * Subclasses that override them should call super to keep that flag correct. The token, action and
 * tag hooks do nothing or return null unless overridden.
 */
package com.garvalin.maternalaid.service;

import com.android.volley.VolleyError;

/**
 * @functions volley网络请求回调接口及公共参数设置
 */
public abstract class DataResponse {
	private String strArgs;
	private Object objArg;
	private int intArg0;
	private int intArg1;
	private boolean boolArgs;
	private boolean isLoading;
	
	/**
	 * A public counter of refresh requests, set back to 0 by resetRefreshCounts.
	 */
	public int refreshReqCounts=0;//刷新请求的次数
	
	public String getStrArgs() {
		return strArgs;
	}

	public int getIntArg0() {
		return intArg0;
	}

	public int getIntArg1() {
		return intArg1;
	}

	public boolean getBoolArgs() {
		return boolArgs;
	}

	public void setStrArgs(String strArgs) {
		this.strArgs = strArgs;
	}

	public void setIntArg1(int intArg1) {
		this.intArg1 = intArg1;
	}

	public void setIntArg0(int intArg0) {
		this.intArg0 = intArg0;
	}

	public void setBoolArgs(boolean boolArgs) {
		this.boolArgs = boolArgs;
	}
	
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	
	public void setObjArg(Object objArg) {
		this.objArg = objArg;
	}
	
	public Object getObjArg(){
		return objArg;
	}
	
	public boolean isLoading() {
		return isLoading;
	}


	public String getRequestTag() {
		return null;
	}
	
	public void onResponse(String response) {
		onDismissProgressDlg();
		isLoading = false;
	}

	public void onErrorResponse(VolleyError error) {
		onDismissProgressDlg();
		isLoading = false;
	}
	
	public void onExpiredAccesstoken(){
		
	}
	
	public void onExpiredRefreshToken(){
		
	}
	
	public void onAccesstokenNull(){
		
	}
	
	public void setAction(String action){
		
	}
	
	public String getAction(){
		return null;
	}
	
	public void onNetworkUnavailable() {
		onDismissProgressDlg();
		isLoading = false;
	}
	
	public void onDismissProgressDlg() {

	}
	
	public void resetRefreshCounts() {
		refreshReqCounts = 0;
	}
}
