/*
 * Shows article lists grouped by category in swipeable tabs. preInit reads the "cates" and
 * "target" extras and builds one shared DataResponse. setupView creates a TabVpFragment for each
 * category, or a single fragment for target with the tab strip hidden. onCreate then asks for the
 * first category's first page. Each request goes through loadData, which stores the category id on
 * the shared callback. onFinishLoadData later parses the reply into that category's paging
 * adapter, cached in cateid2PagingAdapter. Because only one DataResponse exists, one request
 * across all categories can be pending at a time. Tapping an item opens KnowsDetailActivity for
 * that article.
 */
package com.garvalin.maternalaid.parentalknows.activity;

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
import com.garvalin.maternalaid.adapter.NoticeLstAdapter;
import com.garvalin.maternalaid.bean.Notice;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.JETLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 育儿知识
 */
public class NurseryKnowsActivity extends BaseToolbarFragmentActivity implements TabVpContentDelegate {

    private FragmentPagerAdapter mAdapter;
    /**
     * Index i matches tab position i and, when categories are passed, mTabTitles.get(i). The list
     * is filled in setupView before the pager adapter is attached.
     */
    private List<TabVpFragment> mTabContents = new ArrayList<>();
    private ViewPager viewPagerDatas;
    private TabLayout tablayoutCates;
    /**
     * Keyed by category id. An entry appears once a category's first reply has been handled, and
     * it is reused when that tab is selected again.
     */
    private HashMap<String, AbstractListPagingAdapter> cateid2PagingAdapter;
    private List<String> mTabTitles;
    /**
     * One callback serves every category. Its strArgs carries the category of the pending request
     * so that the reply can be routed to the right tab.
     */
    private DataResponse dataResponse;
    private String tag = NurseryKnowsActivity.class.getSimpleName();
    private List<ProductCategory> mExtrCates;

