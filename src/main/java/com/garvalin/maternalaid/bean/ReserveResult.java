/*
 * Holds a reply's result code and message with an order's id, number and amount.
 */
package com.garvalin.maternalaid.bean;

public class ReserveResult {
    public int code;
    public String message;
    public int order_id;
    public String order_sn;
    public float order_amount;
}
