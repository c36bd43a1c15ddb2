/*
 * Extends IdName with a need_delivery_time value for one shipping option at checkout. The value is
 * stored as a string behind a plain getter and setter.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import com.garvalin.maternalaid.bean.IdName;

//{"id":"35","name":"5月5日（周五）","need_delivery_time":"1"},
public class Shipment extends IdName {
    private String need_delivery_time;

    public String getNeed_delivery_time() {
        return need_delivery_time;
    }

    public void setNeed_delivery_time(String need_delivery_time) {
        this.need_delivery_time = need_delivery_time;
    }

}
