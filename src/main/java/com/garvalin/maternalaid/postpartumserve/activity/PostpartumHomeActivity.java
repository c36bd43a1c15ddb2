/*
 * Home page of the postpartum service section. It fetches one data object for target through
 * OrderApi and shows its adverts, three featured images and a goods list inside a pull-to-refresh
 * scroll view. preInit reads the launch extras and creates the handlers, setupView sizes the
 * advert banner to the screen, and onCreate sends the first request. HomeLoadHandler parses the
 * reply into homeData, showHomeData draws it, and a delayed message then closes the refresh
 * spinner. Taps on adverts, images and goods all read homeData and are routed to merchant, goods
 * or after-sale screens.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.mall.activity.SearchProductActivity;
import com.garvalin.maternalaid.postpartumserve.adapter.GoodsListAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.MerchantCategory;
import com.garvalin.maternalaid.postpartumserve.bean.PostpatumHomeData;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.widget.AdvertWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 产后服务首页
 */
public class PostpartumHomeActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "plrscrolv_mallhome")
    PullToRefreshScrollView scrollView;
    @InjectView(tag = "advw_mallshome")
    private AdvertWidget advertWidget;
    @InjectView(tag = "ivgoods1_mallshome")
    private ImageView goodsImage1;
    @InjectView(tag = "ivgoods2_mallshome")
    private ImageView goodsImage2;
    @InjectView(tag = "ivgoods3_mallshome")
    private ImageView goodsImage3;
    @InjectView(tag = "listview_postpartum_home")
    private ListView goodsList;
    @InjectView(tag = "ll_listview_postpartum_home")
    private LinearLayout goodsContainer;
    /**
     * Advert size in pixels, set by initImageSize: the full screen width, and one third of it for
     * the height.
     */
    private int imageWidth;
    private int imageHeight;
    private ImageLoader imageLoader;
    private String mainCateId;
    String target;
    /**
     * The last data shown. Click listeners read it, so taps before the first reply do nothing.
     */
    PostpatumHomeData homeData;
    private Handler handler;
    /**
     * Tab to select after the first load, taken from the "extrTabIdx" extra; -1 leaves the tabs
     * alone.
     */
    private int initialTab = -1;

    /**
     * Its loading flag keeps one home request at a time, and boolArgs carries the refresh flag
     * through to the reply.
     */
    DataResponse homeLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypostpartumserve);
        setupViewAddListener(getExtrTitle());
        goodsList.setFocusable(false);
        // Only a non-null target triggers the first load, and requestHome also ignores an empty
        // one.
        if (target != null) {
            requestHome(target, false);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        final Intent intent = getIntent();
        if (intent != null) {
            target = intent.getStringExtra("target");
            mainCateId = intent.getStringExtra("maincateid");
            initialTab = intent.getIntExtra("extrTabIdx", -1);
        }

        handler = new RefreshHandler(this);
        homeLoader = new HomeLoadHandler(this);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Draws data and stores it as homeData; null data changes nothing. hasLoaded is the request's
     * refresh flag, which is false on the first load.
     */
    private void showHomeData(PostpatumHomeData data, boolean hasLoaded) {
        if (data != null) {
            homeData = data;

            if (data.ads != null && data.ads.size() > 0) {
                advertWidget.setVisibility(View.VISIBLE);
                advertWidget.setAdvertDatas(data.ads, imageWidth, imageHeight);
            } else {
                advertWidget.setVisibility(View.GONE);
            }

            // Up to three images go into fixed slots, and any further entries are ignored. With
            // fewer entries, the remaining slots keep whatever they showed before. The middle slot
            // uses a rectangular placeholder, and the other two use the goods placeholder.
            if (data.imagelist != null && data.imagelist.size() != 0) {
                int size = data.imagelist.size();
                DisplayImageOptions optionsForProduct = InitImageviewConfig.getImageOptions(R.mipmap.goods);
                DisplayImageOptions optionsForRectangle = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);
                // Four or more entries and exactly three both fill all three slots; for example, a
                // list of 5 uses entries 0 to 2.
                if (size >= 4) {
                    imageLoader.displayImage(data.imagelist.get(0).image, goodsImage1, optionsForProduct);
                    imageLoader.displayImage(data.imagelist.get(1).image, goodsImage2, optionsForRectangle);
                    imageLoader.displayImage(data.imagelist.get(2).image, goodsImage3, optionsForProduct);
                } else if (size >= 3) {
                    imageLoader.displayImage(data.imagelist.get(0).image, goodsImage1, optionsForProduct);
                    imageLoader.displayImage(data.imagelist.get(1).image, goodsImage2, optionsForRectangle);
                    imageLoader.displayImage(data.imagelist.get(2).image, goodsImage3, optionsForProduct);
                } else if (size >= 2) {
                    imageLoader.displayImage(data.imagelist.get(0).image, goodsImage1, optionsForProduct);
                    imageLoader.displayImage(data.imagelist.get(1).image, goodsImage2, optionsForRectangle);
                } else if (size >= 1) {
                    imageLoader.displayImage(data.imagelist.get(0).image, goodsImage1, optionsForProduct);
                }
            }
            if (data.goodslist != null && data.goodslist.size() != 0) {
                goodsContainer.setVisibility(View.VISIBLE);
                // A new adapter is built on each load, replacing the previous list.
                goodsList.setAdapter(new GoodsListAdapter(data.goodslist, this));
            } else {
                goodsContainer.setVisibility(View.GONE);
            }
            // 刚进入时，hasLoaded为false,此时应该选中项目tab
            if (!hasLoaded) {
                // 选择指示的tab
                if (initialTab >= 0) {
                    switchTabSpec(initialTab);
                }
            }
        }

    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        initImageSize();
    }

    private void initImageSize() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageWidth = metrics.widthPixels;
        // Integer arithmetic giving one third of the width; for example, 1080 * 25 / 75 = 360.
        imageHeight = imageWidth * 25 / 75;
        // Overwrites the banner's layout params so it is the same size the advert images are
        // requested at.
        final ViewGroup.LayoutParams params = advertWidget.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        advertWidget.setLayoutParams(params);
    }

    @Override
    protected void onClickBtnRight1() {
        openSearch();
    }

    @Override
    protected void onClickBtnBack() {
        super.onClickBtnBack();
        switchTabSpec(-1);
    }

    @Override
    protected void addListener() {
        super.addListener();
        createBackOffListener();
        showBtnRight1();
        btnTopRgh1.setImageResource(R.mipmap.search_top);
        scrollView.setOnRefreshListener(new HomeRefreshListener(this));
        advertWidget.setOnItemClickListener(new AdItemClickListener(this));
        goodsImage1.setOnClickListener(new GoodsImage1ClickListener(this));
        goodsImage2.setOnClickListener(new GoodsImage2ClickListener(this));
        goodsImage3.setOnClickListener(new GoodsImage3ClickListener(this));
        goodsList.setOnItemClickListener(new GoodsItemClickListener(this));
    }

    /**
     * Opens target as a web URL in ServiceAfterSaleActivity under title. An empty target does
     * nothing.
     */
    private void openAfterSale(String title, String target) {
        if (!TextUtils.isEmpty(target)) {
            Intent intent = new Intent(this, ServiceAfterSaleActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", target);
            startActivity(intent);
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchProductActivity.class);
        // maincateid is passed only when it is non-empty, not blank and not "0"; otherwise search
        // starts without a category.
        if (!TextUtils.isEmpty(mainCateId) && !TextUtils.isEmpty(mainCateId.trim()) && !"0".equals(mainCateId.trim()) && mainCateId != null) {
            intent.putExtra("maincateid", mainCateId);
        }
        startActivity(intent);
    }

    final void openGoodsDetail(String service_id) {
        if (service_id != null) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("service_id", service_id);
            startActivity(intent);
        }
    }

    // 处理链接
    private void dispatchIcon(IconLink link) {
        // Type 3 opens the after-sale page whatever the project is. Other types act only when
        // project is 5: type 1 opens the merchant list for target, 2 opens goods detail, and 4
        // opens merchant detail with its catelist. Every other combination is ignored; for
        // example, project 2 with type 1 does nothing.
        if (link != null) {
            if (link.type == 3) {
                openAfterSale(link.title, link.target);
            } else {
                if (link.project == 5) {
                    if (link.type == 1) {
                        openMerchantList(link.target);
                    } else if (link.type == 2) {
                        openGoodsDetail(link.target);
                    } else if (link.type == 4) {
                        openMerchantDetail(link.target, link.catelist);
                    }
                }
            }
        }
    }

    private void openMerchantDetail(String id, ArrayList<MerchantCategory> cateList) {
        Intent intent = new Intent(this, MerchantDetailActivity.class);
        intent.putExtra("store_id", id);
        intent.putParcelableArrayListExtra("catelist", cateList);
        startActivity(intent);
    }

    /**
     * Only target is passed, so MerchantListActivity gets no "cates" extra and shows one list
     * without tabs for this id.
     */
    private void openMerchantList(String target) {
        Intent intent = new Intent(this, MerchantListActivity.class);
        intent.putExtra("target", target);
        startActivity(intent);
    }

    /**
     * An empty target, or a request already loading, means no call is made. isRefresh is stored on
     * the loader so the reply can tell a pull-to-refresh from the first load.
     */
    private void requestHome(String target, boolean isRefresh) {
        if (!TextUtils.isEmpty(target)) {
            if (!homeLoader.isLoading()) {
                homeLoader.setIsLoading(true);
                homeLoader.setBoolArgs(isRefresh);
                showOnLoading();
                OrderApi.getHomeData("1", target, getAreaId(), volley, homeLoader);
            }
        }
    }

    final void scheduleRefresh() {
        // Waits 1000 ms, then RefreshHandler ends the pull-to-refresh state. It is scheduled after
        // both success and error, so the spinner closes whichever way the request ends.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    static class RefreshHandler extends Handler {
        private PostpartumHomeActivity activity;

        RefreshHandler(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0, which scheduleRefresh sends, is handled.
            if (msg.what == 0) {
                activity.scrollView.onRefreshComplete();
            }
        }
    }

    /**
     * 首页数据: 刷新时(boolArgs)不再切换tab
     */
    static class HomeLoadHandler extends DataResponse {
        private PostpartumHomeActivity activity;

        HomeLoadHandler(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            PostpatumHomeData data = null;
            if (!TextUtils.isEmpty(response)) {
                // A parse failure leaves data null, which showHomeData ignores, but the refresh
                // still completes below.
                try {
                    data = new Gson().fromJson(response, PostpatumHomeData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.showHomeData(data, getBoolArgs());
            activity.scheduleRefresh();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.scheduleRefresh();
        }

        @Override
        public void onDismissProgressDlg() {
            activity.dismissOnLoading();
        }
    }

    static class HomeRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private PostpartumHomeActivity activity;

        HomeRefreshListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Reuses target from the launch intent. A pull made while a load is running is dropped
            // by requestHome.
            activity.requestHome(activity.target, true);
        }
    }

    static class AdItemClickListener implements AdvertWidget.AdvertOnClickListener {
        private PostpartumHomeActivity activity;

        AdItemClickListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(IconLink iconLink) {
            activity.dispatchIcon(iconLink);
        }
    }

    static class GoodsImage1ClickListener implements View.OnClickListener {
        private PostpartumHomeActivity activity;

        GoodsImage1ClickListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PostpatumHomeData data = activity.homeData;
            // Each image listener checks its index against the current list size, matching the
            // slots showHomeData fills.
            if (data != null && data.imagelist != null && data.imagelist.size() > 0) {
                activity.dispatchIcon(data.imagelist.get(0));
            }
        }
    }

    static class GoodsImage2ClickListener implements View.OnClickListener {
        private PostpartumHomeActivity activity;

        GoodsImage2ClickListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PostpatumHomeData data = activity.homeData;
            if (data != null && data.imagelist != null && data.imagelist.size() > 1) {
                activity.dispatchIcon(data.imagelist.get(1));
            }
        }
    }

    static class GoodsImage3ClickListener implements View.OnClickListener {
        private PostpartumHomeActivity activity;

        GoodsImage3ClickListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PostpatumHomeData data = activity.homeData;
            if (data != null && data.imagelist != null && data.imagelist.size() > 2) {
                activity.dispatchIcon(data.imagelist.get(2));
            }
        }
    }

    static class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private PostpartumHomeActivity activity;

        GoodsItemClickListener(PostpartumHomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PostpatumHomeData data = activity.homeData;
            // position is checked against goodslist before goods_id is converted to a string for
            // openGoodsDetail.
            if (data != null && data.goodslist != null && position < data.goodslist.size()) {
                activity.openGoodsDetail(String.valueOf(data.goodslist.get(position).goods_id));
            }
        }
    }
}
