/*
 * Extends IdName with one private string field, exposed through a getter and setter pair, and adds
 * nothing else.
 */
package com.garvalin.maternalaid.mall.bean;

import com.garvalin.maternalaid.bean.IdName;

public class Shipment extends IdName {
    private String need_delivery_time;

    public String getNeed_delivery_time() {
        return need_delivery_time;
    }

    public void setNeed_delivery_time(String need_delivery_time) {
        this.need_delivery_time = need_delivery_time;
    }
}
