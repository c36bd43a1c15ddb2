/*
 * Holds a shipping fee, the order amount limit it relates to, and its notice text; the second
 * constructor sets all three.
 */
package com.garvalin.maternalaid.bean;

public class ShippingLimitFee {
	public float shipping_limit_amount;
	public float shipping_fee;
	public String shipping_limit_notice;
	
	public ShippingLimitFee() {
		
	}
	public ShippingLimitFee(float shipping_limit_amount, float shipping_fee, String shipping_limit_notice) {
		this.shipping_limit_amount = shipping_limit_amount;
		this.shipping_fee = shipping_fee;
		this.shipping_limit_notice = shipping_limit_notice;
	}
}
