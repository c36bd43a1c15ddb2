package com.garvalin.maternalaid.postpartum;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.support.Backend;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/** The postpartum shop tests' start (the seeded user in the Wuhan site) and their look at the server. */
final class Pp {

    private Pp() {
    }

    /** the seeded user logged in as LoginActivity leaves it, in the site whose config Home keeps */
    static User login() throws Exception {
        Backend.site();
        AIDApplication.getInstance().setShippingLimitFee(new Gson().fromJson(Backend.call("System.getConfig"), ShippingLimitFee.class));
        return Backend.login();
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

    static View tag(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    static String shown(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView()).toString();
    }

    /** the list of a category's tab, once it has its first page */
    static ListView list(FragmentActivity screen, String category) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            TabVpFragment tab = (TabVpFragment) f;
            if (category.equals(tab.getCategory_id()) && tab.getView() != null && tab.getPagingAdapter() != null) {
                return ((PullToRefreshListView) tab.getView().findViewById(R.id.plrlv_fortablayout)).getRefreshableView();
            }
        }
        return null;
    }
}
