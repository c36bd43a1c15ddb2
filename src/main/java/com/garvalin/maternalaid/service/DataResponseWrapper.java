/*
 * Turns a raw Volley string into a code and content pair and routes it to the matching hook. The
 * body must be JSON with an int code and a content value. For example, {"code":200,"content":"ok"}
 * calls onResponseContent("ok"), while code 401 calls onResponseFail with its content. An empty
 * body goes to onResponseEmpty and an unparsable one to onResponseBadFormat; both toast only when
 * a Context was given.
 */
package com.garvalin.maternalaid.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;

import org.json.JSONObject;

public abstract class DataResponseWrapper extends DataResponse {
	private Context mContext;
	
	public DataResponseWrapper(Context context) {
		this.mContext = context;
	}
	
	public DataResponseWrapper() {
	}
	
	public abstract void onResponseContent(String response);
	
	 /**
	  * Final, so subclasses cannot skip the parsing; super first runs the dismiss hook and clears
	  * isLoading.
	  */
	 @Override
     final public void onResponse(String response) {
         super.onResponse(response);
         if (TextUtils.isEmpty(response)){
        	 onResponseEmpty();
         } else {
        	 String content;
        	 CodeContent codeContent;
        	 try {
				 JSONObject jsonObj = new JSONObject(response);
				 int code = jsonObj.getInt("code"); 
				 content =jsonObj.getString("content");
				 JETLog.d("MyVolley", "code=" + code + ",content=" + content);
				 codeContent = new CodeContent(code, content);
			} catch (Exception e) {
				e.printStackTrace();
				onResponseBadFormat();
				return;
			}
			// onResponseCodeContent sees every parsed reply, whatever its code, before the success
			// or failure hook runs.
			onResponseCodeContent(codeContent);
			if (codeContent.code==200){
				onResponseContent(content);
			} else {
				onResponseFail(codeContent.content);
			}
         }
     }
	 
	 public void onResponseCodeContent(CodeContent codeContent){
		 
	 }
	 
	 protected void onResponseEmpty(){
		 if (mContext != null){
			 T.showShort(mContext, "reponse empty");
		 }
	 }
	 
	 protected void onResponseFail(String failContent){
        
	 }
	 
	 protected void onResponseBadFormat(){
		 if (mContext != null){
			 T.showShort(mContext, "reponse wrong format");
		 }
	 }
 
	 
	 @Override
     public void onErrorResponse(VolleyError error) {
         super.onErrorResponse(error);
         // Shows the HTTP status only when a server reply arrived; errors without a reply have no
         // networkResponse and get no toast.
         if ( null != error.networkResponse && mContext != null) {
        	 T.showShort(mContext, "networkResponse statusCode=" + error.networkResponse.statusCode);
         }
     }
	
}
