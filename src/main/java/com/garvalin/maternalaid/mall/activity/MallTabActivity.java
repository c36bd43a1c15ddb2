/*
 * Hosts the mall's three tabbed pages (home, list and cart) inside one TabHost, each tab running
 * its own activity from an intent that carries the category id passed in as "cate_id". Checking
 * one of three radio buttons switches the tab by tag, and choosing the cart without a login also
 * starts the login page. A receiver lets other pages pick a tab by index or refresh the cart
 * badge, whose count comes from CartMemCache; when the user is logged in, onCreate also fetches
 * the cart list once to fill that cache. setupIntent must run before any radio button is checked,
 * since the check listener uses mTabHost.
 */
package com.garvalin.maternalaid.mall.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.psninfo.LoginActivity;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.PageManager;
import com.garvalin.maternalaid.util.ScreenUtils;

import java.util.List;

public class MallTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private TabHost mTabHost;
	private Intent mHomeIntent, mListIntent, mCartIntent;
	private SwitchTabReceiver switchTabReceiver;
	private RadioGroup rdgp;
	private MyVolley volley;
	private DataResponse getCartResponse;
	private TextView tvCartGoodsNums;
	/**
	 * Category id shared by all three tab intents, the cart request and every cart-count lookup;
	 * getStringExtra returns null when the extra is absent, so it can become null despite this
	 * default.
	 */
	private String cate_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_malltab);
		tvCartGoodsNums = (TextView) findViewById(R.id.tvcartgoodsnumber_malltab);
		rdgp = (RadioGroup) findViewById(R.id.main_radio);
		((RadioButton) findViewById(R.id.rdbtn_home)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rdbtn_list)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rdbtn_cart)).setOnCheckedChangeListener(this);

		PageManager pageManager = PageManager.getPageManager();
		// Registers this activity with PageManager so checkItem can later pop it from the same
		// stack.
		pageManager.pushActivity(this);

		volley = new MyVolley(this);
		getCartResponse = new DataResponse() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// An empty body or a JsonSyntaxException leaves the list null, and
				// onFinishLoadCartList is still called with it.
				List<CartGoods> cartGoodsLst = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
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
		Intent data = getIntent();
		cate_id = "";
		String title = "";
		if (data != null) {
			cate_id = data.getStringExtra("cate_id");
			title = data.getStringExtra("title");
		}

		mHomeIntent = new Intent(this, MallHomeActivity.class);
		mListIntent = new Intent(this, ListActivity.class);
		mCartIntent = new Intent(this, CartActivity.class);

		// All three tabs receive the same category id under "maincateid"; the list tab also gets
		// it as "parent_cateid", and the home tab gets the title.
		appendMainCatedId(mHomeIntent, cate_id);
		mHomeIntent.putExtra("title", title);
		appendMainCatedId(mListIntent, cate_id);
		mListIntent.putExtra("parent_cateid", cate_id);
		appendMainCatedId(mCartIntent, cate_id);
		// Tabs must exist before checkItem(0), because checking the first radio button fires
		// onCheckedChanged, which switches mTabHost by tag.
		setupIntent();
		checkItem(0);
		switchTabReceiver = new SwitchTabReceiver();
		// One receiver handles both actions, and it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC");
		filter.addAction("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
		registerReceiver(switchTabReceiver, filter);

		setCartGoodsNumMargin();
		// The cart is fetched only for a logged-in user; otherwise the badge changes only when an
		// UPDATE_CART_COUNTS broadcast arrives.
		if (AIDApplication.getInstance().hasLogin()) {
			loadCartList();
		}
	}

	@SuppressWarnings("deprecation")
	private void setCartGoodsNumMargin() {
		// Places the badge over the cart button, taken to be one third of the screen width.
		// Example: a width of 1080 gives cartWidth 360; with a 60 px top icon the right margin is
		// 360/2 - 60 = 120, and with no usable icon it is 180.
		int cartWidth = ScreenUtils.getScreenWidth(this) / 3;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvCartGoodsNums.getLayoutParams();
		RadioButton rdbtnGoods=((RadioButton) findViewById(R.id.rdbtn_cart));
		Drawable[] drawables = rdbtnGoods.getCompoundDrawables();
		if (drawables != null) {
			// Index 1 of getCompoundDrawables is the top drawable.
			if (drawables[1] != null) {
				if(drawables[1].getIntrinsicWidth()>0){
					params.rightMargin = cartWidth / 2 - drawables[1].getIntrinsicWidth();
				}else{
					params.rightMargin = cartWidth / 2;
				}
			} else {
				params.rightMargin = cartWidth / 2;
			}
		} else {
			params.rightMargin = cartWidth / 2;
		}
		tvCartGoodsNums.setLayoutParams(params);
	}

	private void appendMainCatedId(Intent intent, String maincateid) {
		if (intent != null) {
			intent.putExtra("maincateid", maincateid);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this listener, so only the newly checked button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rdbtn_home:
				mTabHost.setCurrentTabByTag("home");
				break;
			case R.id.rdbtn_list:
				mTabHost.setCurrentTabByTag("list");
				break;
			case R.id.rdbtn_cart:
				mTabHost.setCurrentTabByTag("cart");
				// The cart tab is shown first, and the login page then opens over it.
				if (!AIDApplication.getInstance().hasLogin()) {
					toLogin();
				}
				break;
			}
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("fromCart", true);
		startActivity(intent);
	}

	private void checkItem(int index) {
		// Valid indexes are 0 to 2, one per radio button in rdgp; any other value hands this
		// activity to PageManager.popActivity instead of switching tabs.
		if (index < 0 || index > 2) {
			PageManager pageManager = PageManager.getPageManager();
			pageManager.popActivity(this);
		} else {
			((RadioButton) rdgp.getChildAt(index)).setChecked(true);
		}
	}

	/**
	 * 加载购物车列表
	 */
	private void loadCartList() {
		// While the isLoading flag on the shared response is set, further calls send no request.
		if (!getCartResponse.isLoading()) {
			getCartResponse.setIsLoading(true);
			DataService.getCartList(cate_id, volley, getCartResponse);
		}
	}

	private void onFinishLoadCartList(List<CartGoods> cartList) {
		// The fetched list replaces the cached cart for this category, and the badge then shows
		// the cache's total item count: 3 shows "3", while 0 hides the badge.
		CartMemCache.getInstace().initMemCart(cate_id, cartList);
		int cartNum = CartMemCache.getInstace().getCartAllProdsTotalNumber(cate_id);
		tvCartGoodsNums.setText(Integer.toString(cartNum));
		if (cartNum <= 0) {
			tvCartGoodsNums.setVisibility(View.GONE);
		} else {
			tvCartGoodsNums.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This is where we tie the three tabs together. This sets the content views
	 * to each tab: home, list and cart, each backed by its own intent.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		TabHost localTabHost = this.mTabHost;
		// These tags must match the ones in onCheckedChanged, and this order sets the tab indexes
		// to 0, 1 and 2.
		localTabHost.addTab(buildTabSpec("home", R.string.tab_home, R.drawable.tabspec_home_selector, mHomeIntent));
		localTabHost.addTab(buildTabSpec("list", R.string.tab_list, R.drawable.tabspec_list_selector, mListIntent));
		localTabHost.addTab(buildTabSpec("cart", R.string.tab_cart, R.drawable.tabspec_cart_selector, mCartIntent));
	}

	@Override
	protected void onDestroy() {
		// The try keeps a receiver that is no longer registered from throwing out of onDestroy.
		if (switchTabReceiver != null) {
			try {
				unregisterReceiver(switchTabReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// Each tab's content is the activity its intent starts; getDrawable(int) is the deprecated
		// Resources overload.
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	private class SwitchTabReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC".equals(action)) {
				// A missing tabIndex defaults to 0, the home tab.
				int index = intent.getIntExtra("tabIndex", 0);
				if (index >= 0 && index <= 2) {
					// The mall pages opened over the tabs (goods list, detail ...) close first, so the
					// chosen tab shows, with the login page on top when the cart asks for one.
					startActivity(new Intent(context, MallTabActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				// Runs for every index: in range it checks the matching radio button, and out of
				// range it pops this activity.
				checkItem(index);
			} else if (action.equals("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS")) {
				// Reads the count from the cache without a network request, so the sender must
				// update CartMemCache before broadcasting.
				int cartNum = CartMemCache.getInstace().getCartAllProdsTotalNumber(cate_id);
				tvCartGoodsNums.setText(Integer.toString(cartNum));
				if (cartNum <= 0) {
					tvCartGoodsNums.setVisibility(View.GONE);
				} else {
					tvCartGoodsNums.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
