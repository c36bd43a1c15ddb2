/*
 * Public-field result of order creation: error number, order serial, amount, server string and
 * Product list.
 */
package com.garvalin.maternalaid.mall.bean;

import com.garvalin.maternalaid.bean.Product;

import java.util.List;

public class CreateOrderResult {
    public int errno;

    public String order_sn;
    public String order_amount;

    public String event_server;

    public List<Product> fail_goods;
}
