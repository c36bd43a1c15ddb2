/*
 * Shows merchants grouped by category, with one TabVpFragment per category in a ViewPager, and
 * fills each fragment with pages of merchants fetched through OrderApi. preInit reads either a
 * category list or a single target id from the intent. setupView builds the fragments and tab
 * titles from it, and onCreate then loads the first category. Fragments call back through
 * TabVpContentDelegate to loadData, which asks requestMerchants for a first or next page.
 * MerchantLoadHandler parses the reply, and showMerchants puts it into an adapter kept per
 * category id in adapterMap. A single shared loader lets only one request run at a time.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.adapter.BaseListAdapter;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.postpartumserve.adapter.MerchantListAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantList;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家列表
 */
public class MerchantListActivity extends BaseToolbarFragmentActivity implements TabVpContentDelegate {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Read directly by TabPagerAdapter and TabSelectListener. Its order is the tab order, and
     * entry i pairs with entry i of tabTitles.
     */
    List<TabVpFragment> fragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();
    /**
     * Filled from the "cates" extra in preInit. Null or empty means a single page without tabs,
     * showing target.
     */
    private List<ProductCategory> categories = new ArrayList<>();
    /**
     * Single-tab category id, used when no category list arrives; preInit may set it to null if
     * the extra is missing.
     */
    private String target = "";
    /**
     * The only request handler for this screen. Its loading flag blocks overlapping requests, and
     * strArgs and boolArgs carry the category id and refresh flag of the request in flight through
     * to the response.
     */
    private DataResponse merchantLoader;
    /**
     * One adapter per category id. It is created on the first response for that category and kept
     * for later pages and for tab reselection.
     */
    HashMap<String, BaseListAdapter> adapterMap;
    String tag = MerchantListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurseryknows);
        setupViewAddListener(getExtrTitle());
        // Runs after setupViewAddListener, so the fragments already exist when findFragment looks
        // for the category. With categories, only the first tab is loaded here; the others load
        // when they are selected.
        if (categories != null && categories.size() != 0) {
            loadData(categories.get(0).cat_id);
        } else if (!TextUtils.isEmpty(target)) {
            loadData(target);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        final Intent intent = getIntent();
        tabTitles = new ArrayList<>();

        if (intent != null) {
            categories = intent.getParcelableArrayListExtra("cates");
            target = intent.getStringExtra("target");
        }

        adapterMap = new HashMap<>();
        merchantLoader = new MerchantLoadHandler(this);
    }

    @Override
    protected void setupView(String currentPage) {
        super.setupView(currentPage);
        tvTitle.setText("商家列表");
        tabLayout = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPager = (ViewPager) findViewById(R.id.vpager_fortablayout);

        // TabPagerAdapter reads fragments and tabTitles live, so both lists are filled before
        // setAdapter is called below.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        if (categories != null && categories.size() != 0) {
            tabLayout.setVisibility(View.VISIBLE);
            final int size = categories.size();
            // Sized to the category count. Titles are added in the same loop as the fragments, so
            // entry i of each list matches.
            tabTitles = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final TabVpFragment tabFragment = TabVpFragment.newInstance();
                tabFragment.setCategory_id(categories.get(i).cat_id);

                JETLog.d(tag, "set category_id " + categories.get(i).cat_id + ",TabVpFragment[" + i + "]=" + tabFragment);
                tabTitles.add(categories.get(i).cat_name);
                tabFragment.setContentDelegate(this);
                fragments.add(tabFragment);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // Without categories, the tab strip is hidden and a single fragment shows target.
            // tabTitles stays empty, and setupWithViewPager is not called.
            tabLayout.setVisibility(View.GONE);
            final TabVpFragment tabFragment = TabVpFragment.newInstance();
            tabFragment.setCategory_id(target);
            tabFragment.setContentDelegate(this);
            fragments.add(tabFragment);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        // Tab selection goes through TabSelectListener. Its superclass still moves the ViewPager,
        // and it then loads or reattaches the category's data.
        tabLayout.setOnTabSelectedListener(new TabSelectListener(this, viewPager));

    }

    /**
     * Fetches 20 merchants per page for menuId in the current area. A first request or a refresh
     * asks for page 1. Otherwise, if the fragment's paging adapter reports hasNext, it asks for
     * getTotalPage() + 1; for example, a total page of 2 requests page "3". A call made while
     * another request is loading, or for an id with no fragment, does nothing and is not queued.
     */
    public void requestMerchants(String menuId, boolean isRefresh) {
        TabVpFragment fragment = findFragment(menuId);
        if (fragment != null) {
            if (fragment.getPagingAdapter() == null || isRefresh) {
                // Marks the loader busy and records menuId and isRefresh before sending, because
                // the shared handler reads them back when the reply arrives.
                if (!merchantLoader.isLoading()) {
                    merchantLoader.setIsLoading(true);
                    merchantLoader.setStrArgs(menuId);
                    merchantLoader.setBoolArgs(isRefresh);
                    showOnLoading();
                    OrderApi.getMerchantList(menuId, AIDApplication.getInstance().getAreaId(), "1", "20", volley, merchantLoader);
                }
            } else {
                if (fragment.getPagingAdapter().hasNext()) {
                    if (!merchantLoader.isLoading()) {
                        merchantLoader.setIsLoading(true);
                        merchantLoader.setStrArgs(menuId);
                        merchantLoader.setBoolArgs(isRefresh);
                        showOnLoading();
                        OrderApi.getMerchantList(menuId, AIDApplication.getInstance().getAreaId(), Integer.toString(fragment.getPagingAdapter().getTotalPage() + 1), "20", volley, merchantLoader);
                    }
                }
            }
        }
    }

    @Override
    public void loadData(String menuId) {
        requestMerchants(menuId, false);
    }

    /**
     * Linear search that returns the first fragment whose category id equals menuId, or null.
     * menuId must not be null, since equals is called on it.
     */
    final TabVpFragment findFragment(String menuId) {
        if (fragments != null && fragments.size() > 0) {
            int len = fragments.size();
            for (int i = 0; i < len; i++) {
                if (menuId.equals(fragments.get(i).getCategory_id())) {
                    return fragments.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        // Reports the shared loader's flag, so every category counts as loading while any one
        // request is out.
        return merchantLoader.isLoading();
    }


    /**
     * Merges a page into the category's adapter. On the first reply, the adapter is built from
     * merchants and handed to the fragment. On later replies, a refresh clears it first, the new
     * items are appended, and the fragment rechecks whether it has data. A null menuId is ignored,
     * and merchants may be null when the reply body was empty.
     */
    final void showMerchants(String menuId, List<MerchantList> merchants, boolean isRefresh) {
        if (menuId != null) {
            BaseListAdapter adapter = adapterMap.get(menuId);
            if (adapter == null) {
                adapter = new MerchantListAdapter(merchants, this);
                adapter.initPaging();
                adapterMap.put(menuId, adapter);
            }
            TabVpFragment fragment = findFragment(menuId);
            if (fragment != null) {
                if (fragment.getPagingAdapter() == null) {
                    // The adapter already holds merchants from its constructor, so nothing is
                    // added here.
                    fragment.initPagingAdaterIfNull(adapter);
                } else {
                    if (isRefresh) {
                        adapter.clear();
                    }
                    adapter.addItems(merchants);
                    if (fragment != null) {
                        fragment.checkHasData();
                    }
                }
            }
        }
    }

    /**
     * Opens MerchantDetailActivity for the item at position in the adapter stored under storeId in
     * adapterMap, passing that item's store_id and catelist. A null storeId, or no adapter under
     * it, does nothing.
     */
    @Override
    public void onItemClickData(int position, String storeId) {
        if (adapterMap != null && storeId != null) {
            if (adapterMap.get(storeId) != null) {
                Intent intent = new Intent(this, MerchantDetailActivity.class);
                intent.putExtra("store_id", ((MerchantList) ((MerchantListAdapter) adapterMap.get(storeId)).getItem(position)).store_id);
                intent.putParcelableArrayListExtra("catelist", ((MerchantList) ((MerchantListAdapter) adapterMap.get(storeId)).getItem(position)).catelist);
                startActivity(intent);
            }

        }
    }

    /**
     * 商家列表: strArgs 为分类id, boolArgs 为是否刷新
     */
    static class MerchantLoadHandler extends DataResponse {
        private MerchantListActivity activity;

        MerchantLoadHandler(MerchantListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            List<MerchantList> merchants = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    // A body that fails to parse returns here without touching the list. An empty
                    // body falls through with merchants still null.
                    merchants = new Gson().fromJson(response, new TypeToken<List<MerchantList>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            activity.showMerchants(getStrArgs(), merchants, getBoolArgs());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onDismissProgressDlg() {
            // Hides the loading indicator that requestMerchants showed.
            activity.dismissOnLoading();
        }
    }

    static class TabPagerAdapter extends FragmentPagerAdapter {
        private MerchantListActivity activity;

        TabPagerAdapter(MerchantListActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Count and items come straight from the activity's list, so that list should not
            // change size without notifying this adapter.
            return activity.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return activity.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return activity.tabTitles.get(position);
        }
    }

    /**
     * 选中tab时: 该分类还没有数据时加载第一页, 否则把已有的adapter重新设给fragment
     */
    static class TabSelectListener extends TabLayout.ViewPagerOnTabSelectedListener {
        private MerchantListActivity activity;

        TabSelectListener(MerchantListActivity activity, ViewPager viewPager) {
            super(viewPager);
            this.activity = activity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            // Tab positions match indexes in fragments because both come from the same ordered
            // list.
            TabVpFragment fragment = activity.fragments.get(tab.getPosition());
            BaseListAdapter adapter = activity.adapterMap.get(fragment.getCategory_id());
            if (adapter == null) {
                activity.loadData(fragment.getCategory_id());
            } else if (fragment.getPagingAdapter() == null) {
                fragment.initPagingAdaterIfNull(adapter);
            } else {
                fragment.remountAdapter();
            }
        }
    }
}
