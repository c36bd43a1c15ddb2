/*
 * Plain holder of three string fields: id, name and code.
 */
package com.garvalin.maternalaid.mall.bean;

public class Payment {
    public String id;

    public String name;

    public String code;
}
