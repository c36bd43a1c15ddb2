/*
 * Shows the logged-in user's cart for one main category and keeps the total and the shipping-fee
 * tip in step with the server. preInit builds three DataResponse handlers. Their parsed replies
 * flow into onFinishLoadCartList, onFinishUpdateCart and onFinishDeleteCart. Each request first
 * marks its handler as loading, so another request of the same kind is dropped while that flag
 * stays set. Quantity changes and removals come back from ShoppingCarAdapter through the
 * CartUpdateDelegate methods, which store the row position and direction in the handler's int
 * arguments for the callback. A broadcast receiver, registered in preInit and unregistered in
 * onDestroy, clears or reloads the cart on demand, and each load reply refreshes CartMemCache and
 * broadcasts a count update.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.mall.adapter.ShoppingCarAdapter;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.CartUpdateDelegate;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class CartActivity extends BaseToolbarRoboActivity implements CartUpdateDelegate {
    private TextView price;
    private Button balance, toHome;
    private RelativeLayout bottom;
    private LinearLayout llEmptyCartList, llBottomCartSummary;
    private TextView tvTipNoShipfee;
    private TextView tvTipShipfees;

    private ListView listview;
    private ShoppingCarAdapter carAdapter;
    /**
     * Category id read from the launching intent; it scopes the cart request, the cache entry and
     * the checkout screen, and stays null if the extra is missing.
     */
    private String maincateid;
    /**
     * Sum of count times shop_price over the current rows, rebuilt from scratch by sumTotalPrice
     * after each load, update or delete.
     */
    private float totalPrice;
    /**
     * Pattern keeps exactly two decimals, so a total of 28 is shown as 28.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private ImageLoader imageLoader;
    private CleanCartReceiver cleanCartReceiver;
    private ShippingLimitFee shippingLimitFee;
    /**
     * Stays empty unless preInit found a shipping rule with a positive limit or fee.
     */
    private String strShipLimitNotice = "";

    /**
     * Handlers created in preInit; their loading flags keep each request type to one at a time.
     */
    private DataResponse getCartResponse;
    private DataResponse cartUpdateResponse;
    private DataResponse cartDeleteResponse;

    /**
     * loadCartList dereferences getCartResponse, which preInit creates, so preInit must have run
     * before this point; the cart is loaded only for a logged-in user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carts);
        setupViewAddListener("购物车");

        if (hasLogin()) {
            loadCartList();
        }
    }

    /**
     * Ends the analytics page that onResume starts, so each start has a matching end.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-Cart");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Rycg-Cart");
    }

    @Override
    protected void preInit() {
        super.preInit();
        imageLoader = ImageLoader.getInstance();

        final Intent data = getIntent();
        if (data != null) {
            maincateid = data.getStringExtra("maincateid");
        }

        shippingLimitFee = AIDApplication.getInstance().getShippingLimitFee();
        // The tip is built only when the rule charges something; without a server notice it is
        // composed from the numbers, e.g. limit 30 and fee 5 give "金额不足30.0元,收取5.0元跑腿费", because
        // float concatenation adds ".0".
        if (shippingLimitFee != null && (shippingLimitFee.shipping_limit_amount > 0.0f || shippingLimitFee.shipping_fee > 0.0f)) {
            if (TextUtils.isEmpty(shippingLimitFee.shipping_limit_notice)) {
                strShipLimitNotice = "金额不足" + shippingLimitFee.shipping_limit_amount + "元,收取" + shippingLimitFee.shipping_fee + "元跑腿费";
            } else {
                strShipLimitNotice = shippingLimitFee.shipping_limit_notice;
            }
        }

        // An empty body or malformed JSON leaves the list null, which onFinishLoadCartList treats
        // as a failed load rather than an empty cart.
        getCartResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                List<CartGoods> cartGoodsLst = null;
                if (!TextUtils.isEmpty(response)) {
                    final Gson gson = new Gson();
                    try {
                        cartGoodsLst = gson.fromJson(response, new TypeToken<List<CartGoods>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadCartList(cartGoodsLst);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };
        cartUpdateResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                CodeContent codeContent = null;
                if (!TextUtils.isEmpty(response)) {
                    final Gson gson = new Gson();
                    try {
                        codeContent = gson.fromJson(response, CodeContent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The direction and position stored by cartUpdate before sending are read back
                // here to know which row to change and how.
                onFinishUpdateCart(codeContent, getIntArg0(), getIntArg1());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            // Closes the loading dialog that cartUpdate opened with showOnLoading.
            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
        cartDeleteResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                CodeContent codeContent = null;
                if (!TextUtils.isEmpty(response)) {
                    final Gson gson = new Gson();
                    try {
                        codeContent = gson.fromJson(response, CodeContent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The position stored by cartDelete before sending identifies the row to drop.
                onFinishDeleteCart(codeContent, getIntArg0());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
        // One receiver handles both actions and stays registered until onDestroy.
        cleanCartReceiver = new CleanCartReceiver();
        final IntentFilter filter = new IntentFilter("com.garvalin.maternalaid.intent.action.CLEAN_CARTS");
        filter.addAction("com.garvalin.maternalaid.intent.action.LOAD_CARTS");
        registerReceiver(cleanCartReceiver, filter);
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        hideBtnBack();

        tvTipNoShipfee = (TextView) findViewById(R.id.freighttext);
        tvTipShipfees = (TextView) findViewById(R.id.tvtipshipfee_cart);
        price = (TextView) findViewById(R.id.total_price);
        llEmptyCartList = (LinearLayout) findViewById(R.id.ll_emptycartlist_car);
        llBottomCartSummary = (LinearLayout) findViewById(R.id.ll_cartsummary_car);
        toHome = (Button) findViewById(R.id.btn_addshopcart_goodsdetail);
        balance = (Button) findViewById(R.id.balance);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        listview = (ListView) findViewById(R.id.carlist);
    }

    /**
     * Back switches to tab index 0, the same target as the go-home button.
     */
    @Override
    protected void onClickBtnBack() {
        switchTabSpec(0);
    }

    @Override
    protected void addListener() {
        super.addListener();

        createBackOffListener();

        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTabSpec(0);
            }
        });
        // Image loading pauses while the list is dragged or flung and resumes once it is idle,
        // which cuts work during scrolling.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
                    imageLoader.resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动状态
                    imageLoader.pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 触摸后滚动
                    imageLoader.pause();
                    break;
                default:
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCartCheck();
            }
        });
    }

    /**
     * Checkout gets the same category id, which may be null.
     */
    private void toCartCheck() {
        Intent intent = new Intent(this, CartCheckActivity.class);
        intent.putExtra("maincateid", maincateid);
        startActivity(intent);
    }

    /**
     * Dropped while there is no adapter or another update is pending. The count is sent as a
     * string, and the row changes only after the server replies.
     */
    @Override
    public void cartUpdate(int decOrInc, int position, int count) {
        if (carAdapter != null && !cartUpdateResponse.isLoading()) {
            cartUpdateResponse.setIsLoading(true);
            cartUpdateResponse.setIntArg0(decOrInc);
            cartUpdateResponse.setIntArg1(position);
            showOnLoading();
            DataService.updateCart(carAdapter.getItem(position).rec_id, Integer.toString(count), cartUpdateResponse, volley);
        }
    }

    /**
     * Uses the same guard as cartUpdate; the row stays in place until the server confirms the
     * removal.
     */
    @Override
    public void cartDelete(int position) {
        if (carAdapter != null && !cartDeleteResponse.isLoading()) {
            cartDeleteResponse.setIsLoading(true);
            cartDeleteResponse.setIntArg0(position);
            showOnLoading();
            DataService.deleteCartRec(carAdapter.getItem(position).rec_id, cartDeleteResponse, volley);
        }
    }

    /**
     * Reloads when the activity gets a new intent, again only after login. maincateid keeps its
     * earlier value because the new intent is never read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (hasLogin()) {
            loadCartList();
        }
    }

    /**
     * Unregistering is wrapped because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        if (cleanCartReceiver != null) {
            try {
                unregisterReceiver(cleanCartReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * A null reply means no body or unparsable JSON. Only code 306 lets the adapter apply the
     * change and the total be recomputed; any other code shows the server message or a default
     * text.
     */
    private void onFinishUpdateCart(CodeContent codeContent, int decOrInc, int position) {
        if (codeContent == null) {
            T.showShort(this, "更新数量失败");
        } else if (codeContent.code == 306) {
            if (carAdapter != null) {
                carAdapter.onFinishUpdateCart(decOrInc, position);
                sumTotalPrice(carAdapter.getCartGoodsList());
            }
        } else {
            if (TextUtils.isEmpty(codeContent.message)) {
                T.showShort(this, "更新数量失败");
            } else {
                T.showShort(this, codeContent.message);
            }
        }
    }

    /**
     * Only code 308 removes the row. When that leaves zero rows, the list and summary are hidden
     * and the empty-cart layout is shown.
     */
    private void onFinishDeleteCart(CodeContent codeContent, int position) {
        if (codeContent == null) {
            T.showShort(this, "移除商品失败");
        } else if (codeContent.code == 308) {
            if (TextUtils.isEmpty(codeContent.message)) {
                T.showShort(this, "成功移除商品");
            } else {
                T.showShort(this, codeContent.message);
            }
            if (carAdapter != null) {
                carAdapter.onFinishDeleteCart(position);
                sumTotalPrice(carAdapter.getCartGoodsList());
                if (carAdapter.getCount() <= 0) {
                    listview.setVisibility(View.GONE);
                    llBottomCartSummary.setVisibility(View.GONE);
                    llEmptyCartList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (TextUtils.isEmpty(codeContent.message)) {
                T.showShort(this, "移除商品失败");
            } else {
                T.showShort(this, codeContent.message);
            }
        }
    }

    /**
     * Example: two items at 12.5 and one at 3.0 sum to 28.0, shown as ￥28.00. An empty list sets
     * the total to 0, which makes onTotalMoneyChange leave the tips untouched.
     */
    private void sumTotalPrice(List<CartGoods> mapToList) {
        totalPrice = 0;
        for (int i = 0; i < mapToList.size(); i++) {
            CartGoods product = mapToList.get(i);
            totalPrice += product.count * product.shop_price;
        }
        price.setText("￥" + df.format(totalPrice));
        onTotalMoneyChange();
    }

    /***
     * 检测是否需要收取跑腿费
     */
    private void onTotalMoneyChange() {
        // At zero or below, both tips keep whatever visibility they already had.
        if (totalPrice <= 0f) {
            return;
        }
        // With no rule, or with a non-positive limit or fee, no charge applies, so only the
        // free-shipping tip shows.
        if (shippingLimitFee == null || shippingLimitFee.shipping_limit_amount <= 0 || shippingLimitFee.shipping_fee <= 0) {
            tvTipNoShipfee.setVisibility(View.VISIBLE);
            tvTipShipfees.setVisibility(View.GONE);
            return;
        }
        // Example: limit 30 and total 28.00 show the fee notice, while a total of exactly 30 shows
        // the free tip.
        if (totalPrice < shippingLimitFee.shipping_limit_amount) {
            tvTipShipfees.setText(strShipLimitNotice);
            tvTipShipfees.setVisibility(View.VISIBLE);
            tvTipNoShipfee.setVisibility(View.GONE);
        } else {
            tvTipNoShipfee.setVisibility(View.VISIBLE);
            tvTipShipfees.setVisibility(View.GONE);
        }

    }

    /**
     * Skipped while a load is pending; the loading dialog shown here is closed in
     * onFinishLoadCartList.
     */
    private void loadCartList() {
        if (!getCartResponse.isLoading()) {
            showOnLoading();
            getCartResponse.setIsLoading(true);
            DataService.getCartList(maincateid, volley, getCartResponse);
        }
    }

    private void notifyCartDataChange() {
        final Intent intent = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
        sendBroadcast(intent);
    }

    /**
     * Clears the local rows first, then reloads from the server so the view follows the server's
     * state.
     */
    private void cleanCartGoods() {
        if (carAdapter != null) {
            carAdapter.cleanCartGoods();
        }
        loadCartList();
    }

    private void onFinishLoadCartList(List<CartGoods> cartList) {
        // The cache is refreshed even with a null list, and before the count broadcast goes out.
        dismissOnLoading();

        CartMemCache.getInstace().initMemCart(maincateid, cartList);
        notifyCartDataChange();

        // A null list hides the summary and both tips but leaves the list view's visibility as it
        // was.
        if (cartList == null) {
            tvTipShipfees.setVisibility(View.GONE);
            tvTipNoShipfee.setVisibility(View.GONE);
            llBottomCartSummary.setVisibility(View.GONE);
        } else if (cartList.size() <= 0) {
            listview.setVisibility(View.GONE);
            llEmptyCartList.setVisibility(View.VISIBLE);
            llBottomCartSummary.setVisibility(View.GONE);
        } else {
            llEmptyCartList.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            llBottomCartSummary.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            // Each load builds a fresh adapter, replacing any earlier one along with its rows.
            carAdapter = new ShoppingCarAdapter(maincateid, cartList, this);
            carAdapter.setCartUpdateDelegate(CartActivity.this);
            carAdapter.setAbsListView(listview);
            if (CartMemCache.getInstace().getCartAllProdsTotalNumber(maincateid) == 0) {
                carAdapter.notifyDataSetChanged();
            }
            listview.setAdapter(carAdapter);
            sumTotalPrice(cartList);
        }
    }

    /**
     * Any other action is ignored; LOAD_CARTS reloads only for a logged-in user.
     */
    private class CleanCartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.garvalin.maternalaid.intent.action.CLEAN_CARTS".equals(action)) {
                cleanCartGoods();
            } else if ("com.garvalin.maternalaid.intent.action.LOAD_CARTS".equals(action)) {
                if (hasLogin()) {
                    loadCartList();
                }
            }
        }
    }
}
