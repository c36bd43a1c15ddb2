/*
 * Holds one merchant's detail record behind plain getters and setters: contact data, description,
 * logo, category id and the goods it sells. No accessor validates or converts its value.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import java.util.ArrayList;

/**
 * 类名: MerchantInfo.java 描述: 商家详细信息
 */
public class MerchantInfo {
	
    private String store_id;  // 供货商ID
    private String store_name;  // 供货商名称
    private String contact;  // 供货商联系人
    private String tel; // 电话
    private String address; // 地址
    private String short_desc;  // 简要描述
    private String image_url;   //供货商logo
    private String cate_id ;  //分类id
    /**
     * The goods sold by this merchant. It stays null until assigned, and the getter and setter
     * pass the list itself rather than a copy, so changes made through either are seen by every
     * holder.
     */
    private ArrayList<Product> goodslist;

    
    public ArrayList<Product> getGoodslist() {
		return goodslist;
	}
	public void setGoodslist(ArrayList<Product> goodslist) {
		this.goodslist = goodslist;
	}
	public String getStore_id() {
		return store_id;
	}
	public String getStore_name() {
		return store_name;
	}
	public String getContact() {
		return contact;
	}
	public String getTel() {
		return tel;
	}
	public String getAddress() {
		return address;
	}
	public String getShort_desc() {
		return short_desc;
	}
	public String getImage_url() {
		return image_url;
	}
	public String getCate_id() {
		return cate_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
    
    
}
