package com.garvalin.maternalaid.cart;

import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.Mall;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.bean.CreateOrderResult;
import com.garvalin.maternalaid.support.Backend;
import com.google.gson.Gson;

/** The cart tests' look at the server: a cart, a stock, an order. */
final class Carts {

    private Carts() {
    }

    /** the user's cart on the server holds just these goods of the mall "1": id, count, id, count ... */
    static void cartOf(String... idCounts) throws Exception {
        for (CartGoods g : Mall.serverCart()) {
            Backend.call("Cart.delete", "rec_id", g.rec_id);
        }
        for (int i = 0; i < idCounts.length; i += 2) {
            Backend.call("Cart.add", "maincateid", "1", "goods_id", idCounts[i], "goods_number", idCounts[i + 1]);
        }
    }

    static int stock(String goodsId) throws Exception {
        return Integer.parseInt(new Gson().fromJson(Backend.call("Product.getProductInfo", "product_id", goodsId), Product.class).goods_number);
    }

    /** an order of one goods as the checkout sends it (picked up at the shop, so no delivery time) */
    static CreateOrderResult order(String payment, String goodsId, int count) throws Exception {
        String cart = "[{\"goods_id\":\"" + goodsId + "\",\"goods_number\":\"" + count + "\"}]";
        return new Gson().fromJson(Backend.call("Order.createOrder", "maincateid", "1", "user_id", "1", "cart", cart,
                "shipping_id", "2", "shipping_name", "到店自提", "payment", payment, "remark", ""), CreateOrderResult.class);
    }
}
