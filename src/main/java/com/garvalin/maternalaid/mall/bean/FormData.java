/*
 * Public-field holder grouping Payment and Shipment lists, time strings, a flag and an address.
 */
package com.garvalin.maternalaid.mall.bean;

import java.util.List;

/**
 * 提交订单所需要的初始化信息
 * 
 */
public class FormData {
    public List<Payment> payment;
    public List<Shipment> shipment;

    public List<String> reachtime;
    public int is_fast;

    public String address;
}