    /**
     * Category id used for the single fragment when no category list is passed.
     */
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nurseryknows);
        setupViewAddListener(getExtrTitle());

        // 加载第一个分类的数据
        if (null == mExtrCates || mExtrCates.size() == 0) {
            // With neither categories nor a target, nothing is loaded.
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
        // Starts empty and is filled only when a category list is passed.
        mTabTitles = new ArrayList<>();
        if (intent != null) {
            // 传入的分类
            mExtrCates = intent.getParcelableArrayListExtra("cates");
            target = intent.getStringExtra("target");
        }

        // 初始化
        cateid2PagingAdapter = new HashMap<>();
        // If parsing throws, the handler returns early and onFinishLoadData is never called. An
        // empty body, by contrast, goes on with datas null.
        dataResponse = new DataResponse() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                List<Notice> datas = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        datas = gson.fromJson(response, new TypeToken<List<Notice>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // strArgs was set by loadData just before the request, so the data reaches the tab
                // that asked for it even if another tab is now showing.
                onFinishLoadData(this.getStrArgs(), datas);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String headTitle) {
        super.setupView(headTitle);

        // 加上 tablayout 后使用 FragmentPagerAdapter
        tablayoutCates = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPagerDatas = (ViewPager) findViewById(R.id.vpager_fortablayout);

        // Serves fragments and titles straight from the two lists, so both must be complete before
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

        // Single-category mode: the tab strip is hidden and one fragment is bound to target.
        if (null == mExtrCates || mExtrCates.size() == 0) {
            tablayoutCates.setVisibility(View.GONE);
            TabVpFragment vpFragment = TabVpFragment.newInstance();
            vpFragment.setCategory_id(target);
            vpFragment.setContentDelegate(this);
            mTabContents.add(vpFragment);

            viewPagerDatas.setAdapter(mAdapter);
        } else {
            tablayoutCates.setVisibility(View.VISIBLE);
            int len = mExtrCates.size();
            // Rebuilt at the category count so that the titles line up by index with mTabContents.
            mTabTitles = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                TabVpFragment vpFragment = TabVpFragment.newInstance();
                vpFragment.setCategory_id(mExtrCates.get(i).cat_id);
                JETLog.d(tag, "set category_id " + mExtrCates.get(i).cat_id + ",TabVpFragment[" + i + "]=" + vpFragment);
                mTabTitles.add(mExtrCates.get(i).cat_name);

                vpFragment.setContentDelegate(this);
                mTabContents.add(vpFragment);
            }
            viewPagerDatas.setAdapter(mAdapter);
            // Tabs and their labels come from the adapter's page titles, so this call has to
            // follow setAdapter.
            tablayoutCates.setupWithViewPager(viewPagerDatas);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();

        // Extends the pager listener. super.onTabSelected still moves the pager before the
        // load-or-reuse decision below.
        tablayoutCates.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPagerDatas) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int pos = tab.getPosition();
                JETLog.d(tag, "tab postion " + pos);

                // 选择 Tab 时才决定要加载数据
                TabVpFragment vpFragment = mTabContents.get(pos);
                if (null != vpFragment) {
                    // No cached adapter means this category's first page has not been handled yet.
                    if (null == cateid2PagingAdapter.get(vpFragment.getCategory_id())) {
                        // adapter 未拥有数据
                        loadData(vpFragment.getCategory_id());
                    } else {

                        // 重设 adapter
                        if (null == vpFragment.getPagingAdapter()) {
                            // A fragment without an adapter is given the cached one. A fragment
                            // that already has an adapter just remounts it, so no request is sent.
                            vpFragment.initPagingAdaterIfNull(cateid2PagingAdapter.get(vpFragment.getCategory_id()));
                        } else {
                            vpFragment.remountAdapter();
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles both first loads and later pages. For example, an adapter with getTotalPage() of 2
     * and hasNext() true leads to a request for page "3" of size "20". The call does nothing when
     * a request is pending, when the category has no fragment, or when hasNext() is false.
     */
    @Override
    public void loadData(String category_id) {
        TabVpFragment vpFragment = findTabVpFragment(category_id);
        if (null != vpFragment) {

            if (null == vpFragment.getPagingAdapter()) {

                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    // Stored before sending so that onResponse can pass the category to
                    // onFinishLoadData.
                    dataResponse.setStrArgs(category_id);
                    showOnLoading();
                    DataService.getNoticeList(category_id, "1", "20", volley, dataResponse);
                }
            } else if (vpFragment.getPagingAdapter().hasNext()) {
                // 已有数据
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    dataResponse.setStrArgs(category_id);
                    showOnLoading();
                    DataService.getNoticeList(category_id, Integer.toString(vpFragment.getPagingAdapter().getTotalPage() + 1),
                            "20", volley, dataResponse);
                }
            }
        }
    }

    /**
     * 根据分类 id 查找对应的 TabVpFragment
     */
    private TabVpFragment findTabVpFragment(String category_id) {
        // A linear scan where the first match wins. category_id must be non-null because equals is
        // called on it.
        if (null != mTabContents && mTabContents.size() > 0) {
            int len = mTabContents.size();
            for (int i = 0; i < len; i++) {
                if (category_id.equals(mTabContents.get(i).getCategory_id())) {
                    return mTabContents.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Reports the shared flag, so every tab sees loading while any category's request is pending.
     */
    @Override
    public boolean isLoading() {
        return dataResponse.isLoading();
    }

    /**
     * The first reply for a category builds a NoticeLstAdapter from datas, which may be null, and
     * caches it. A fragment still without an adapter is handed the cached one without appending. A
     * fragment that already has one gets datas appended and then rechecks whether it has data.
     */
    private void onFinishLoadData(String category_id, List<Notice> datas) {
        if (null != category_id) {
            AbstractListPagingAdapter adapter = cateid2PagingAdapter.get(category_id);
            if (null == adapter) {
                adapter = new NoticeLstAdapter(datas, this);
                adapter.checkHasData();
                cateid2PagingAdapter.put(category_id, adapter);
            }
            TabVpFragment vpFragment = findTabVpFragment(category_id);

            if (null != vpFragment) {
                if (null == vpFragment.getPagingAdapter()) {
                    vpFragment.initPagingAdaterIfNull(adapter);
                } else {
                    adapter.appendData(datas);
                    if (null != vpFragment) {
                        vpFragment.checkHasData();
                    }
                }
            }
        }
    }

    /**
     * Reads the clicked item from the category's cached adapter and passes its article_id as the
     * "article_id" extra read by KnowsDetailActivity. Clicks for a category with no cached adapter
     * are ignored. The cast holds because onFinishLoadData only caches NoticeLstAdapter instances.
     */
    @Override
    public void onItemClickData(int position, String category_id) {
        if (null != cateid2PagingAdapter) {
            if (null != category_id) {
                if (null != cateid2PagingAdapter.get(category_id)) {
                    Intent intent = new Intent(this, KnowsDetailActivity.class);
                    intent.putExtra("article_id", ((Notice) ((NoticeLstAdapter) cateid2PagingAdapter
                            .get(category_id)).getItem(position)).article_id);
                    startActivity(intent);
                }
            }
        }
    }
}
