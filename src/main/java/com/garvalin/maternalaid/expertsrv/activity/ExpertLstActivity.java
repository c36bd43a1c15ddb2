/*
 * Lists experts in pages of 20, either as one untabbed page keyed by the target extra or as one
 * tab per category passed in the "cates" extra. Each tab is a TabVpGdvFragment that calls back
 * through TabVpContentDelegate to load more data and to report clicks. loadData sends
 * DataService.getSpecialList through one shared DataResponse, which stores the category id so the
 * reply reaches the right tab. onFinishLoadData caches one ExpertAdapter per category in
 * cateid2PagingAdapter, and tab switches reuse it instead of refetching. A click opens
 * ExpertDetailActivity with the expert's sid as "service_id".
 */
package com.garvalin.maternalaid.expertsrv.activity;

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
import com.garvalin.maternalaid.expertsrv.adapter.ExpertAdapter;
import com.garvalin.maternalaid.expertsrv.bean.Expert;
import com.garvalin.maternalaid.expertsrv.service.DataService;
import com.garvalin.maternalaid.fragment.TabVpGdvFragment;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc：专家育儿指导
 */
public class ExpertLstActivity extends BaseToolbarFragmentActivity implements TabVpContentDelegate {
    /**
     * Categories from the intent; null or empty selects single-page mode, where target serves as
     * the only category key.
     */
    private List<ProductCategory>   mExtrCates;
    /**
     * One fragment per tab, in the same order as mExtrCates and mTabTitles, so a tab position
     * indexes all three.
     */
    private List<TabVpGdvFragment> mTabContents = new ArrayList<TabVpGdvFragment>();
    /**
     * Starts empty in preInit and is replaced by the category names in setupView when categories
     * exist.
     */
    private List<String>              mTabTitles = null;
    private FragmentPagerAdapter     mAdapter;

    /**
     * Sent as the first argument of every list request and, in single-page mode, also used as the
     * fragment's category id.
     */
    private String                   target;

    private TabLayout tablayoutCates;
    private ViewPager viewPagerDatas;

    /**
     * Keyed by category id; an entry means that category's first page has loaded, and its adapter
     * also serves item clicks.
     */
    private HashMap<String, AbstractListPagingAdapter> cateid2PagingAdapter;

    /**
     * Shared by all tabs, so only one list request is in flight at a time across the whole screen.
     */
    private DataResponse                    dataResponse;

