/*
 * Hosts three child activities, a home page, a merchant list and a cart, in a TabHost switched by
 * radio buttons. onCreate copies its launch extras into the three child intents, adds the tabs and
 * selects the first. It also registers a receiver for tab-change and cart-count broadcasts and,
 * for a logged-in user, loads the cart list for cateId into CartMemCache. The application's
 * postpartumTabActive flag is set here and cleared when an out-of-range tab index closes this
 * screen.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.mall.activity.CartActivity;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.psninfo.LoginActivity;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.PageManager;

import java.util.ArrayList;
import java.util.List;

public class PostpartumTabActivity extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {
    private TabHost tabHost;
    private RadioGroup tabRadioGroup;
    private Intent homeIntent, listIntent, cartIntent;
    private DataResponse tabLoader;
    private MyVolley cartSync;
    private TextView cartCountView;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private TabBroadcastReceiver tabReceiver;
    private ArrayList<ProductCategory> categories;

    private String cateId = "";
    private String pageTitle = "";
    private String target = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpartumtab);

        ((AIDApplication) getApplication()).postpartumTabActive = true;
        cartCountView = (TextView) findViewById(R.id.tvcartgoodsnumber_malltab);
        tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

        // All three buttons share this activity as their listener, and onCheckedChanged maps each
        // button id to a tab tag.
        RadioButton rb = (RadioButton) findViewById(R.id.rdbtn_home);
        rb.setOnCheckedChangeListener(this);

        rb = (RadioButton) findViewById(R.id.rdbtn_list);
        rb.setOnCheckedChangeListener(this);

        rb = (RadioButton) findViewById(R.id.rdbtn_cart);
        rb.setOnCheckedChangeListener(this);

        // Registered so selectTab can close this screen through PageManager.popActivity.
        PageManager.getPageManager().pushActivity(this);

        cartSync = new MyVolley(this);
        tabLoader = new TabLoadHandler(this);

        final Intent intent = getIntent();
        int tabIdx = -1;
        // getStringExtra returns null for a missing key, so cateId, pageTitle and target can still
        // be null after this block.
        cateId = "";
        if (intent != null) {
            cateId = intent.getStringExtra("cate_id");
            pageTitle = intent.getStringExtra("title");
            target = intent.getStringExtra("target");
            categories = intent.getParcelableArrayListExtra("cates");
            tabIdx = intent.getIntExtra("tabIndex", -1);
        }
        homeIntent = new Intent(this, PostpartumHomeActivity.class);

        listIntent = new Intent(this, MerchantListActivity.class);
        cartIntent = new Intent(this, CartActivity.class);

        // The child intents must be filled before setupTabs, because each tab is created with its
        // intent as content.
        putCateId(homeIntent, cateId);

        if (tabIdx >= 0) {
            homeIntent.putExtra("extrTabIdx", tabIdx);
        }
        // Only a non-empty category list is passed to the merchant list; without it, that screen
        // falls back to target.
        if (categories != null && categories.size() > 0) {
            listIntent.putParcelableArrayListExtra("cates", categories);
        }

        homeIntent.putExtra("title", pageTitle);
        homeIntent.putExtra("target", target);

        putCateId(listIntent, cateId);
        listIntent.putExtra("parent_cateid", cateId);
        listIntent.putExtra("target", target);

        putCateId(cartIntent, cateId);

        setupTabs();
        // setupTabs must run first, because checking the first radio button fires
        // onCheckedChanged, which uses tabHost.
        selectTab(0);

        tabReceiver = new TabBroadcastReceiver();
        IntentFilter ifilter = new IntentFilter(
                "com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC");
        ifilter.addAction("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
        registerReceiver(tabReceiver, ifilter);
        // Without a login, no cart list is fetched here.
        if (AIDApplication.getInstance().hasLogin()) {
            DataService.getCartList(cateId, cartSync, tabLoader);
        }
    }

    private void putCateId(Intent i, String cateId) {
        if (i != null) {
            i.putExtra("maincateid", cateId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so each tab switch acts once, on the newly checked button.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rdbtn_home: {
                    tabHost.setCurrentTabByTag("home");
                }
                break;

                case R.id.rdbtn_list: {
                    tabHost.setCurrentTabByTag("list");
                }
                break;

                case R.id.rdbtn_cart: {
                    tabHost.setCurrentTabByTag("cart");
                    // The cart tab is shown first, and login then opens on top if the user is not
                    // signed in.
                    if (!AIDApplication.getInstance().hasLogin()) {
                        openLogin();
                    }
                }
                break;
            }
        }

    }

    private void openLogin() {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("fromCart", true);
        startActivity(intent);
    }

    /**
     * An index from 0 to 2 checks the radio button at that child position, so the group's children
     * must be in home, list, cart order. Any other index, such as -1, clears postpartumTabActive
     * and pops this activity from PageManager.
     */
    private void selectTab(int idx) {
        if (idx >= 0 && idx <= 2) {
            RadioButton radioButton = (RadioButton) tabRadioGroup
                    .getChildAt(idx);
            radioButton.setChecked(true);
        } else {
            ((AIDApplication) getApplication()).postpartumTabActive = false;
            PageManager.getPageManager().popActivity(this);
        }
    }

    private void setupTabs() {
        tabHost = getTabHost();

        final TabHost host = tabHost;
        host.addTab(createTabSpec("home", R.string.tab_home,
                R.drawable.tabspec_home_selector, homeIntent));
        host.addTab(createTabSpec("list", R.string.tab_merchant,
                R.drawable.tabspec_merchant_selector, listIntent));
        host.addTab(createTabSpec("cart", R.string.tab_cart,
                R.drawable.tabspec_cart_selector, cartIntent));

    }

    @Override
    protected void onDestroy() {
        if (tabReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered, so the exception
                // is caught and printed instead.
                unregisterReceiver(tabReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onDestroy();
    }

    private TabHost.TabSpec createTabSpec(String tab, int label, int icon,
                                          Intent content) {
        return tabHost.newTabSpec(tab)
                .setIndicator(getString(label), getResources().getDrawable(icon))
                .setContent(content);
    }

    private class TabBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC".equals(action)) {
                // A broadcast without tabIndex selects the home tab.
                final int tabIndex = intent.getIntExtra("tabIndex", 0);
                selectTab(tabIndex);
            } else if (action.equals("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS")) {
                showCartCount();
            }
        }
    }

    private void showCartCount() {
        // The count comes from the memory cart for cateId. A count of 0 or less hides the badge,
        // while 3, for example, shows "3".
        final int count = CartMemCache.getInstace().getCartAllProdsTotalNumber(cateId);
        cartCountView.setText(Integer.toString(count));
        if (count <= 0) {
            cartCountView.setVisibility(View.GONE);
        } else {
            cartCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 购物车列表: 存入内存购物车后更新购物车数量
     */
    static class TabLoadHandler extends DataResponse {
        private PostpartumTabActivity activity;

        TabLoadHandler(PostpartumTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            List<CartGoods> cartList = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    // A parse failure leaves cartList null, and the memory cart is still
                    // initialized with it below.
                    cartList = new Gson().fromJson(response, new TypeToken<List<CartGoods>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CartMemCache.getInstace().initMemCart(activity.cateId, cartList);
            activity.showCartCount();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }
}
