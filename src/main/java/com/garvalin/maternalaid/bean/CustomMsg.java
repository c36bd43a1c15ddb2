/*
 * Pairs a message type code, one of the two constants, with its content text.
 */
package com.garvalin.maternalaid.bean;

public class CustomMsg {
	public static final int MSG_TYPE_NEWORDER = 1;
	public static final int MSG_TYPE_ORDERREPLY = 2;

	//新订单：1
	//订单回复：2
	public int msg_type;
	public String msg_content;
}
