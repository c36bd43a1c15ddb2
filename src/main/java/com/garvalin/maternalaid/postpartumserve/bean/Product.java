package com.garvalin.maternalaid.postpartumserve.bean;

import java.util.List;

/**
 * 类名: Product.java
 * 描述: 商家的服务商品(列表项及详情)
 */
public class Product {
    public String goods_id; // 商品id
    public String goods_name; // 商品名称
    public String store_id; // 商家id
    public String spec_id; // 规格id, 加入购物车时使用
    public String price; // 价格
    public float market_price; // 市场价格
    public String stock; // 库存
    public String brand; // 品牌
    public String good_guig; // 规格
    public String description; // 描述, http地址或html
    public String comment_count; // 评论数
    public String default_image; // 默认图片
    public List<String> image_list; // 图片列表
    public List<String> gallery; // 相册
    public String share; // 分享地址
    public int collected; // 是否收藏 1已收藏
    public String count; // 购买数量
}
