/*
 * Shows a logged-in user's cart for one store, keeps its total and shipping tip current, and sends
 * quantity changes and removals to the server. OrderApi.loadCart fetches the cart, and
 * CartLoadCallback parses the JSON and hands it to showCart. showCart caches the cart, broadcasts
 * a count update and rebuilds the adapter. The adapter reports edits back through
 * CartUpdateDelegate. Each edit stores its row and quantity in its callback, and the result
 * handlers apply them only on a success code. Each of the three callbacks allows one request at a
 * time through its loading flag. A receiver registered in preInit and unregistered in onDestroy
 * reloads the cart on clean or load broadcasts.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.mall.service.CartUpdateDelegate;
import com.garvalin.maternalaid.postpartumserve.adapter.CartGoodsAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.postpartumserve.order.OrderCartCache;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.net.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class CartActivity extends BaseToolbarRoboActivity implements CartUpdateDelegate {

	private LinearLayout summaryLayout;
	private LinearLayout emptyCartLayout;
	private TextView totalPriceView;
	private TextView shippingTipView;
	private TextView freightText;
	private ListView cartList;
	private Button addToCartButton;
	private Button checkoutButton;
	private RelativeLayout bottomBar;
	private User user;

	/**
	 * Sum of quantity times price over the current rows, recomputed by updateTotal. A value of
	 * zero or less leaves the shipping views untouched.
	 */
	private float totalAmount;

	/**
	 * Read once from the launching intent in preInit. It is used for the load request, the cache
	 * key, the adapter and checkout.
	 */
	private String storeId;

	/**
	 * Shown under the total when the total falls below shipping_limit_amount. It stays empty
	 * unless preInit fills it.
	 */
	private String shippingNotice = "";

	private DataResponse loadCartCallback;
	private DataResponse updateCallback;
	private DataResponse removeCallback;

	private CartReceiver cartReceiver;

	private CartGoodsAdapter cartAdapter;

	private ShippingLimitFee shippingLimit;


	/**
	 * Always two decimals, e.g. 28 is shown as 28.00.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carts2);

		user = AIDApplication.getInstance().getUser_2();

		setupViewAddListener("购物车");
		// The cart loads only for a logged-in user, since the request dereferences user.uid.
		if (hasLogin()) {
			loadCart();
		}
	}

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

		Intent intent = getIntent();
		if (intent != null) {
			storeId = intent.getStringExtra("store_id");
		}

		shippingLimit = AIDApplication.getInstance().getShippingLimitFee();
		// A default notice is built only when a threshold or fee exists and no notice text was
		// supplied; a supplied notice is shown as it is.
		if (shippingLimit != null &&
				(shippingLimit.shipping_limit_amount > 0 ||
						shippingLimit.shipping_fee > 0) &&
				TextUtils.isEmpty(shippingLimit.shipping_limit_notice)) {
			// The built text embeds the threshold first and the fee second.
			shippingNotice = "金额不足" + shippingLimit.shipping_limit_amount +
					"元," + "收取" + shippingLimit.shipping_fee + "元跑腿费";
		} else if (shippingLimit != null && shippingLimit.shipping_limit_notice != null) {
			shippingNotice = shippingLimit.shipping_limit_notice;
		}

		loadCartCallback = new CartLoadCallback(this);
		updateCallback = new UpdateQuantityCallback(this);
		removeCallback = new RemoveGoodsCallback(this);

		// Registered for the activity's whole life so clean and load broadcasts reach it;
		// onDestroy unregisters it.
		cartReceiver = new CartReceiver();
		IntentFilter filter = new IntentFilter("com.garvalin.maternalaid.intent.action.CLEAN_CARTS");
		filter.addAction("com.garvalin.maternalaid.intent.action.LOAD_CARTS");
		registerReceiver(cartReceiver, filter);
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		showBtnBack();
		freightText = (TextView) findViewById(R.id.freighttext);
		shippingTipView = (TextView) findViewById(R.id.tvtipshipfee_cart);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		emptyCartLayout = (LinearLayout) findViewById(R.id.ll_emptycartlist_car);
		summaryLayout = (LinearLayout) findViewById(R.id.ll_cartsummary_car);
		addToCartButton = (Button) findViewById(R.id.btn_addshopcart_goodsdetail);
		checkoutButton = (Button) findViewById(R.id.balance);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom);
		cartList = (ListView) findViewById(R.id.carlist);

	}

	@Override
	protected void onClickBtnBack() {
		// The go-shopping button also calls this, so both leave the cart the same way.
		switchTabSpec(0);
		popupCurrActivity();
	}

	@Override
	protected void addListener() {
		super.addListener();
		addToCartButton.setOnClickListener(new AddGoodsClickListener(this));

		checkoutButton.setOnClickListener(new CheckoutClickListener(this));
	}

	/**
	 * user must be set here, since its uid is read directly.
	 */
	final void openCheckout() {
		Intent intent = new Intent(this, CartCheckActivity.class);
		intent.putExtra("user_id", user.uid);
		intent.putExtra("store_id", storeId);
		startActivity(intent);
	}

	@Override
	public void cartUpdate(int action, int position, int quantity) {
		// Ignored until a cart has been shown. A tap while an earlier update is pending is
		// dropped, not queued.
		if (cartAdapter != null) {
			if (updateCallback.isLoading()) {
				return;
			}

			updateCallback.setIsLoading(true);
			// The new quantity and the row go with the request, so the callback can apply them.
			updateCallback.setIntArg0(quantity);
			updateCallback.setIntArg1(position);
			showOnLoading();
			// The server gets the row's rec_id and the quantity as a string. The row itself
			// changes only after handleUpdateResult sees success.
			OrderApi.updateCartQuantity(
					cartAdapter.getGoods(position).rec_id,
					Integer.toString(quantity), updateCallback, volley);
		}
	}

	@Override
	public void cartDelete(int position) {
		// As with updates, only one removal can be pending. The row index is stored so the
		// callback removes that same row.
		if (cartAdapter != null) {
			if (removeCallback.isLoading()) {
				return;
			}

			removeCallback.setIsLoading(true);
			removeCallback.setIntArg0(position);

			showOnLoading();

			OrderApi.removeCartGoods(
					cartAdapter.getGoods(position).rec_id,
					removeCallback, volley);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// storeId is not re-read from the new intent, so the reload uses the store read in
		// preInit.
		if (hasLogin()) {
			loadCart();
		}
	}

	@Override
	protected void onDestroy() {
		// The unregister call is wrapped so that a failure is only logged and super.onDestroy
		// still runs.
		if (cartReceiver != null) {
			try {
				unregisterReceiver(cartReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	/**
	 * Only on code 306 is the quantity written to the adapter and the total recomputed. A null
	 * result or any other code leaves the row as it was and passes code.content, or a default
	 * message when that is empty, to T.showShort.
	 */
	private void handleUpdateResult(CodeContent code, int position, int quantity) {
		if (code == null) {
			T.showShort(this, "更新数量失败");
		} else {
			// 306 表示数量更新成功
			if (code.code == 306) {
				if (cartAdapter != null) {
					cartAdapter.setQuantity(position, quantity);
					updateTotal(cartAdapter.getGoodsList());
				}
			} else {
				if (TextUtils.isEmpty(code.content)) {
					T.showShort(this, "更新数量失败");
				} else {
					T.showShort(this, code.content);
				}
			}
		}

	}

	/**
	 * On success the row is removed, the total recomputed and the page finished once no rows
	 * remain. Any other result keeps the row.
	 */
	final void handleRemoveResult(CodeContent code, int position) {
		if (code == null) {
			T.showShort(this, "移除商品失败");
		} else {
			// 308 表示商品移除成功
			if (code.code == 308) {
				if (TextUtils.isEmpty(code.content)) {
					T.showShort(this, "成功移除商品");
				} else {
					T.showShort(this, code.content);
				}
				if (cartAdapter != null) {
					cartAdapter.remove(position);
					updateTotal(cartAdapter.getGoodsList());

					if (cartAdapter.getCount() <= 0) {
						finish();
					}
				}
			} else {
				if (TextUtils.isEmpty(code.content)) {
					T.showShort(this, "移除商品失败");
				} else {
					T.showShort(this, code.content);
				}
			}
		}
	}

	/**
	 * Example: rows of 2 × 12.5 and 1 × 3.0 sum to 28.0, shown as ￥28.00. The arithmetic is done
	 * in float, so the two-decimal format hides any small rounding.
	 */
	private void updateTotal(List<CartGoods> carts) {
		totalAmount = 0;
		for (int i = 0; i < carts.size(); ++i) {
			CartGoods cart = carts.get(i);
			totalAmount = totalAmount + (float) cart.quantity * cart.price;
		}

		totalPriceView.setText("￥" + priceFormat.format(totalAmount));

		updateShippingTip();
	}

	private void updateShippingTip() {
		// An empty or zero total leaves both shipping views as they were.
		if (totalAmount <= 0) {
			return;
		}

		// Without both a positive threshold and a positive fee the tip is never shown, and the
		// freight text takes its place.
		if (shippingLimit == null
				|| shippingLimit.shipping_limit_amount <= 0
				|| shippingLimit.shipping_fee <= 0) {
			freightText.setVisibility(View.VISIBLE);
			shippingTipView.setVisibility(View.GONE);
			return;
		}

		// Example: with a threshold of 30, a total of 28 shows the notice, while a total of 30 or
		// more shows the freight text.
		if (totalAmount < shippingLimit.shipping_limit_amount) {
			shippingTipView.setText(shippingNotice);
			shippingTipView.setVisibility(View.VISIBLE);
			freightText.setVisibility(View.GONE);
		} else {
			freightText.setVisibility(View.VISIBLE);
			shippingTipView.setVisibility(View.GONE);
		}
	}

	private void loadCart() {
		// A load already pending makes this a no-op, e.g. when a broadcast and onNewIntent arrive
		// close together.
		if (loadCartCallback.isLoading()) {
			return;
		}

		showOnLoading();
		loadCartCallback.setIsLoading(true);
		// Needs a logged-in user; every caller in this class checks hasLogin first.
		OrderApi.loadCart(user.uid, storeId, volley, loadCartCallback);
	}

	/**
	 * Sent once per showCart call, including null and empty results.
	 */
	private void sendCartUpdateBroadcast() {
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
		sendBroadcast(intent);
	}

	private class CartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.garvalin.maternalaid.intent.action.CLEAN_CARTS".equals(action)) {
				reloadAfterClean();
			} else if ("com.garvalin.maternalaid.intent.action.LOAD_CARTS".equals(action)) {
				if (hasLogin()) {
					loadCart();
				}
			}
		}
	}

	/**
	 * The shown rows are cleared first, so the old list goes away even when no reload follows.
	 */
	private void reloadAfterClean() {
		if (cartAdapter != null) {
			cartAdapter.clear();
		}

		if (hasLogin()) {
			loadCart();
		}
	}

	private void showCart(List<CartGoods> carts) {
		dismissOnLoading();

		// The cache for storeId is written even when carts is null, so it always holds the latest
		// response.
		OrderCartCache.getInstance().put(storeId, carts);

		sendCartUpdateBroadcast();

		// null means the body was empty or failed to parse. Only the summary, tip and freight
		// views are hidden; the list keeps whatever it showed.
		if (carts == null) {
			shippingTipView.setVisibility(View.GONE);
			freightText.setVisibility(View.GONE);
			summaryLayout.setVisibility(View.GONE);
		} else if (carts.size() <= 0) {
			cartList.setVisibility(View.GONE);
			emptyCartLayout.setVisibility(View.VISIBLE);
			summaryLayout.setVisibility(View.GONE);
		} else {
			emptyCartLayout.setVisibility(View.GONE);
			cartList.setVisibility(View.VISIBLE);
			summaryLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			// A new adapter replaces any earlier one on each load, so edit positions always refer
			// to the latest list.
			cartAdapter = new CartGoodsAdapter(storeId, carts, this);
			cartAdapter.setListener(this);
			cartAdapter.setListView(cartList);
			if (OrderCartCache.getInstance().getCount(storeId) == 0) {
				cartAdapter.notifyDataSetChanged();
			}
			cartList.setAdapter(cartAdapter);

			updateTotal(carts);
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		Log.d("tag", "finish()");
		super.onBackPressed();
	}

	static class CartLoadCallback extends DataResponse {
		private CartActivity activity;

		CartLoadCallback(CartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			// A parse failure is only logged and leaves carts null, which showCart treats as no
			// data.
			List<CartGoods> carts = null;
			if (!TextUtils.isEmpty(response)) {
				try {
					carts = new Gson().fromJson(response, new TypeToken<List<CartGoods>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.showCart(carts);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}

		@Override
		public void onDismissProgressDlg() {
			activity.dismissOnLoading();
		}
	}

	/**
	 * intArg0 is the new quantity, intArg1 the row.
	 */
	static class UpdateQuantityCallback extends DataResponse {
		private CartActivity activity;

		UpdateQuantityCallback(CartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			// handleUpdateResult takes the row before the quantity, so intArg1 is passed first.
			activity.handleUpdateResult(JsonParse.parseCodeContent(response), getIntArg1(), getIntArg0());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}

		@Override
		public void onDismissProgressDlg() {
			activity.dismissOnLoading();
		}
	}

	/**
	 * intArg0 is the row.
	 */
	static class RemoveGoodsCallback extends DataResponse {
		private CartActivity activity;

		RemoveGoodsCallback(CartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			activity.handleRemoveResult(JsonParse.parseCodeContent(response), getIntArg0());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}

		@Override
		public void onDismissProgressDlg() {
			activity.dismissOnLoading();
		}
	}

	/**
	 * "Go shopping": back to the home tab.
	 */
	static class AddGoodsClickListener implements View.OnClickListener {
		private CartActivity activity;

		AddGoodsClickListener(CartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onClickBtnBack();
		}
	}

	static class CheckoutClickListener implements View.OnClickListener {
		private CartActivity activity;

		CheckoutClickListener(CartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openCheckout();
		}
	}
}
