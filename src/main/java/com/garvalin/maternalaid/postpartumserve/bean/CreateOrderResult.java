/*
 * The server's reply to placing an order: error code, order number and amount, created orders and
 * the goods that failed.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import com.garvalin.maternalaid.bean.Product;

import java.util.List;

public class CreateOrderResult {
    public int errno;
    public String event_server;
    public String order_sn;
    public String order_amount;
    public String[] success_order;
    public List<Product> fail_goods;
}
