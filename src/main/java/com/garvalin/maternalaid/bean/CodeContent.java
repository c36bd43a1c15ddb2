/*
 * Holds a numeric code with content text, plus two alternative description fields.
 */
package com.garvalin.maternalaid.bean;

/**
 * 码和内容
 * 
 */
public class CodeContent {
	public int code;
	public String content;
	
	/**
	 * 说明，服务端可能返回message或msg字段
	 */
	public String message;
	public String msg;
	
	public CodeContent() {
	}
	
	public CodeContent(int code, String content) {
		this.code = code;
		this.content = content;
	}
}
