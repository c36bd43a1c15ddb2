/*
 * Lists a store's service products in pages. There is one ViewPager fragment per category passed
 * in the intent, or a single untabbed fragment keyed by the store id when no categories come.
 * preInit reads the categories and store id and builds the shared DataResponse. setupView creates
 * the fragments, addListener loads or remounts a tab on selection, and onCreate loads the first
 * tab's first page. Every load goes through loadData, which sends a goods-list request and records
 * the key in the response's strArgs. onFinishLoadData then creates, or appends to, the cached
 * paging adapter for that key, and a row tap opens PostnatalSrvDetailActivity with the product's
 * goods_id.
 */
package com.garvalin.maternalaid.postnatalsrv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.postnatalsrv.adapter.ServiceProductAdapter;
import com.garvalin.maternalaid.postnatalsrv.bean.ServiceProduct;
import com.garvalin.maternalaid.postnatalsrv.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc：产后管理
 */
public class PostnatalSrvActivity extends BaseToolbarFragmentActivity implements TabVpContentDelegate {
    /**
     * Categories from the "cates" intent extra. Null or empty switches the screen to
     * single-fragment mode keyed by target.
     */
    private List<ProductCategory>   mExtrCates;
    /**
     * One list fragment per category, in tab order.
     */
    private List<TabVpFragment>     mTabContents = new ArrayList<TabVpFragment>();
    /**
     * Tab titles, index for index with mTabContents. preInit resets this to an empty list, and
     * tabbed mode refills it from cat_name.
     */
    private List<String>            mTabTitles = null;
    /**
     * Serves the prebuilt fragments in mTabContents and never creates fragments itself.
     */
    private FragmentPagerAdapter    mAdapter;

    /**
     * The store whose services are listed (Goods.getList store_id).
     */
    private String                  target;

    private TabLayout tablayoutCates;
    private ViewPager viewPagerDatas;

    /**
     * One paging adapter per category id, reused when a tab is revisited.
     */
    private HashMap<String, AbstractListPagingAdapter> cateid2PagingAdapter;

    /**
     * Shared by all categories; strArgs carries the category a reply belongs to.
     */
    private DataResponse            dataResponse;

