/*
 * Keeps an in-memory cart for each string key in a lazily created singleton, so that screens can
 * show how many goods a cart holds. put replaces a key's list with copies of server data, addGoods
 * merges one Product into it, getCount sums the quantities and clearCart drops the key. saveCart
 * only broadcasts UPDATE_CART_COUNTS so that listeners re-read the counts. Nothing is persisted,
 * so the map starts empty in every new process.
 */
package com.garvalin.maternalaid.postpartumserve.order;

import android.content.Context;
import android.content.Intent;

import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存中的购物车, 按key(分类id)保存购物车商品, 用于显示购物车商品数量
 */
public class OrderCartCache {
    private static OrderCartCache instance;
    /**
     * Maps each key to its own list; a missing key and an empty list both count as zero goods.
     */
    private Map<String, List<CartGoods>> carts = new HashMap<String, List<CartGoods>>();

    private OrderCartCache() {
    }

    public static synchronized OrderCartCache getInstance() {
        if (instance == null) {
            instance = new OrderCartCache();
        }
        return instance;
    }

    /**
     * 用服务器返回的购物车替换该key的购物车(保存副本); null时不改变
     */
    public void put(String key, List<CartGoods> goodsList) {
        if (goodsList != null) {
            List<CartGoods> copy = new ArrayList<CartGoods>(goodsList.size());
            for (CartGoods goods : goodsList) {
                // Copies are stored so that later changes made by addGoods do not alter the
                // objects the caller passed in.
                copy.add(goods.cloneCartGoods());
            }
            carts.put(key, copy);
        }
    }

    /**
     * 购物车中商品的总数量, 没有时为0
     */
    public int getCount(String key) {
        int count = 0;
        List<CartGoods> goodsList = carts.get(key);
        if (goodsList != null) {
            for (CartGoods goods : goodsList) {
                count += goods.quantity;
            }
        }
        return count;
    }

    /**
     * 加入一件商品: 已有同一商品时累加数量, 否则加入新的一项
     */
    public void addGoods(String key, Product product) {
        if (product == null || product.goods_id == null) {
            return;
        }
        int count = 0;
        try {
            // A missing or non-numeric count leaves count at 0. A new entry is then added with
            // quantity 0, and an existing entry stays unchanged.
            count = Integer.parseInt(product.count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<CartGoods> goodsList = carts.get(key);
        if (goodsList == null) {
            goodsList = new ArrayList<CartGoods>();
            carts.put(key, goodsList);
        }
        for (CartGoods goods : goodsList) {
            // Entries are matched only by goods_id, and spec_id is not compared. For example,
            // adding count "2" to an entry of quantity 3 gives 5.
            if (product.goods_id.equals(goods.goods_id)) {
                goods.quantity += count;
                return;
            }
        }
        CartGoods goods = new CartGoods();
        goods.goods_id = product.goods_id;
        goods.goods_name = product.goods_name;
        goods.image = product.default_image;
        goods.good_guig = product.good_guig;
        goods.brand = product.brand;
        goods.market_price = product.market_price;
        try {
            // If price does not parse, price and goods_price keep their default values, and the
            // entry is still added.
            goods.price = Float.parseFloat(product.price);
            goods.goods_price = goods.price;
        } catch (Exception e) {
            e.printStackTrace();
        }
        goods.quantity = count;
        goodsList.add(goods);
    }

    public void clearCart(String key) {
        carts.remove(key);
    }

    /**
     * 购物车改变后通知各页面更新购物车数量
     */
    public void saveCart(Context context) {
        if (context != null) {
            context.sendBroadcast(new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS"));
        }
    }
}
