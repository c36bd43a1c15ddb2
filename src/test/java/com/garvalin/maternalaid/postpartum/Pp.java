package com.garvalin.maternalaid.postpartum;

import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.support.Backend;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The postpartum shop tests' look at the server: the store carts and a stock. */
final class Pp {

    private Pp() {
    }

    /** the user's store carts on the server (of one store, or all) */
    static List<CartGoods> cart(String storeId) throws Exception {
        return new Gson().fromJson(Backend.call("Store.getCartList", "store_id", storeId), new TypeToken<List<CartGoods>>() {
        }.getType());
    }

    /** the user's store carts hold just these services: id, count, id, count ... */
    static void cartOf(String... idCounts) throws Exception {
        for (CartGoods g : cart(null)) {
            Backend.call("Store.deleteCart", "rec_id", g.rec_id);
        }
        for (int i = 0; i < idCounts.length; i += 2) {
            Backend.call("Store.addCart", "spec_id", idCounts[i], "goods_number", idCounts[i + 1]);
        }
    }

    static int stock(String goodsId) throws Exception {
        return Integer.parseInt(new Gson().fromJson(Backend.call("Store.getGoodsInfo", "goods_id", goodsId), Product.class).stock);
    }
}
