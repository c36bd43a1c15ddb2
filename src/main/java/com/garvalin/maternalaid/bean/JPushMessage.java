package com.garvalin.maternalaid.bean;

/**
 * 推送的自定义消息, extras为附加字段(json, 见CustomMsg)
 */
public class JPushMessage {
	public String extras;
}
