/*
 * Holds the checkout choices from the server: delivery address, an express flag, selectable
 * arrival times, shipment options and payment methods.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import java.util.List;

//{"user":{"address":"加油加油加油加油","tel":"","id":"0"},"shipment":[{"id":"35","name":"5月5日（周五）","need_delivery_time":"1"},{"id":"36","name":"5月6日（周六）","need_delivery_time":"2"},{"id":"13","name":"到店自提","need_delivery_time":"0"}],"payment":[{"payment_id":"7","payment_name":"网上支付","code":"alipay"}],"is_fast":0}
public class FormData {
    public String address;
    public int is_fast;
    public List<String> reachtime;
    public List<Shipment> shipment;
    public List<Payment> payment;
}
