/*
 * Describes one shopping cart line: product identity, prices, promotion flag and limit, chosen
 * quantity and stock. cloneCartGoods returns a separate object with the same values, so the copy's
 * quantity or price can change without touching the original.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

public class CartGoods {
    public String rec_id;
    public String goods_id;
    public String goods_name;
    public String image;
    public String good_guig;
    public float market_price;
    public int is_promote;
    public String promote_limit;
    public float price;
    public int quantity;
    public String brand;
    public String sort_order;
    public int stock;
    public String brand_name; // 厂商
    public float goods_price; // 单价

    /**
     * Field-by-field copy.
     */
    public CartGoods cloneCartGoods() {
        CartGoods goods = new CartGoods();
        goods.rec_id = this.rec_id;
        goods.goods_id = this.goods_id;
        goods.goods_name = this.goods_name;
        goods.image = this.image;
        goods.price = this.price;
        goods.quantity = this.quantity;
        goods.stock = this.stock;
        goods.brand = this.brand;
        goods.market_price = this.market_price;
        goods.is_promote = this.is_promote;
        goods.promote_limit = this.promote_limit;
        goods.sort_order = this.sort_order;
        goods.good_guig = this.good_guig;

        goods.brand_name = this.brand_name;
        goods.goods_price = this.goods_price;

        return goods;
    }
}
