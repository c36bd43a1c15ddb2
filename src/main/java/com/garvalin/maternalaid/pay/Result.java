/*
 * Pairs a payment result status string with its memo, both public fields filled by the
 * constructor.
 */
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
	 * 结果说明
	 */
	public String memo;

	public Result(String resultStatus, String memo) {
		this.resultStatus = resultStatus;
		this.memo = memo;
	}
}
