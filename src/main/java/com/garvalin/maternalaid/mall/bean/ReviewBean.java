/*
 * Public-field holder for one review: product name, rank, text, author, portrait and time.
 */
package com.garvalin.maternalaid.mall.bean;

// 商品评论
public class ReviewBean {

    public String goods_name;

    public int rank;

    public String content;

    public String user_name;

    public String portrait;

    public String created_at;
}
