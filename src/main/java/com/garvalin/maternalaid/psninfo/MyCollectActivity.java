/*
 * Lists the user's favorites in tabs, one per collect type key, each backed by a TabVpFragment in
 * a ViewPager. The first time a tab needs its list, DataService.getFavorites fetches it. Gson
 * parses it into that type's bean list, which is wrapped in a type-specific paging adapter and
 * cached by type key, so later tab switches rebind the cached adapter instead of fetching again.
 * All favorites loads share one DataResponse and all cancellations share another; each records the
 * type (and row) of the call in flight, and while one is pending a second call of that kind is
 * dropped. Tapping a row opens the matching detail screen. Long-pressing a row asks the server to
 * drop the favorite and removes the row when the server answers with code 209.
 */
package com.garvalin.maternalaid.psninfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.expertsrv.activity.ExpertDetailActivity;
import com.garvalin.maternalaid.expertsrv.adapter.ExpertAdapter;
import com.garvalin.maternalaid.expertsrv.bean.Expert;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.mall.activity.GoodsDetailActivity;
import com.garvalin.maternalaid.mall.adapter.ProductAdapter;
import com.garvalin.maternalaid.mall.bean.OrderGoods;
import com.garvalin.maternalaid.nursesrv.activity.NurseDetailActivity;
import com.garvalin.maternalaid.nursesrv.adapter.NurseAdapter;
import com.garvalin.maternalaid.nursesrv.bean.Nurse;
import com.garvalin.maternalaid.postnatalsrv.activity.PostnatalSrvDetailActivity;
import com.garvalin.maternalaid.postnatalsrv.adapter.ServiceProductAdapter;
import com.garvalin.maternalaid.postnatalsrv.bean.ServiceProduct;
import com.garvalin.maternalaid.psninfo.adapter.GoodsOrderAdapter;
import com.garvalin.maternalaid.psninfo.delegate.FavoritesDelegate;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseToolbarFragmentActivity implements
        TabVpContentDelegate, FavoritesDelegate {

    /**
     * Tab strip whose tabs are generated from the pager in setupView.
     */
    private TabLayout tablayoutCates;
    private ViewPager viewPagerDatas;

    /**
     * Pager adapter that hands back the fragments stored in mTabContents, so each page always gets
     * the same fragment instance rather than a fresh one per getItem call.
     */
    private FragmentPagerAdapter mAdapter;

    /**
     * Titles from the order_types string array; title i is paired with collectTypes[i] in
     * setupView, so both must follow the same order.
     */
    private List<String> mTabTitles;

    /**
     * One fragment per tab, in tab order; findTabVpFragment looks them up by category id, which
     * holds the collect type key.
     */
    private List<TabVpFragment> mTabContents = new ArrayList<TabVpFragment>();

    /**
     * Adapter cache keyed by collect type. An entry exists once that type's first response has
     * been handled, and the tab listener uses its presence to choose between fetching and
     * rebinding.
     */
    private HashMap<String, AbstractListPagingAdapter> collectType2PagingAdapter;

    /**
     * Shared by every favorites load; its string argument records which collect type the pending
     * request is for, because the response is parsed according to that value.
     */
    private DataResponse dataResponse;
    /**
     * Separate handler for cancellations; its string and int arguments carry the type and data
     * position of the row being removed.
     */
    private DataResponse cancelCollectResponse;

    private AlertDialog dlgCancelResult;

    private String tag = MyCollectActivity.class.getSimpleName();

    /**
     * Category id from the launching intent, passed on when a product detail screen is opened.
     */
    private String maincateid;

    /**
     * Server keys for the collect types, one per tab in tab order; the first is loaded as soon as
     * the screen is created.
     */
    private String[] collectTypes = {"mm", "rycg", "goods", "specialist"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nurseryknows);
        setupViewAddListener(getExtrTitle());

        // Only the first tab is fetched up front; the other tabs load when they are selected.
        loadData(collectTypes[0]);
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent data = getIntent();
        if (data != null) {
            maincateid = data.getStringExtra("maincateid");
        }
        String[] typetitles = getResources().getStringArray(R.array.order_types);
        mTabTitles = new ArrayList<String>(Arrays.asList(typetitles));
        collectType2PagingAdapter = new HashMap<String, AbstractListPagingAdapter>();

        // Dispatches on the type stored before the request was sent, because the JSON has a
        // different element type per collect type: "mm" parses to Nurse, "rycg" to Product,
        // "goods" to ServiceProduct and "specialist" to Expert. A response for any other type is
        // ignored.
        dataResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                if ("mm".equals(getStrArgs())) {
                    List<Nurse> nurseList = null;
                    // An empty body leaves the list null. It is still passed on, so the adapter for
                    // this type gets created and cached, and selecting the tab later does not fetch
                    // it again. An unparsable body passes nothing, so the type can be requested
                    // again. The same holds for each branch below.
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            nurseList = gson.fromJson(response, new TypeToken<List<Nurse>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    onFinishLoadMM(getStrArgs(), nurseList);
                } else if ("rycg".equals(getStrArgs())) {
                    List<Product> productDatas = null;
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            productDatas = gson.fromJson(response, new TypeToken<List<Product>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    onFinishLoadGoods(getStrArgs(), productDatas);
                } else if ("goods".equals(getStrArgs())) {
                    List<ServiceProduct> serviceProductList = null;
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            serviceProductList = gson.fromJson(response, new TypeToken<List<ServiceProduct>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    onFinishLoadPostnatal(getStrArgs(), serviceProductList);
                } else if ("specialist".equals(getStrArgs())) {
                    List<Expert> expertList = null;
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            expertList = gson.fromJson(response, new TypeToken<List<Expert>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    onFinishLoadExpert(getStrArgs(), expertList);
                }
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };

        cancelCollectResponse = new DataResponse() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // A missing or unparsable body leaves result null, which onFinishCancelColelct
                // treats as no answer; unlike the load handler, a parse failure still reaches the
                // callback.
                CodeContent result = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        result = gson.fromJson(response, CodeContent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Type and position come from the values cancelCollect stored on this response
                // before sending.
                onFinishCancelColelct(getStrArgs(), getIntArg0(), result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // A network error is handled like an empty body, so the user sees no failure
                // message.
                onFinishCancelColelct(getStrArgs(), getIntArg0(), null);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };

        dlgCancelResult = new AlertDialog.Builder(this).setTitle("信息")
                .setMessage("订单: 取消成功").setPositiveButton("确定", null)
                .setCancelable(true).create();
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
                JETLog.d(tag, "TabVpFragment[" + position + "]="
                        + mTabContents.get(position));
                return mTabContents.get(position);
            }
        };

        tablayoutCates.setVisibility(View.VISIBLE);

        int len = mTabTitles.size();
        int dividerHeight = DensityUtil.dip2px(this, 10);
        ColorDrawable dividerDrawable = new ColorDrawable(
                getResources().getColor(R.color.light_gray));
        // Tab i takes collectTypes[i] as its category id, so there must be at least as many
        // collect types as titles.
        for (int i = 0; i < len; i++) {
            TabVpFragment fragment = TabVpFragment.newInstance();
            fragment.setDividerHeight(dividerHeight);
            fragment.setDivider(dividerDrawable);
            fragment.setCategory_id(collectTypes[i]);
            // This activity is the content delegate for every tab, so the fragments' data and
            // click callbacks come back here.
            fragment.setContentDelegate(this);
            // 长按条目取消收藏 (列表位置含下拉头, 减一为数据位置)
            final String collectType = collectTypes[i];
            fragment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // With the header at list position 0, a long press on list position 3 cancels
                    // data item 2.
                    cancelCollect(collectType, position - 1);
                    // Returning true consumes the long press, so the list does not also treat it
                    // as an ordinary item click.
                    return true;
                }
            });
            mTabContents.add(fragment);
        }

        viewPagerDatas.setAdapter(mAdapter);
        tablayoutCates.setupWithViewPager(viewPagerDatas);
    }

    @Override
    protected void addListener() {
        super.addListener();

        // The listener subclasses ViewPagerOnTabSelectedListener, so super.onTabSelected still
        // moves the pager to the chosen page; the added code then fetches or rebinds that tab's
        // list.
        tablayoutCates
                .setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(
                        viewPagerDatas) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        int pos = tab.getPosition();
                        JETLog.d(tag, "tab postion " + pos);

                        TabVpFragment tabVpFragment = mTabContents.get(pos);
                        if (tabVpFragment != null) {
                            // 如果数据为空, 先获取数据.
                            if (collectType2PagingAdapter.get(tabVpFragment.getCategory_id()) == null) {
                                // loadData skips the request while another type is still loading,
                                // so after a quick switch this tab has no request sent; it is
                                // tried again only on a later selection of the tab.
                                loadData(tabVpFragment.getCategory_id());
                            } else {
                                // 如果已有数据, 判断是否具有adapter,
                                // 如果没有, 将adapter 绑定到列表.
                                if (tabVpFragment.getPagingAdapter() == null) {
                                    tabVpFragment
                                            .initPagingAdaterIfNull(collectType2PagingAdapter.get(tabVpFragment.getCategory_id()));
                                } else {
                                    // 如果存在, 重新绑定adapter
                                    tabVpFragment.remountAdapter();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void loadData(String orderType) {
        TabVpFragment tabVpFragment = findTabVpFragment(orderType);
        // Requests a type only if its fragment exists and has no adapter yet, and no other
        // favorites load is pending. The loading flag is set before the call, so overlapping calls
        // are dropped. The type is stored so the response can be parsed accordingly.
        if (tabVpFragment != null
                && tabVpFragment.getPagingAdapter() == null
                && !dataResponse.isLoading()) {
            dataResponse.setIsLoading(true);
            dataResponse.setStrArgs(orderType);
            showOnLoading();
            DataService.getFavorites(orderType, volley,
                    dataResponse);
        }
    }

    /**
     * Linear search by category id; returns null when no tab has that id or no tabs exist yet.
     * category_id must not be null.
     */
    private TabVpFragment findTabVpFragment(String category_id) {
        if (mTabContents != null && mTabContents.size() > 0) {
            int len = mTabContents.size();
            for (int i = 0; i < len; i++) {
                if (category_id.equals(mTabContents.get(i).getCategory_id())) {
                    return mTabContents.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLoading() {
        // Reflects only the shared favorites request, so it is true while any tab's load is in
        // flight, not just the caller's.
        return dataResponse.isLoading();
    }

    private void onFinishLoadMM(String collectType, List<Nurse> nurseList) {
        // On the first response for a type the adapter is built around the parsed list and cached;
        // a later response for the same type reuses the cached adapter and its list is appended
        // instead.
        AbstractListPagingAdapter collectLstAdapter = collectType2PagingAdapter.get(collectType);
        if (collectLstAdapter == null) {
            collectLstAdapter = new NurseAdapter(nurseList,
                    MyCollectActivity.this);

            collectLstAdapter.checkHasData();
            collectType2PagingAdapter.put(collectType, collectLstAdapter);
        }

        appendTabVpFragmentData(collectType, nurseList, collectLstAdapter);
    }

    private void onFinishLoadGoods(String collectType, List<Product> productDatas) {
        // Same create-or-reuse step as onFinishLoadMM, using a ProductAdapter.
        AbstractListPagingAdapter productLstAdapter = collectType2PagingAdapter.get(collectType);
        if (productLstAdapter == null) {
            productLstAdapter = new ProductAdapter(productDatas,
                    MyCollectActivity.this);
            findTabVpFragment(collectType);
            productLstAdapter.checkHasData();
            collectType2PagingAdapter.put(collectType, productLstAdapter);
        }

        appendTabVpFragmentData(collectType, productDatas, productLstAdapter);
    }

    private void onFinishLoadPostnatal(String collectType, List<ServiceProduct> serviceProductList) {
        // Same create-or-reuse step as onFinishLoadMM, using a ServiceProductAdapter.
        AbstractListPagingAdapter collectLstAdapter = collectType2PagingAdapter.get(collectType);
        if (collectLstAdapter == null) {
            collectLstAdapter = new ServiceProductAdapter(
                    serviceProductList, MyCollectActivity.this);

            collectLstAdapter.checkHasData();
            collectType2PagingAdapter.put(collectType, collectLstAdapter);
        }

        appendTabVpFragmentData(collectType, serviceProductList, collectLstAdapter);
    }

    private void onFinishLoadExpert(String collectType, List<Expert> expertList) {
        // Same create-or-reuse step as onFinishLoadMM, using an ExpertAdapter.
        AbstractListPagingAdapter collectLstAdapter = collectType2PagingAdapter.get(collectType);
        if (collectLstAdapter == null) {
            collectLstAdapter = new ExpertAdapter(
                    expertList, MyCollectActivity.this);

            collectLstAdapter.checkHasData();
            collectType2PagingAdapter.put(collectType, collectLstAdapter);
        }

        appendTabVpFragmentData(collectType, expertList, collectLstAdapter);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void appendTabVpFragmentData(String collectType, List collectList,
                                         AbstractListPagingAdapter collectListAdapter) {
        TabVpFragment tabVpFragment = findTabVpFragment(collectType);
        if (tabVpFragment != null) {
            // A fragment with no adapter gets the cached one bound; that adapter was built with
            // the list, so nothing is appended. If the fragment already has an adapter, the new
            // list is appended to the adapter passed in and the fragment rechecks its empty state.
            // A null list from an empty body still reaches this step.
            if (tabVpFragment.getPagingAdapter() == null) {
                tabVpFragment.initPagingAdaterIfNull(collectListAdapter);
            } else {
                collectListAdapter.appendData(collectList);
                if (tabVpFragment != null) {
                    tabVpFragment.checkHasData();
                }
            }
        }
    }

    @Override
    public void onItemClickData(int position, String collectType) {
        // Nothing happens until the type's adapter is cached. The position goes to getItem
        // unchanged, whereas the long-press path subtracts one.
        if (collectType2PagingAdapter != null && collectType != null
                && collectType2PagingAdapter.get(collectType) != null) {
            if ("mm".equals(collectType)) {
                Intent intent = new Intent(MyCollectActivity.this, NurseDetailActivity.class);
                // Each detail screen receives the item id under the same "service_id" key:
                // Nurse.uid here, ServiceProduct.goods_id and Expert.sid below.
                intent.putExtra("service_id",
                        ((Nurse) collectType2PagingAdapter.get(collectType).getItem(position)).uid);
                startActivity(intent);
            } else if ("rycg".equals(collectType)) {
                // 商城收藏项不跳转
            } else if ("goods".equals(collectType)) {
                Intent intent = new Intent(MyCollectActivity.this, PostnatalSrvDetailActivity.class);
                intent.putExtra("service_id",
                        ((ServiceProduct) collectType2PagingAdapter.get(collectType).getItem(position)).goods_id);
                startActivity(intent);
            } else if ("specialist".equals(collectType)) {
                Intent intent = new Intent(MyCollectActivity.this, ExpertDetailActivity.class);
                intent.putExtra("service_id",
                        ((Expert) collectType2PagingAdapter.get(collectType).getItem(position)).sid);
                startActivity(intent);
            }
        }
    }

    @Override
    public void cancelCollect(String type, int position) {
        // The id is looked up before the loading check, so the type's adapter must already be
        // cached and position must be a valid data index even when the call is then dropped.
        String item_id = collectItemId(type, position);
        // Only one cancellation runs at a time; type and position are stored on the response so
        // the callback removes the right row.
        if (!cancelCollectResponse.isLoading()) {
            cancelCollectResponse.setIsLoading(true);
            cancelCollectResponse.setStrArgs(type);
            cancelCollectResponse.setIntArg0(position);
            showOnLoading();
            DataService.cancelFavorite(type, item_id, volley, cancelCollectResponse);
        }
    }

    /**
     * 收藏条目的id: 月嫂uid, 商品goods_id, 产后服务goods_id, 专家sid
     */
    private String collectItemId(String type, int position) {
        // Any type other than "mm", "rycg" and "goods" is read as an Expert. The int ids are
        // turned into strings, while a Product's goods_id is used as it is.
        Object item = collectType2PagingAdapter.get(type).getItem(position);
        if ("mm".equals(type)) {
            return Integer.toString(((Nurse) item).uid);
        } else if ("rycg".equals(type)) {
            return ((Product) item).goods_id;
        } else if ("goods".equals(type)) {
            return Integer.toString(((ServiceProduct) item).goods_id);
        }
        return Integer.toString(((Expert) item).sid);
    }

    @Override
    public void onClickCollectItem(int position) {

    }

    private void onFinishCancelColelct(String type, int position, CodeContent result) {
        // A null result, from an empty or unparsable body or a network error, shows nothing. Code
        // 209 is the only answer treated as success; any other code shows the failure toast.
        if (result != null) {
            if (result.code == 209) {
                // 取消成功, 从列表中移除
                AbstractListPagingAdapter adapter = collectType2PagingAdapter.get(type);
                // Removes by the data position stored at request time, such as data index 2 for a
                // long press on list position 3, then refreshes the list.
                adapter.dataLst.remove(position);
                adapter.notifyDataSetChanged();
                T.showShort(this, "取消成功");
            } else {
                T.showShort(this, "取消失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 3 with RESULT_OK; a missing orderPosition extra defaults to -1
        // and is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                if (data != null) {
                    int pos = data.getIntExtra("orderPosition", -1);
                    if (pos > -1) {
                        GoodsOrderAdapter goodsOrderAdapter = (GoodsOrderAdapter) collectType2PagingAdapter.get("rycg");
                        // Nothing is done if the "rycg" adapter has not been cached yet.
                        if (goodsOrderAdapter != null) {
                            goodsOrderAdapter.onFinishPayMallOrder(pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * 跳转到商品详情
     *
     * @param orderGoods
     */
    private void toProductDetail(OrderGoods orderGoods) {
        // Needs both the order goods and its goods_id; maincateid from the launching intent is
        // forwarded only when one was given.
        if (orderGoods != null && orderGoods.goods_id != null) {
            Intent intent = new Intent(this,
                    GoodsDetailActivity.class);
            intent.putExtra("productId",
                    orderGoods.goods_id);
            if (maincateid != null) {
                intent.putExtra("maincateid", maincateid);
            }
            startActivity(intent);
        }

    }
}
