/*
 * One product review: product and reviewer names, text, time, avatar and a numeric rank.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

/**
 * 类名: ReviewBean.java
 * 描述: 商品评论
 */
public class ReviewBean {
    public String goods_name;
    public String user_name;
    public String content;
    public String created_at;
    public String portrait;
    public int rank;
}
