/*
 * Plain holder for an operation's result. The four-argument constructor sets everything except
 * message and msg, which it leaves null.
 */
package com.garvalin.maternalaid.bean;

/**
 * 执行结果
 *
 * 
 */
public class ExeResult {
	/**
	 * 服务器返回的码
	 */
	public String code;
	/**
	 * 由code对应出来的一个更为详细的解释
	 */
	public String detail;
	/**
	 * 执行是否成功
	 */
	public boolean success;
	/**
	 * 使用的内容(如提示文本)
	 */
	public String[] extraContent;
	/**
	 * 说明，服务端可能返回message或msg字段
	 */
	public String message;
	public String msg;
	
	public ExeResult() {
		
	}
	
	public ExeResult(String code, String detail, boolean success, String[] extraContent) {
		this.code = code;
		this.detail = detail;
		this.success = success;
		this.extraContent = extraContent;
	}
}