    private String tag = PostnatalSrvActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurseryknows);

        setupViewAddListener(getExtrTitle());

        // The first tab is loaded here, because selecting it does not fire the tab listener.
        if (mExtrCates == null || mExtrCates.size() == 0) {
            // With no categories and an empty target nothing is loaded, so the list stays empty.
            if (!TextUtils.isEmpty(target)) {
                loadData(target);
            }
        } else {
            // The first category's id is the first fragment's key, so loadData finds that
            // fragment.
            loadData(mExtrCates.get(0).cat_id);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        Intent intent = getIntent();
        mTabTitles = new ArrayList<String>();
        if (intent != null) {
            // Either extra may be absent, leaving mExtrCates or target null.
            mExtrCates   = intent.getParcelableArrayListExtra("cates");
            target       = intent.getStringExtra("target");
        }

        cateid2PagingAdapter = new HashMap<String, AbstractListPagingAdapter>();

        // One response object serves every category, so its loading flag allows only one list
        // request at a time across all tabs.
        dataResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                List<ServiceProduct> productList = null;
                // An empty body leaves productList null and still reaches onFinishLoadData. A
                // parse error returns without calling it.
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        productList = gson.fromJson(response, new TypeToken<List<ServiceProduct>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // getStrArgs returns the key that loadData stored before sending, which ties this
                // reply to its fragment.
                onFinishLoadData(this.getStrArgs(), productList);
            }

            @Override
            public void onDismissProgressDlg() {
                // Hides the indicator that loadData showed before sending.
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        tablayoutCates = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPagerDatas = (ViewPager) findViewById(R.id.vpager_fortablayout);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles.get(position);
            }

            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                JETLog.d(tag, "TabVpFragment[" + position + "]=" + mTabContents.get(position));
                // Returns the fragment built in setupView. FragmentPagerAdapter asks for it only
                // when the fragment manager holds no fragment for that position.
                return mTabContents.get(position);
            }
        };

        // Without categories the tab bar is hidden and one fragment is keyed by target.
        if (mExtrCates == null || mExtrCates.size() == 0) {
            tablayoutCates.setVisibility(View.GONE);

            // The fragment's key is the store id itself, and loadData and onFinishLoadData then
            // use it as the category key.
            TabVpFragment fragment = TabVpFragment.newInstance();
            fragment.setCategory_id(target);
            fragment.setContentDelegate(this);
            mTabContents.add(fragment);

            viewPagerDatas.setAdapter(mAdapter);
        } else {
            tablayoutCates.setVisibility(View.VISIBLE);

            int len = mExtrCates.size();
            // The title list is rebuilt with the category count so titles and fragments share
            // indexes; three categories give indexes 0 to 2 in both lists.
            mTabTitles = new ArrayList<String>(len);
            for (int i = 0; i < len; i++) {
                TabVpFragment fragment = TabVpFragment.newInstance();
                fragment.setCategory_id(mExtrCates.get(i).cat_id);
                mTabTitles.add(mExtrCates.get(i).cat_name);
                fragment.setContentDelegate(this);
                mTabContents.add(fragment);
            }

            viewPagerDatas.setAdapter(mAdapter);
            // setupWithViewPager builds the tabs from the adapter's page titles.
            tablayoutCates.setupWithViewPager(viewPagerDatas);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();

        // Extending ViewPagerOnTabSelectedListener keeps the pager following the tab, because
        // super.onTabSelected switches its page.
        tablayoutCates.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPagerDatas) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                TabVpFragment tabVpFragment = mTabContents.get(tab.getPosition());
                if (tabVpFragment != null) {
                    // First visit loads page 1; later visits reattach the cached adapter.
                    if (cateid2PagingAdapter.get(tabVpFragment.getCategory_id()) == null) {
                        loadData(tabVpFragment.getCategory_id());
                    } else {
                        if (tabVpFragment.getPagingAdapter() == null) {
                            // A fragment that has no adapter of its own receives the cached one
                            // for its key. A fragment that has one remounts it.
                            tabVpFragment.initPagingAdaterIfNull(cateid2PagingAdapter.get(tabVpFragment.getCategory_id()));
                        } else {
                            tabVpFragment.remountAdapter();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void loadData(String category_id) {
        TabVpFragment tabVpFragment = findTabVpFragment(category_id);
        if (tabVpFragment != null) {
            // In single-fragment mode the key is the store id itself, so no category is sent.
            String cateId = (mExtrCates == null || mExtrCates.size() == 0) ? null : category_id;
            // Without an adapter, page 1 is requested. With one, the next page is requested only
            // while hasNext reports more.
            if (tabVpFragment.getPagingAdapter() == null) {
                // While any category's request is in flight this call does nothing, because the
                // flag is shared.
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    // The key, not cateId, is stored, so the reply can find its fragment even in
                    // single-fragment mode where cateId is null.
                    dataResponse.setStrArgs(category_id);
                    showOnLoading();
                    DataService.getGoodsList(target, cateId, "1", "20", volley, dataResponse);
                }
            } else if (tabVpFragment.getPagingAdapter().hasNext()) {
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    dataResponse.setStrArgs(category_id);
                    showOnLoading();
                    // The next page number comes from the adapter: if getTotalPage() returns 2,
                    // page "3" is requested, 20 rows per page.
                    DataService.getGoodsList(target, cateId, Integer.toString(tabVpFragment.getPagingAdapter().getTotalPage() + 1),
                            "20", volley, dataResponse);
                }
            }
        }
    }

    /**
     * A linear search by key. A null key or no match gives null, and every caller then does
     * nothing.
     */
    private TabVpFragment findTabVpFragment(String category_id) {
        if (category_id != null && mTabContents != null) {
            for (TabVpFragment fragment : mTabContents) {
                if (category_id.equals(fragment.getCategory_id())) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        // Reports the shared flag, which is true while any category's list request is in flight.
        return dataResponse.isLoading();
    }

    private void onFinishLoadData(String category_id, List<ServiceProduct> productList) {
        if (category_id != null) {
            AbstractListPagingAdapter adapter = cateid2PagingAdapter.get(category_id);
            // The first reply for a key creates the adapter from that page's list, which may be
            // null, and caches it for later tab visits.
            if (adapter == null) {
                adapter = new ServiceProductAdapter(productList, this);
                adapter.checkHasData();
                cateid2PagingAdapter.put(category_id, adapter);
            }

            TabVpFragment tabVpFragment = findTabVpFragment(category_id);
            if (tabVpFragment != null) {
                if (tabVpFragment.getPagingAdapter() == null) {
                    // A fragment without an adapter gets the cached one; the first page is
                    // attached only here.
                    tabVpFragment.initPagingAdaterIfNull(adapter);
                } else {
                    // Later pages are appended to the cached adapter, and then the fragment
                    // rechecks whether it has data.
                    adapter.appendData(productList);
                    tabVpFragment.checkHasData();
                }
            }
        }
    }

    @Override
    public void onItemClickData(int position, String category_id) {
        if (cateid2PagingAdapter != null && category_id != null && cateid2PagingAdapter.get(category_id) != null) {
            // The cast holds because onFinishLoadData stores only ServiceProductAdapter instances
            // in this map.
            ServiceProduct product = ((ServiceProductAdapter) cateid2PagingAdapter.get(category_id)).getItem(position);
            if (product != null) {
                Intent intent = new Intent(this, PostnatalSrvDetailActivity.class);
                // goods_id is passed as the "service_id" int extra that the detail screen reads.
                intent.putExtra("service_id", product.goods_id);
                startActivity(intent);
            }
        }
    }
}