    private String tag = ExpertLstActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurseryknows);

        setupViewAddListener(getExtrTitle());

        // loadData looks the fragment up by id, so the fragments created in setupView must exist
        // by now; the first category or target picks the initially visible page.
        if (mExtrCates == null || mExtrCates.size() == 0) {
            if (!TextUtils.isEmpty(target)) {
                loadData(target);
            }
        } else {
            loadData(mExtrCates.get(0).cat_id);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        Intent intent = getIntent();
        mTabTitles = new ArrayList<String>();
        if (intent != null) {
            mExtrCates   = intent.getParcelableArrayListExtra("cates");
            target       = intent.getStringExtra("target");
        }

        cateid2PagingAdapter  = new HashMap<String, AbstractListPagingAdapter>();

        dataResponse = new DataResponse(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                List<Expert> expertList = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        // A TypeToken is needed so Gson builds a List of Expert rather than a list
                        // of untyped maps.
                        expertList = gson.fromJson(response, new TypeToken<List<Expert>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure returns before onFinishLoadData, so no adapter is
                        // created or extended; an empty body instead passes a null list on.
                        return;
                    }
                }

                // getStrArgs returns the category id that loadData stored just before sending this
                // request.
                onFinishLoadData(this.getStrArgs(), expertList);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        tablayoutCates = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPagerDatas = (ViewPager) findViewById(R.id.vpager_fortablayout);

        // The adapter reads mTabTitles and mTabContents on demand, so both must be filled before
        // setAdapter is called.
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
                return mTabContents.get(position);
            }
        };

        // Single-page mode hides the tab strip and builds one fragment whose category id is
        // target.
        if (mExtrCates == null || mExtrCates.size() == 0) {
            tablayoutCates.setVisibility(View.GONE);

            TabVpGdvFragment fragment = TabVpGdvFragment.newInstance();
            fragment.setCategory_id(target);
            fragment.setContentDelegate(this);
            mTabContents.add(fragment);

            viewPagerDatas.setAdapter(mAdapter);
        } else {
            tablayoutCates.setVisibility(View.VISIBLE);

            int len = mExtrCates.size();

            mTabTitles = new ArrayList<String>(len);
            for (int i=0; i<len; i++) {
                TabVpGdvFragment fragment = TabVpGdvFragment.newInstance();
                fragment.setCategory_id(mExtrCates.get(i).cat_id);
                JETLog.d(tag, "set category_id " + mExtrCates.get(i).cat_id + ",TabVpFragment[" + i + "]=" + fragment);

                mTabTitles.add(mExtrCates.get(i).cat_name);
                fragment.setContentDelegate(this);
                mTabContents.add(fragment);
            }

            viewPagerDatas.setAdapter(mAdapter);
            // Builds the tab strip from the adapter's page count and titles.
            tablayoutCates.setupWithViewPager(viewPagerDatas);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();

        // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager following the
        // selected tab.
        tablayoutCates.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPagerDatas) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int pos = tab.getPosition();
                TabVpGdvFragment tabVpFragment = mTabContents.get(pos);

                if (tabVpFragment != null) {
                    // An uncached category fetches its first page; otherwise the cached adapter is
                    // attached to a fragment that lacks one, or remounted on a fragment that still
                    // has it.
                    if (cateid2PagingAdapter.get(tabVpFragment.getCategory_id()) == null) {
                        loadData(tabVpFragment.getCategory_id());
                    } else {
                        if (tabVpFragment.getPagingAdapter() == null) {
                            tabVpFragment.initPagingAdaterIfNull(cateid2PagingAdapter.get(tabVpFragment.getCategory_id()));
                        } else {
                            tabVpFragment.remountAdapter();
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for page 1 when the fragment has no adapter, otherwise the next page only while
     * hasNext() is true. Any call made while the shared response is loading is dropped. An id with
     * no matching fragment does nothing.
     */
    @Override
    public void loadData(String category_id) {
        TabVpGdvFragment tabVpFragment = findTabVpFragment(category_id);
        if (tabVpFragment != null) {
            // In single-fragment mode the key is target (the store id), so no category is sent.
            String cateId = (mExtrCates == null || mExtrCates.size() == 0) ? null : category_id;
            if (tabVpFragment.getPagingAdapter() == null) {
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    dataResponse.setStrArgs(category_id);
                    showOnLoading();
                    DataService.getSpecialList(target, cateId, "1", "20", volley, dataResponse);
                }
            } else {
                if (tabVpFragment.getPagingAdapter().hasNext()) {
                    if (!dataResponse.isLoading()) {
                        dataResponse.setIsLoading(true);
                        dataResponse.setStrArgs(category_id);
                        showOnLoading();
                        // Next page is getTotalPage() + 1. Example: after two pages getTotalPage()
                        // returns 2, so page "3" is requested with size "20".
                        DataService.getSpecialList(target, cateId, Integer.toString(tabVpFragment.getPagingAdapter().getTotalPage() + 1), "20", volley, dataResponse);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first fragment whose category id matches, or null;
     * category_id must be non-null because equals is called on it.
     */
    private TabVpGdvFragment findTabVpFragment(String category_id) {
        if (mTabContents != null && mTabContents.size() > 0) {
            int len = mTabContents.size();
            for (int i = 0; i<len; i++) {
                if (category_id.equals(mTabContents.get(i).getCategory_id())) {
                    return mTabContents.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Reflects the shared response, so it is true while any tab's request is pending.
     */
    @Override
    public boolean isLoading() {
        return dataResponse.isLoading();
    }

    /**
     * A null category id, meaning the response had no stored argument, is ignored.
     */
    private void onFinishLoadData(String category_id, List<Expert> expertList) {
        if (category_id != null) {
            AbstractListPagingAdapter expertLstAdapter = cateid2PagingAdapter.get(category_id);
            // The first reply for a category builds the adapter from that list, tags it with the
            // category and this activity as click listener, and caches it.
            if (expertLstAdapter == null) {
                expertLstAdapter = new ExpertAdapter(expertList, this);
                expertLstAdapter.checkHasData();

                ((ExpertAdapter)expertLstAdapter).category_id = category_id;
                ((ExpertAdapter)expertLstAdapter).setOnItemClickListener(this);
                cateid2PagingAdapter.put(category_id, expertLstAdapter);
            }

            TabVpGdvFragment tabVpFragment = findTabVpFragment(category_id);
            if (tabVpFragment != null) {
                // A fragment without an adapter receives the cached one, whose data is already
                // loaded; otherwise the new page is appended to the cached adapter and the
                // fragment rechecks whether it has data.
                if (tabVpFragment.getPagingAdapter() == null) {
                    tabVpFragment.initPagingAdaterIfNull(expertLstAdapter);
                } else {
                    expertLstAdapter.appendData(expertList);

                    if (tabVpFragment != null) {
                        tabVpFragment.checkHasData();
                    }
                }
            }
        }
    }

    /**
     * Looks up the category's cached adapter and passes the clicked Expert's sid as "service_id",
     * the extra ExpertDetailActivity reads; clicks for an uncached or null category are ignored.
     */
    @Override
    public void onItemClickData(int position, String category_id) {
        if (cateid2PagingAdapter != null && category_id != null && cateid2PagingAdapter.get(category_id) != null) {
            Intent intent = new Intent(this, ExpertDetailActivity.class);
            intent.putExtra("service_id", ((Expert)((ExpertAdapter)cateid2PagingAdapter.get(category_id)).getItem(position)).sid);
            startActivity(intent);
        }
    }
}
