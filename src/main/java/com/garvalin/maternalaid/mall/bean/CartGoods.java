/*
 * Public-field model of one cart line: product identity, prices, stock, image, spec and brand
 * text, plus the quantity in count. The cart adapter keeps count between 1 and goods_number on its
 * buttons and shows count × shop_price as the line total.
 */
package com.garvalin.maternalaid.mall.bean;

public class CartGoods {
    public String rec_id;

    public String goods_id;
    public String goods_name;

    public float market_price;
    public float shop_price;

    public int is_promote;
    public String promote_limit;
    public String sort_order;

    public int goods_number;
    public String goods_img;

    /* 商品规格  商品品牌 */
    public String good_guig;
    public String brand_name;

    public int count;

    public float goods_price;

    public CartGoods() {
    }

    /**
     * Copies field by field. Every field is a primitive or an immutable String, so the copy shares
     * no mutable state with the original.
     */
    public CartGoods cloneCartGoods() {
        CartGoods cartGoods = new CartGoods();

        cartGoods.rec_id = this.rec_id;

        cartGoods.goods_id = this.goods_id;
        cartGoods.goods_name = this.goods_name;

        cartGoods.market_price = this.market_price;
        cartGoods.shop_price = this.shop_price;

        cartGoods.is_promote = this.is_promote;

        cartGoods.promote_limit = this.promote_limit;
        cartGoods.sort_order = this.sort_order;

        cartGoods.goods_number = this.goods_number;
        cartGoods.goods_img = this.goods_img;

        cartGoods.good_guig = this.good_guig;
        cartGoods.brand_name = this.brand_name;

        cartGoods.count = this.count;
        cartGoods.goods_price = this.goods_price;

        return cartGoods;
    }
}
