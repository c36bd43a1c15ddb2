/*
 * Shows the user's orders in four tabs, one for each order type key ("mm", "rycg", "goods" and
 * "specialist"). Each tab is a TabVpFragment whose category id is that key. Tab selection, and the
 * fragments through the TabVpContentDelegate they are given, call loadData, which sends one page
 * request of 20 through the shared dataResponse. The response is parsed by the type stored in the
 * response's string argument, then passed to an onFinishLoad method that creates or reuses the
 * cached adapter in ordertype2PagingAdapter and gives it to the fragment. Mall ("rycg") orders can
 * also be cancelled or paid, and item clicks open the detail screen for the order type.
 */
package com.garvalin.maternalaid.psninfo;

import android.app.Activity;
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

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarFragmentActivity;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.ExpertServiceOrder;
import com.garvalin.maternalaid.bean.MMServiceOrder;
import com.garvalin.maternalaid.bean.PostnatalServiceOrder;
import com.garvalin.maternalaid.delegate.TabVpContentDelegate;
import com.garvalin.maternalaid.expertsrv.activity.ExpertDetailActivity;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.mall.activity.GoodsDetailActivity;
import com.garvalin.maternalaid.mall.activity.UserReviewLstActivity;
import com.garvalin.maternalaid.mall.bean.NewOrder;
import com.garvalin.maternalaid.mall.bean.OrderGoods;
import com.garvalin.maternalaid.nursesrv.activity.NurseDetailActivity;
import com.garvalin.maternalaid.postnatalsrv.activity.PostnatalSrvDetailActivity;
import com.garvalin.maternalaid.psninfo.adapter.ExpertSrvOrderAdapter;
import com.garvalin.maternalaid.psninfo.adapter.GoodsOrderAdapter;
import com.garvalin.maternalaid.psninfo.adapter.MMSrvOrderAdapter;
import com.garvalin.maternalaid.psninfo.adapter.PostnatalSrvOrderAdapter;
import com.garvalin.maternalaid.psninfo.delegate.MallOrderDelegate;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.JETLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrdersActivity extends BaseToolbarFragmentActivity implements TabVpContentDelegate,
        MallOrderDelegate {

    private TabLayout tablayoutCates;
    private ViewPager viewPagerDatas;

    /**
     * One fragment per order type, in tab order: entry i is tab i, and its category id is
     * ordertypes[i].
     */
    private List<TabVpFragment> mTabContents = new ArrayList<>();

    private FragmentPagerAdapter mAdapter;

    private String maincateid;
    private List<String> mTabTitles;

    /**
     * One paging adapter per order type key. The first response for a type fills its entry, and
     * nothing here removes it, so switching tabs reuses the adapter instead of reloading page 1.
     */
    private HashMap<String, AbstractListPagingAdapter> ordertype2PagingAdapter;

    /**
     * Shared by all four list types, so only one list request can be in flight at a time. Its
     * string argument holds the order type, which tells onResponse how to parse the body.
     */
    private DataResponse dataResponse;
    /**
     * Handles cancel requests only. Its int argument holds the list position of the order being
     * cancelled.
     */
    private DataResponse cancelOrderResponse;
    private String tag = MyOrdersActivity.class.getSimpleName();
    /**
     * One dialog is reused for every cancel result, and its message is replaced before each show.
     */
    private AlertDialog dlgCancelResult;

    /**
     * Index i becomes the category id of tab i, so the titles in R.array.order_types must be
     * listed in this same order.
     */
    private String[] ordertypes = new String[]{"mm", "rycg", "goods", "specialist"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nurseryknows);
        setupViewAddListener(getExtrTitle());

        // Loads the first page of the first tab. loadData looks the fragment up in mTabContents,
        // which setupView fills, so if that list is still empty nothing is requested.
        loadData(ordertypes[0]);
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent data = getIntent();
        if (data != null) {
            // maincateid is sent only with "rycg" requests and forwarded to the goods detail page.
            // It stays null when the extra is absent.
            maincateid = data.getStringExtra("maincateid");
        }
        String[] typetitles = getResources().getStringArray(R.array.order_types);
        // setupView reads mTabTitles for the page titles and for the number of fragments it
        // creates, so this list must be filled before setupView runs.
        mTabTitles = new ArrayList<String>(Arrays.asList(typetitles));

        ordertype2PagingAdapter = new HashMap<>();

        // Dispatches on getStrArgs(), the type that loadData set just before the request. The body
        // is parsed into that type's order class and passed to the matching onFinishLoad method. A
        // type matching no branch is ignored.
        dataResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
				if("mm".equals(getStrArgs())) {
                    List<MMServiceOrder> serviceOrderList = null;
                    // An empty body passes a null list on. A parse failure passes nothing, so the
                    // type can be requested again. The same holds for each branch below.
                    if(!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            serviceOrderList = gson.fromJson(response,
                                    new TypeToken<List<MMServiceOrder>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    onFinishLoadMMOrder(getStrArgs(), serviceOrderList);
                } else if("rycg".equals(getStrArgs())) {
                    List<NewOrder> newOrderList = null;
                    if(!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            newOrderList = gson.fromJson(response,
                                    new TypeToken<List<NewOrder>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    onFinishLoadGoodsOrder(getStrArgs(), newOrderList);
                } else if("goods".equals(getStrArgs())) {
                    List<PostnatalServiceOrder> serviceOrderList = null;
                    if(!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            serviceOrderList = gson.fromJson(response,
                                    new TypeToken<List<PostnatalServiceOrder>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    onFinishLoadPostnatalOrder(getStrArgs(), serviceOrderList);
                } else if("specialist".equals(getStrArgs())) {
                    List<ExpertServiceOrder> serviceOrderList = null;
                    if(!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        try {
                            serviceOrderList = gson.fromJson(response,
                                    new TypeToken<List<ExpertServiceOrder>>() {
                                    }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    onFinishLoadExpertOrder(getStrArgs(), serviceOrderList);
                }
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };

        cancelOrderResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                CodeContent result = null;
                // A body that fails to parse leaves result null, so onFinishCancelOrder treats it
                // the same as a network error.
                if(!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        result = gson.fromJson(response,
                                CodeContent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The position saved in cancelMallOrder comes back here, so the result is matched
                // to that row of the list.
                onFinishCancelOrder(getIntArg0(), result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                onFinishCancelOrder(getIntArg0(), null);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };

        // Built once. onFinishCancelOrder overwrites this message with the order number before
        // every show.
        dlgCancelResult = new AlertDialog.Builder(this)
                .setTitle("信息")
                .setMessage("订单: 取消成功")
                .setPositiveButton("确定",
                        null)
                .setCancelable(true).create();
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        tablayoutCates = (TabLayout) findViewById(R.id.tablayout_forlist);
        viewPagerDatas = (ViewPager) findViewById(R.id.vpager_fortablayout);

        // Pages come straight from mTabContents and the adapter holds no copy, so the fragments
        // are added to that list before the adapter is attached.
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

        tablayoutCates.setVisibility(View.VISIBLE);
        int len = mTabTitles.size();
        int dividerHeight = DensityUtil.dip2px(this, 10f);
        ColorDrawable dividerDrawable = new ColorDrawable(getResources().getColor(R.color.light_gray));
        // With four titles, tabs 0 to 3 get the ids "mm", "rycg", "goods" and "specialist". Each
        // fragment is given this activity as its content delegate.
        for(int i = 0; i < len; i++) {
            TabVpFragment fragment = TabVpFragment.newInstance();
            fragment.setDividerHeight(dividerHeight);
            fragment.setDivider(dividerDrawable);
            fragment.setCategory_id(ordertypes[i]);
            fragment.setContentDelegate(this);
            mTabContents.add(fragment);
        }
        viewPagerDatas.setAdapter(mAdapter);
        tablayoutCates.setupWithViewPager(viewPagerDatas);
    }

    @Override
    protected void addListener() {
        super.addListener();

        // Extends the ViewPager's own tab listener, so the pager still switches page; it then
        // makes sure the selected tab's list has data.
        tablayoutCates
                .setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPagerDatas) {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        int pos = tab.getPosition();
                        JETLog.d(tag, "tab postion " + pos);
                        TabVpFragment tabVpFragment = mTabContents.get(pos);
                        if(tabVpFragment != null) {
                            // Three cases. With no cached adapter for the type, page 1 was never
                            // loaded, so it is requested. A cached adapter the fragment has not
                            // taken yet is handed to it. Otherwise the fragment reattaches its
                            // current adapter.
                            if(ordertype2PagingAdapter.get(tabVpFragment.getCategory_id()) == null) {
                                loadData(tabVpFragment.getCategory_id());
                            } else {
                                if(tabVpFragment.getPagingAdapter() == null) {
                                    tabVpFragment.initPagingAdaterIfNull(ordertype2PagingAdapter
                                            .get(tabVpFragment.getCategory_id()));
                                } else {
                                    tabVpFragment.remountAdapter();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void loadData(String orderType) {
        // Requests page 1 when the fragment has no adapter yet, or the next page when its adapter
        // reports hasNext(); otherwise it does nothing. A call made while any list request is
        // loading is dropped, not queued, and an unknown type finds no fragment and is ignored.
        TabVpFragment tabVpFragment = findTabVpFragment(orderType);
        if (tabVpFragment != null) {
            if (tabVpFragment.getPagingAdapter() == null) {
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    // The type is stored on the shared response so onResponse can choose the
                    // parser.
                    dataResponse.setStrArgs(orderType);
                    showOnLoading();
                    // Only mall orders are filtered by maincateid; the other types send null in
                    // its place.
                    if("rycg".equals(orderType)) {
                        DataService
                                .getOrders(orderType, maincateid, "1", "20", volley, dataResponse);
                    }  else {
                        DataService
                                .getOrders(orderType, null, "1", "20", volley, dataResponse);
                    }
                }
            } else if (tabVpFragment.getPagingAdapter().hasNext()) {
                if (!dataResponse.isLoading()) {
                    dataResponse.setIsLoading(true);
                    dataResponse.setStrArgs(orderType);
                    showOnLoading();
                    if("rycg".equals(orderType)) {
                        // The requested page is getTotalPage() + 1. When the adapter reports 2,
                        // the request asks for page "3" with 20 items.
                        DataService
                                .getOrders(orderType, maincateid, Integer.toString(tabVpFragment
                                        .getPagingAdapter().getTotalPage() + 1), "20", volley,
                                        dataResponse);
                    }  else {
                        DataService
                                .getOrders(orderType, null, Integer.toString(tabVpFragment
                                        .getPagingAdapter().getTotalPage() + 1), "20", volley,
                                        dataResponse);
                    }
                }
            }
        }
    }

    /**
     * Linear search by category id that returns null for an unknown key. category_id must not be
     * null, because equals is called on it.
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
        return dataResponse.isLoading();
    }

    /**
     * The first response for a type builds that type's adapter around the parsed list and caches
     * it. Later responses reuse the cached adapter, and appendTabVpFragmentData decides whether to
     * append the list. The list is null when the body was empty.
     */
    private void onFinishLoadMMOrder(String ordertype, List<MMServiceOrder> serviceOrderList) {
        AbstractListPagingAdapter orderLstAdapter = ordertype2PagingAdapter.get(ordertype);
        if (orderLstAdapter == null) {
            orderLstAdapter = new MMSrvOrderAdapter(serviceOrderList, this);
            orderLstAdapter.checkHasData();
            ordertype2PagingAdapter.put(ordertype, orderLstAdapter);
        }
        appendTabVpFragmentData(ordertype, serviceOrderList, orderLstAdapter);
    }

    private void onFinishLoadGoodsOrder(String ordertype, List<NewOrder> newOrderList) {
        AbstractListPagingAdapter orderLstAdapter = ordertype2PagingAdapter.get(ordertype);
        if (orderLstAdapter == null) {
            // GoodsOrderAdapter also gets this activity as its MallOrderDelegate for the cancel,
            // pay, goods and comment callbacks. It gets the fragment's list view too, when that
            // fragment is found.
            orderLstAdapter = new GoodsOrderAdapter(newOrderList, this);
            ((GoodsOrderAdapter)orderLstAdapter).setMallOrderDelegate(this);
            TabVpFragment tabVpFragment = findTabVpFragment(ordertype);
            if(tabVpFragment != null) {
                ((GoodsOrderAdapter)orderLstAdapter).setAbsListView(tabVpFragment.getAbsListView());
            }
            orderLstAdapter.checkHasData();
            ordertype2PagingAdapter.put(ordertype, orderLstAdapter);
        }
        appendTabVpFragmentData(ordertype, newOrderList, orderLstAdapter);
    }

    private void onFinishLoadPostnatalOrder(String ordertype, List<PostnatalServiceOrder> serviceOrderList) {
        AbstractListPagingAdapter orderLstAdapter = ordertype2PagingAdapter.get(ordertype);
        if (orderLstAdapter == null) {
            orderLstAdapter = new PostnatalSrvOrderAdapter(serviceOrderList, this);
            orderLstAdapter.checkHasData();
            ordertype2PagingAdapter.put(ordertype, orderLstAdapter);
        }
        appendTabVpFragmentData(ordertype, serviceOrderList, orderLstAdapter);
    }

    private void onFinishLoadExpertOrder(String ordertype, List<ExpertServiceOrder> serviceOrderList) {
        AbstractListPagingAdapter orderLstAdapter = ordertype2PagingAdapter.get(ordertype);
        if (orderLstAdapter == null) {
            orderLstAdapter = new ExpertSrvOrderAdapter(serviceOrderList, this);
            orderLstAdapter.checkHasData();
            ordertype2PagingAdapter.put(ordertype, orderLstAdapter);
        }
        appendTabVpFragmentData(ordertype, serviceOrderList, orderLstAdapter);
    }

    /**
     * If the fragment has no adapter yet, it receives this one, which already holds the list, so
     * nothing is appended. Otherwise the list is appended and the fragment rechecks whether it has
     * data. Example: page 1 arrives with the map empty, so a new adapter built from page 1 goes to
     * the fragment. Page 2 then finds both the cached adapter and the fragment's adapter, so
     * appendData(page 2) runs.
     */
    private void appendTabVpFragmentData(String ordertype, List oerderList, AbstractListPagingAdapter orderLstAdapter) {
        TabVpFragment tabVpFragment = findTabVpFragment(ordertype);
        if(tabVpFragment != null) {
            if(tabVpFragment.getPagingAdapter() == null) {
                tabVpFragment.initPagingAdaterIfNull(orderLstAdapter);
            } else {
                orderLstAdapter.appendData(oerderList);
                if (tabVpFragment != null) {
                    tabVpFragment.checkHasData();
                }
            }
        }
    }

    @Override
    public void onItemClickData(int position, String ordertype) {
        // Acts only when an adapter for the type is cached. The item at position is cast to that
        // type's order class, and its service_id goes to the detail activity.
        if (ordertype2PagingAdapter != null && ordertype != null
                && ordertype2PagingAdapter.get(ordertype) != null) {
            if(ordertype.equals("mm")) {
                Intent intent = new Intent(this, NurseDetailActivity.class);
                intent.putExtra("service_id",
                        ((MMServiceOrder)ordertype2PagingAdapter.get(ordertype).getItem(position)).service_id);
                startActivity(intent);
            } else if(ordertype.equals("rycg")) {
                // mall orders open no detail page from here
            } else if(ordertype.equals("goods")) {
                Intent intent = new Intent(this, PostnatalSrvDetailActivity.class);
                intent.putExtra("service_id",
                        ((PostnatalServiceOrder)ordertype2PagingAdapter.get(ordertype).getItem(position)).service_id);
                startActivity(intent);
            } else if(ordertype.equals("specialist")) {
                Intent intent = new Intent(this, ExpertDetailActivity.class);
                intent.putExtra("service_id",
                        ((ExpertServiceOrder)ordertype2PagingAdapter.get(ordertype).getItem(position)).service_id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void cancelMallOrder(int position) {
        // Only mall orders can be cancelled here; the order comes from the cached "rycg" adapter.
        // While a cancel is loading, further calls are ignored.
        GoodsOrderAdapter goodsOrderAdapter = (GoodsOrderAdapter) ordertype2PagingAdapter.get("rycg");
        if(goodsOrderAdapter != null) {
            if(!cancelOrderResponse.isLoading()) {
                cancelOrderResponse.setIsLoading(true);
                cancelOrderResponse.setIntArg0(position);
                showOnLoading();
                DataService.cancelOrder(((NewOrder) goodsOrderAdapter.getItem(position)).order_id, volley,
                        cancelOrderResponse);
            }
        }
    }

    private void onFinishCancelOrder(int position, CodeContent ret) {
        GoodsOrderAdapter goodsOrderAdapter = (GoodsOrderAdapter) ordertype2PagingAdapter.get("rycg");
        if(goodsOrderAdapter != null) {
            // ret is null both for a failed request and for an empty or unparsable body. The
            // dialog names the order by the order_big_sn of the item now at that position.
            if(ret == null) {
                dlgCancelResult.setMessage("订单:"
                        + ((NewOrder) goodsOrderAdapter.getItem(position)).order_big_sn + " 取消失败");
                dlgCancelResult.show();
            } else {
                // Only code 200 lets the adapter update the row through onFinishCancelMallOrder.
                // Any other code only shows the message.
                if(ret.code == 200) {
                    dlgCancelResult.setMessage("订单:"
                            + ((NewOrder) goodsOrderAdapter.getItem(position)).order_big_sn + " 取消成功");
                    goodsOrderAdapter.onFinishCancelMallOrder(position);
                } else {
                    dlgCancelResult.setMessage("订单:"
                            + ((NewOrder) goodsOrderAdapter.getItem(position)).order_big_sn + " 取消失败");
                }
                dlgCancelResult.show();
            }
        }
    }

    @Override
    public void payMallOrder(int position, NewOrder order) {
        if(order != null) {
            Intent intent = new Intent(this, PayConfirmActivity.class);
            intent.putExtra("orderSN", order.order_big_sn);
            intent.putExtra("payAmount", order.order_amount);
            intent.putExtra("orderPosition", position);
            // Request code 3 links the result to onActivityResult. The position travels in
            // PayConfirmActivity's extras and comes back in its result.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    if(data != null) {
                        // -1 is the default when the extra is missing, so only a real position
                        // reaches the adapter.
                        int pos = data.getIntExtra("orderPosition", -1);
                        if(pos > -1) {
                            GoodsOrderAdapter goodsOrderAdapter = (GoodsOrderAdapter) ordertype2PagingAdapter.get("rycg");
                            if(goodsOrderAdapter != null) {
                                goodsOrderAdapter.onFinishPayMallOrder(pos);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClickMallOrderGoods(OrderGoods orderGoods) {
        if(orderGoods != null) {
            toProductDetail(orderGoods);
        }
    }

    @Override
    public void commentOrderGoods(OrderGoods orderGoods) {
        if(orderGoods != null) {
            // Opens the review list for this goods item with canCommentGoods set to true.
            Intent intent = new Intent(this, UserReviewLstActivity.class);
            intent.putExtra("goodsId", orderGoods.goods_id);
            intent.putExtra("goodsName", orderGoods.goods_name);
            intent.putExtra("canCommentGoods", true);
            startActivity(intent);
        }
    }

    private void toProductDetail(OrderGoods orderGoods) {
        // Goods without an id are skipped. maincateid is forwarded only when this screen was
        // opened with one.
        if(orderGoods != null && orderGoods.goods_id != null) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("productId", orderGoods.goods_id);
            if(maincateid != null) {
                intent.putExtra("maincateid", maincateid);
            }
            startActivity(intent);
        }
    }
}
