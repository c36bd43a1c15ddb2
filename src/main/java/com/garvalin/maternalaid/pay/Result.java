package com.garvalin.maternalaid.pay;

/**
 * 支付宝支付结果
 */
public class Result {
	/**
	 * 结果状态码
	 */
	public String resultStatus;
	/**
	 * 返回结果
	 */
	public String result;
	/**
	 * 结果说明
	 */
	public String memo;

	public Result(String resultStatus, String result, String memo) {
		this.resultStatus = resultStatus;
		this.result = result;
		this.memo = memo;
	}
}
