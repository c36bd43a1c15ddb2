/*
 * One payment method offered at checkout: its id, display name and code.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

public class Payment {
    public String payment_id;
    public String payment_name;
    public String code;
}
