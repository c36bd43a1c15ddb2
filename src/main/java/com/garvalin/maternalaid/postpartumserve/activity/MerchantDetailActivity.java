/*
 * Shows a merchant's page: a header with the store name, short description, image and phone, above
 * a ViewPager of goods lists. There is one TabVpFragment per category from the "catelist" extra,
 * or a single page for category "0" with the tabs hidden when none are given. All tabs share one
 * goodsRequest, and requestMerchants fetches either the first page of 20 or the next page for a
 * category. MerchantGoodsLoadTask passes the parsed MerchantInfo to showStoreInfo, together with
 * the category id and refresh flag stored on the request. showStoreInfo updates the header and
 * keeps one goods adapter per category in goodsAdapters, which item clicks use to open
 * GoodsDetailActivity.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.postpartumserve.adapter.MerchantGoodsAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantCategory;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantInfo;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.JETLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantDetailActivity extends BaseToolbarFragmentActivity implements
        TabVpContentDelegate {

    String tag = MerchantListActivity.class.getSimpleName();


    private ImageView backButton;
    private ImageView phoneButton;



    private ImageLoader imageLoader;

    private ImageView storeImage;

    private TextView storeNameView;

    private LinearLayout storeInfoLayout;

    TextView storeDescView;
    ImageView extraImage;

    /** 店铺Id */
    private String storeId;
    /** 电话 */
    String storeTel;

    /** 描述 */
    String storeShortDesc;



    boolean refreshing = false;

    private DataResponse goodsRequest;
    private DataResponse storeRequest;

    /**
     * One goods adapter per category id, created by the first reply for that category;
     * onItemClickData looks items up here.
     */
    HashMap<String, com.garvalin.maternalaid.adapter.BaseListAdapter> goodsAdapters;

    private FragmentPagerAdapter pagerAdapter;
    /**
     * Tab titles in the same order as fragments; the list stays empty in the no-category layout,
     * where the tabs are hidden.
     */
    List<String> categoryNames;
    List<TabVpFragment> fragments = new ArrayList<TabVpFragment>();

    private List<MerchantCategory> categories;
    /** 没有分类时的单个tab: "0" 为商家的全部商品 */
    private String categoryId = "0";
    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantdetail);
        setupViewAddListener(getExtrTitle());
        // Loads the first tab's goods, or category "0" when no categories were passed; each other
        // tab loads when it is first selected.
        if (categories == null || categories.size() == 0) {
            if (!TextUtils.isEmpty(categoryId)) {
                loadData(categoryId);
            }
        } else {
            loadData(categories.get(0).getCate_id());
        }
        imageLoader = ImageLoader.getInstance();
    }



    @Override
    protected void preInit() {

        super.preInit();
        Intent intent = getIntent();

        categoryNames = new ArrayList<String>();
        if (intent != null) {
            // categories is null when the extra is missing, and onCreate and setupView treat null
            // like an empty list.
            categories = intent.getParcelableArrayListExtra("catelist");
            storeId = intent.getStringExtra("store_id");
        }

        goodsAdapters = new HashMap<String, com.garvalin.maternalaid.adapter.BaseListAdapter>();
        goodsRequest = new MerchantGoodsLoadTask(this);
    }

    @Override
    protected void setupView(String toolbarTitle) {


        super.setupView(toolbarTitle);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPager = (ViewPager) findViewById(R.id.vpager_fortablayout);
        backButton = (ImageView) findViewById(R.id.ivback_merchantdetail);
        phoneButton = (ImageView) findViewById(R.id.ivphone_merchantdetail);
        storeImage = (ImageView) findViewById(R.id.imageview_merchatdetail);
        extraImage = (ImageView) findViewById(R.id.ivextr_merchantdetail);
        storeDescView = (TextView) findViewById(R.id.storedesc_merchantdetail);
        storeNameView = (TextView) findViewById(R.id.tv_storename_merchantdetail);
        storeInfoLayout = (LinearLayout) findViewById(R.id.ll_merchantdetail);
        // Page count, pages and titles are read live from fragments and categoryNames, and both
        // lists are filled below before setAdapter is called.
        this.pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categoryNames.get(position);
            }
        };

        if (categories == null || categories.size() == 0) {
            tabLayout.setVisibility(View.GONE);

            TabVpFragment fragment = TabVpFragment.newInstance();
            fragment.setCategory_id(this.categoryId);
            fragment.setContentDelegate(this);
            fragments.add(fragment);
            viewPager.setAdapter(pagerAdapter);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // One fragment per category, in the order of the extra; each keeps its category id so
            // replies and tab taps can find it through findFragment.
            int count = categories.size();
            categoryNames = new ArrayList<String>(count);
            for (int ii = 0; ii < count; ii++) {
                TabVpFragment fragment = TabVpFragment.newInstance();
                fragment.setCategory_id(categories.get(ii).getCate_id());
                JETLog.d(tag, "set category_id "
                        + categories.get(ii).getCate_id() + ",TabVpFragment["
                        + ii + "]=" + fragment);
                categoryNames.add(categories.get(ii).getCate_name());
                fragment.setContentDelegate(this);
                fragments.add(fragment);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void addListener() {

        super.addListener();
        // A tab's first page is loaded only when the tab is selected and its fragment has no
        // adapter yet, so a tab that has already loaded keeps its data. While another category's
        // request is pending, the shared loading flag drops the new request.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (fragments.get(tab.getPosition()).getPagingAdapter() == null) {
                    loadData(fragments.get(tab.getPosition()).getCategory_id());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        backButton.setOnClickListener(new MerchantBackClickListener(this));
        storeInfoLayout.setOnClickListener(new StoreInfoClickListener(this));
        phoneButton.setOnClickListener(new DialPhoneClickListener(this));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself; a
     * null, empty or whitespace-only number does nothing.
     */
    final void dialPhone(String phone) {

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())) {
            return;
        }
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + phone));
        startActivity(phoneIntent);
    }

    /**
     * With no adapter yet, or on refresh, page 1 is requested; otherwise the next page is asked
     * for only while the adapter reports hasNext, so a getTotalPage() of 2 requests page "3". The
     * category id and refresh flag are stored on goodsRequest for the reply handler. A call for an
     * unknown category, or one made while the request is loading, is ignored whatever its
     * category.
     */
    public void requestMerchants(String categoryId, boolean refresh) {


        TabVpFragment fragment = findFragment(categoryId);
        if (fragment != null) {
            if (fragment.getPagingAdapter() == null || refresh) {
                if (!goodsRequest.isLoading()) {
                    goodsRequest.setIsLoading(true);
                    goodsRequest.setStrArgs(categoryId);
                    goodsRequest.setBoolArgs(refresh);
                    this.showOnLoading();
                    OrderApi.getStoreGoods(storeId, categoryId, "1", "20",
                            volley, goodsRequest);
                }
            } else {
                if (fragment.getPagingAdapter().hasNext()) {
                    if (!goodsRequest.isLoading()) {
                        goodsRequest.setIsLoading(true);
                        goodsRequest.setStrArgs(categoryId);
                        goodsRequest.setBoolArgs(refresh);
                        this.showOnLoading();
                        OrderApi.getStoreGoods(storeId, categoryId,
                                Integer.toString(fragment.getPagingAdapter().getTotalPage() + 1),
                                "20", volley, goodsRequest);
                    }
                }
            }
        }
    }

    @Override
    public void loadData(String categoryId) {
        // 请求网络
        requestMerchants(categoryId, false);
    }

    /**
     * Linear search by category id that returns null for an unknown id; categoryId must not be
     * null because equals is called on it.
     */
    final TabVpFragment findFragment(String categoryId) {
        if (fragments != null && fragments.size() > 0) {
            int count = fragments.size();
            for (int ii = 0; ii < count; ii++) {
                if (categoryId.equals(fragments.get(ii).getCategory_id())) {
                    return fragments.get(ii);
                }
            }
        }
        return null;
    }

    /**
     * Reports the shared request's loading flag through TabVpContentDelegate.
     */
    @Override
    public boolean isLoading() {

        return goodsRequest.isLoading();
    }

    /**
     * Every reply rewrites the header, whatever its category. A null or empty store name hides the
     * info bar, while a whitespace-only name shows blank text but keeps the bar and its
     * description. The image is only replaced when the reply has a URL.
     */
    final void showStoreInfo(String categoryId, MerchantInfo data,
                             boolean refresh) {
        if (categoryId == null || data == null) {
            return;
        }
        this.storeTel = data.getTel();
        if (TextUtils.isEmpty(data.getStore_name()) || TextUtils.isEmpty(data.getStore_name().trim())) {
            this.storeNameView.setText("");
        } else {
            this.storeNameView.setText(data.getStore_name());
        }
        if (TextUtils.isEmpty(data.getStore_name())) {
            storeInfoLayout.setVisibility(View.GONE);
        } else {
            storeInfoLayout.setVisibility(View.VISIBLE);
            this.storeDescView.setText(data.getShort_desc());
            storeShortDesc = data.getShort_desc();
        }
        if (!TextUtils.isEmpty(data.getImage_url())) {
            DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);
            imageLoader.displayImage(data.getImage_url(), storeImage, options);
        }
        // The first reply for a category creates its adapter from the goods list and hands it to
        // the fragment. Later replies append to the same adapter, and clear it first when refresh
        // is set.
        com.garvalin.maternalaid.adapter.BaseListAdapter adapter = goodsAdapters.get(categoryId);
        if (adapter == null) {
            adapter = new MerchantGoodsAdapter(data.getGoodslist(), this);
            adapter.initPaging();
            goodsAdapters.put(categoryId, adapter);
        }
        TabVpFragment fragment = findFragment(categoryId);
        if (fragment != null) {
            if (fragment.getPagingAdapter() == null) {
                fragment.initPagingAdaterIfNull(adapter);
            } else {
                if (refresh) {
                    adapter.clear();
                }
                adapter.addItems(data.getGoodslist());
                if (fragment != null) {
                    fragment.checkHasData();
                }
            }
        }
    }





    /**
     * Requires a login, then reads the goods id at position from that category's adapter and opens
     * GoodsDetailActivity with it as "service_id".
     */
    @Override
    public void onItemClickData(int position, String categoryId) {
        if (AIDApplication.getInstance().hasLogin()) {
            if (goodsAdapters != null && categoryId != null
                    && goodsAdapters.get(categoryId) != null) {
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("service_id",
                        ((Product) ((MerchantGoodsAdapter) goodsAdapters.get(categoryId))
                                .getItem(position)).goods_id);
                startActivity(intent);
            }
        } else {

            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 商家信息及商品: strArgs 为分类id, boolArgs 为是否刷新
     */
    static class MerchantGoodsLoadTask extends DataResponse {
        private MerchantDetailActivity activity;

        MerchantGoodsLoadTask(MerchantDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            MerchantInfo info = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    info = new Gson().fromJson(response, MerchantInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // requestMerchants set strArgs and boolArgs just before sending; an empty or
            // unparsable reply gives null, which showStoreInfo ignores.
            activity.showStoreInfo(getStrArgs(), info, getBoolArgs());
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

    static class MerchantBackClickListener implements View.OnClickListener {
        private MerchantDetailActivity activity;

        MerchantBackClickListener(MerchantDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.popupCurrActivity();
        }
    }

    /**
     * 点击商家信息: 对话框显示商家的简介
     */
    static class StoreInfoClickListener implements View.OnClickListener {
        private MerchantDetailActivity activity;

        StoreInfoClickListener(MerchantDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The dialog opens only when the latest reply had a non-empty short description, and
            // its title is the name shown in the header.
            if (!TextUtils.isEmpty(activity.storeShortDesc)) {
                new AlertDialog.Builder(activity).setTitle(activity.storeNameView.getText())
                        .setMessage(activity.storeShortDesc).setPositiveButton("确定", null).show();
            }
        }
    }

    static class DialPhoneClickListener implements View.OnClickListener {
        private MerchantDetailActivity activity;

        DialPhoneClickListener(MerchantDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses the phone number stored by the latest showStoreInfo; before any reply it is
            // null, and dialPhone returns early.
            activity.dialPhone(activity.storeTel);
        }
    }
}
