package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.adapter.BaseListAdapter;
import com.garvalin.maternalaid.callback.DataLoader;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.postpartumserve.adapter.MerchantListAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantList;
import com.garvalin.maternalaid.postpartumserve.bean.ProductCategory;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.service.RequestTask;
import com.garvalin.maternalaid.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家列表
 */
public class MerchantListActivity extends BaseToolbarFragmentActivity implements DataLoader {

    /**
     * Each category id is tied to one tab: findFragment matches on it, and adapterMap keys
     * adapters by it.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Kept in the same order as tabTitles, so tab i shows tabTitles.get(i).
     */
    List<TabVpFragment> fragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();
    private List<ProductCategory> categories = new ArrayList<>();
    /**
     * Single-tab category id, used when no category list arrives; initData may set it to null if
     * the extra is missing.
     */
    private String target = "";
    private RequestTask merchantLoader;
    HashMap<String, BaseListAdapter> adapterMap;
    String tag = MerchantListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurseryknows);
        initPage(getPageTitle());
        // Only the first category is requested up front. With no categories, the single tab keyed
        // by target is loaded instead; an empty or null target loads nothing.
        if (categories != null && categories.size() != 0) {
            loadMerchants(categories.get(0).cat_id);
        } else if (!TextUtils.isEmpty(target)) {
            loadMerchants(target);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        final Intent intent = getIntent();
        tabTitles = new ArrayList<>();

        if (intent != null) {
            // Returns null when the extra is absent, so every later use checks categories for null
            // as well as for empty.
            categories = intent.getParcelableArrayListExtra("cates");
            target = intent.getStringExtra("target");
        }

        adapterMap = new HashMap<>();
        // One loader is shared by every tab, so only one merchant request across all tabs can be
        // in flight.
        merchantLoader = new MerchantLoadHandler(this);
    }

    @Override
    protected void initViews(String currentPage) {
        super.initViews(currentPage);
        titleView.setText("商家列表");
        tabLayout = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPager = (ViewPager) findViewById(R.id.vpager_fortablayout);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        if (categories != null && categories.size() != 0) {
            tabLayout.setVisibility(View.VISIBLE);
            final int size = categories.size();
            tabTitles = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                final TabVpFragment tabFragment = TabVpFragment.newInstance();
                // Category tabs allow pulling from both ends (refresh and load more); the single
                // fallback tab keeps the fragment's default mode.
                tabFragment.setMode(PullToRefreshBase.Mode.BOTH);
                tabFragment.setCategoryId(categories.get(i).cat_id);

                AppLogger.debug(tag, "set category_id " + categories.get(i).cat_id + ",TabVpFragment[" + i + "]=" + tabFragment);
                tabTitles.add(categories.get(i).cat_name);
                tabFragment.setDataLoader(this);
                fragments.add(tabFragment);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
            final TabVpFragment tabFragment = TabVpFragment.newInstance();
            tabFragment.setCategoryId(target);
            tabFragment.setDataLoader(this);
            fragments.add(tabFragment);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        tabLayout.setOnTabSelectedListener(new TabSelectListener(this, viewPager));

    }

    @Override
    public void requestMerchants(String menuId, boolean isRefresh) {
        TabVpFragment fragment = findFragment(menuId);
        if (fragment != null) {
            // First load or refresh starts again from page "1". Otherwise the next page (adapter
            // page + 1, e.g. 2 after page 1) is fetched, and only while the adapter reports more.
            if (fragment.getAdapter() == null || isRefresh) {
                if (!merchantLoader.isRunning()) {
                    merchantLoader.setRunning(true);
                    merchantLoader.setMenuId(menuId);
                    merchantLoader.setRefresh(isRefresh);
                    showLoading();
                    OrderApi.getMerchantList(menuId, "327", "1", "20", requestTag, merchantLoader);
                }
            } else {
                if (fragment.getAdapter().hasMore()) {
                    if (!merchantLoader.isRunning()) {
                        merchantLoader.setRunning(true);
                        merchantLoader.setMenuId(menuId);
                        merchantLoader.setRefresh(isRefresh);
                        showLoading();
                        OrderApi.getMerchantList(menuId, "327", Integer.toString(fragment.getAdapter().getPage() + 1), "20", requestTag, merchantLoader);
                    }
                }
            }
        }
    }

    @Override
    public void loadMerchants(String menuId) {
        requestMerchants(menuId, false);
    }

    /**
     * menuId must be non-null because equals is called on it. Returns null when no tab has that
     * category id.
     */
    final TabVpFragment findFragment(String menuId) {
        if (fragments != null && fragments.size() > 0) {
            int len = fragments.size();
            for (int i = 0; i < len; i++) {
                if (menuId.equals(fragments.get(i).getCategoryId())) {
                    return fragments.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        return merchantLoader.isRunning();
    }


    /**
     * The first response for a category builds its adapter from these merchants. Later responses
     * append to that adapter, clearing it first on a refresh.
     */
    final void showMerchants(String menuId, List<MerchantList> merchants, boolean isRefresh) {
        if (menuId != null) {
            BaseListAdapter adapter = adapterMap.get(menuId);
            // Adapters are created once per category and then reused from adapterMap.
            if (adapter == null) {
                adapter = new MerchantListAdapter(merchants, this);
                adapter.initPaging();
                adapterMap.put(menuId, adapter);
            }
            TabVpFragment fragment = findFragment(menuId);
            if (fragment != null) {
                if (fragment.getAdapter() == null) {
                    fragment.setAdapter(adapter);
                } else {
                    if (isRefresh) {
                        adapter.clear();
                    }
                    adapter.addItems(merchants);
                    if (fragment != null) {
                        fragment.notifyDataLoaded();
                    }
                }
            }
        }
    }

    @Override
    public void onMerchantClick(int position, String storeId) {
        if (adapterMap != null && storeId != null) {
            if (adapterMap.get(storeId) != null) {
                Intent intent = new Intent(this, MerchantDetailActivity.class);
                intent.putExtra("store_id", ((MerchantList) ((MerchantListAdapter) adapterMap.get(storeId)).getItem(position)).store_id);
                intent.putParcelableArrayListExtra("catelist", ((MerchantList) ((MerchantListAdapter) adapterMap.get(storeId)).getItem(position)).catelist);
                startActivity(intent);
            }

        }
    }


}
