package com.garvalin.maternalaid.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.mall.activity.MallTabActivity;
import com.garvalin.maternalaid.mall.adapter.ReviewAdapter;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.support.Backend;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The shop tests' start (the mall tab from Home, the site's shipping rule), their shared steps and look at the server's cart. */
public final class Mall {

    private Mall() {
    }

    /** the seeded site chosen and its config read, as Home keeps it (the shipping fee and its limit) */
    public static void site() throws Exception {
        Backend.site();
        AIDApplication.getInstance().setShippingLimitFee(new Gson().fromJson(Backend.call("System.getConfig"), ShippingLimitFee.class));
    }

    /** ... and the seeded user logged in, with the delivery info the server keeps */
    public static User login() throws Exception {
        site();
        return Backend.login();
    }

    /** The mall as Home's bundle opens it (main category "1"). */
    public static MallTabActivity tab() {
        Intent start = new Intent().putExtra("title", "母婴商城").putExtra("cate_id", "1");
        return Robolectric.buildActivity(MallTabActivity.class, start).setup().get();
    }

    /** the intent a tab's child screen is started with */
    public static Intent tabIntent(TabActivity tab, String tag) {
        return shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** a tab asked for by index, as the shop's screens ask for it */
    public static void switchTab(TabActivity tab, int index) {
        tab.sendBroadcast(new Intent("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC").putExtra("tabIndex", index));
        Ui.idle();
    }

    /** the user's pull-up at the end of a list */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pullUp(PullToRefreshBase view) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
    }

    /** the reviews a review list shows, once it has its first page */
    public static ReviewAdapter reviews(Activity page) {
        final ListView list = ((PullToRefreshListView) Ui.tag(page, "plrlv_goodsreviewlst")).getRefreshableView();
        Ui.waitFor(() -> list.getAdapter() != null);
        return (ReviewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** on a checkout: opens a choice (shipment, time, payment) and picks one of its rows */
    public static void choose(Activity check, int row, int position) {
        check.findViewById(row).performClick();
        Ui.idle();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datalist)).performItemClick(null, position, position);
    }

    /** on a checkout: submits and confirms; the confirmation is returned */
    public static AlertDialog submit(Activity check) {
        check.findViewById(R.id.btnsubmitorder_cartcheck).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    /** the logged-in user's cart on the server (Cart.getList of the mall "1") */
    public static List<CartGoods> serverCart() throws Exception {
        String json = Backend.call("Cart.getList", "maincateid", "1");
        return new Gson().fromJson(json, new TypeToken<List<CartGoods>>() {
        }.getType());
    }

    public static int serverCount(String goodsId) throws Exception {
        int n = 0;
        for (CartGoods g : serverCart()) {
            n += goodsId == null || goodsId.equals(g.goods_id) ? g.count : 0;
        }
        return n;
    }
}
