/*
 * Builds the mall home screen from one server request keyed by the "maincateid" intent extra: a
 * full-width banner, up to four category tiles, up to four fixed promo images and a daily-specials
 * grid. preInit reads that id and creates the response object that getMallHomeData sends.
 * onFinishLoadHomeData stores the parsed MallHomeData in homeData and shows or hides each section
 * by whether its list has items. The click listeners read homeData later. Banner, promo and
 * special taps all pass through onClickIconLink, which chooses a web page, a category list or a
 * product detail by the link's type and project.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.adapter.SimpleImgAdapter;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.mall.adapter.ProdCategoryGdvAdapter;
import com.garvalin.maternalaid.mall.bean.MallHomeData;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.widget.AdvertWidget;
import com.garvalin.maternalaid.widget.BorderLinearLayout;
import com.garvalin.maternalaid.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * 母婴商城首页
 * 
 */
public class MallHomeActivity extends BaseToolbarRoboActivity {
    @InjectView(tag = "advw_mallshome")
    private AdvertWidget advWidget;
    @InjectView(tag = "nclgdv_cates_mallshome")
    private NoScrollGridView nclGdvCates;
    @InjectView(tag = "ivgoods1_mallshome")
    private ImageView ivAdvertIcon1;
    @InjectView(tag = "ivgoods2_mallshome")
    private ImageView ivAdvertIcon2;
    @InjectView(tag = "ivgoods3_mallshome")
    private ImageView ivAdvertIcon3;
    @InjectView(tag = "ivgoods4_mallshome")
    private ImageView ivAdvertIcon4;
    @InjectView(tag = "bdrll_centeradvts_mallshome")
    private BorderLinearLayout bdrllCenterAdvts;
    @InjectView(tag = "ll_dailyspecial_mallshome")
    private LinearLayout llDailyspecials;
    @InjectView(tag = "tvmorespecials_mallshome")
    private TextView tvMoreSpecials;
    @InjectView(tag = "nclgdv_dailyspecials_mallshome")
    private NoScrollGridView nclGdvSpecials;
    /**
     * Null until a response parses. Every promo click handler checks it before indexing.
     */
    private MallHomeData homeData;
    private DataResponse homeResponse;
    /**
     * Banner size in pixels, computed in setAdvertWH and passed to the widget together with the ad
     * list.
     */
    private int advWidth;
    private int advHeight;
    private ImageLoader imageLoader;
    private String maincateid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymalls);
        setupViewAddListener(getExtrTitle());
        // No request is made when maincateid is empty.
        getMallHomeData();
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent data = getIntent();
        if (data != null) {
            maincateid = data.getStringExtra("maincateid");
        }
        homeResponse = new DataResponse() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // This local variable shadows the field; the field is assigned in
                // onFinishLoadHomeData. A parse failure passes null there, which clears homeData
                // and leaves the views as they are.
                MallHomeData homeData = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        homeData = gson.fromJson(response, MallHomeData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadHomeData(homeData);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onDismissProgressDlg() {
                super.onDismissProgressDlg();
                // Hides the loading indicator shown by getMallHomeData when the base class
                // dismisses its progress dialog.
                dismissOnLoading();
            }
        };
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        setAdvertWH();
    }

    /**
     * 设置顶部banner的宽高
     */
    private void setAdvertWH() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        advWidth = dm.widthPixels;
        // Fixes the banner at a 3:1 width-to-height ratio using integer arithmetic; a 1080 px wide
        // screen gives 1080 * 25 / 75 = 360 px.
        advHeight = advWidth * 25 / 75;
        ViewGroup.LayoutParams advParams = advWidget.getLayoutParams();
        advParams.width = advWidth;
        advParams.height = advHeight;
        advWidget.setLayoutParams(advParams);
    }

    @Override
    protected void onClickBtnBack() {
        super.onClickBtnBack();
        // Runs the base back handling, then asks for tab index -1.
        switchTabSpec(-1);
    }

    @Override
    protected void addListener() {
        super.addListener();
        createBackOffListener();
        advWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() {

            @Override
            public void onClick(IconLink iconLink) {
                onClickIconLink(iconLink);
            }
        });

        // 查看主分类商品列表
        nclGdvCates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items come from the adapter set in onFinishLoadHomeData, which holds at
                // most four categories; a null item is ignored.
                ProdCategoryGdvAdapter adapter = (ProdCategoryGdvAdapter) nclGdvCates.getAdapter();
                ProductCategory category = adapter.getItem(position);
                if (category != null) {
                    toCategoryList(category.cat_id, category.cat_name);
                }
            }
        });

        // 4个中间监听器
        ivAdvertIcon1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the four images maps to the same index in Importpreference, and the size
                // checks make taps on images without an entry do nothing. For example, with 2
                // entries icons 3 and 4 ignore taps.
                if (homeData != null && homeData.Importpreference != null && homeData.Importpreference.size() != 0) {
                    onClickIconLink(homeData.Importpreference.get(0));
                }
            }
        });

        ivAdvertIcon2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeData != null && homeData.Importpreference != null && homeData.Importpreference.size() > 1) {
                    onClickIconLink(homeData.Importpreference.get(1));
                }
            }
        });
        ivAdvertIcon3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeData != null && homeData.Importpreference != null && homeData.Importpreference.size() > 2) {
                    onClickIconLink(homeData.Importpreference.get(2));
                }
            }
        });
        ivAdvertIcon4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeData != null && homeData.Importpreference != null && homeData.Importpreference.size() > 3) {
                    onClickIconLink(homeData.Importpreference.get(3));
                }
            }
        });

        // 每日特价监听器
        nclGdvSpecials.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This adapter is set in onFinishLoadHomeData from Dailyspecial, so the position
                // maps straight to that list.
                SimpleImgAdapter adapter = (SimpleImgAdapter) nclGdvSpecials.getAdapter();
                IconLink iconLink = adapter.getItem(position);
                onClickIconLink(iconLink);
            }
        });
    }

    /**
     * 跳转至WebView内嵌的Activity
     * 
     * @param title
     * @param url
     */
    private void toWebViewActivity(String title, String url) {
        // Links with an empty URL are ignored and open nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(MallHomeActivity.this, ServiceAfterSaleActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * 跳转至商品详情
     * 
     * @param productId
     */
    private void toProductDetail(String productId) {
        // A null product id opens nothing.
        if (productId != null) {
            Intent intent = new Intent(MallHomeActivity.this, GoodsDetailActivity.class);
            intent.putExtra("productId", productId);
            if (maincateid != null) {
                intent.putExtra("maincateid", maincateid);
            }
            startActivity(intent);
        }
    }

    /**
     * 跳转至商品分类列表
     * 
     * @param cate_id
     * @param title
     */
    private void toCategoryList(String cate_id, String title) {
        if (cate_id != null) {
            // Opens the category screen with the keys parent_cateid, title and maincateid;
            // maincateid is added only when it was passed to this screen.
            Intent intent = new Intent(MallHomeActivity.this, CloneListActivity.class);
            intent.putExtra("parent_cateid", cate_id);
            intent.putExtra("title", title);
            if (maincateid != null) {
                intent.putExtra("maincateid", maincateid);
            }
            startActivity(intent);
        }
    }

    /**
     * 处理广告跳转
     * 
     * @param iconLink
     */
    private void onClickIconLink(IconLink iconLink) {
        // Type 3 opens the web page for any project. Other types are handled only when project is
        // 2: type 1 opens the category list and type 2 the product detail, with target as the id.
        // Any other combination does nothing, and a null link is ignored.
        if (iconLink != null) {
            // type 类型，只有=1，分类；2，商品；3，外链
            if (iconLink.type == 3) {
                toWebViewActivity(iconLink.title, iconLink.target);
            } else {// 站内广告跳转
                if (iconLink.project == 2) {
                    if (iconLink.type == 1) {
                        toCategoryList(iconLink.target, iconLink.title);
                    } else if (iconLink.type == 2) {
                        toProductDetail(iconLink.target);
                    }
                }
            }
        }
    }

    /**
     * 获取母婴商城首页数据
     */
    private void getMallHomeData() {
        if (!TextUtils.isEmpty(maincateid)) {
            // The loading flag drops repeated calls while a request is in flight. showOnLoading is
            // paired with dismissOnLoading in onDismissProgressDlg.
            if (!homeResponse.isLoading()) {
                homeResponse.setIsLoading(true);
                showOnLoading();
                DataService.getMallHomePage(maincateid, volley, homeResponse);
            }
        }
    }

    private void onFinishLoadHomeData(MallHomeData homeData) {
        this.homeData = homeData;
        // On a failed load the sections keep whatever they showed before, but homeData is now
        // null, so the promo clicks do nothing.
        if (homeData == null) {
            return;
        }
        if (homeData.ads != null && homeData.ads.size() > 0) {
            advWidget.setVisibility(View.VISIBLE);
            advWidget.setAdvertDatas(homeData.ads, advWidth, advHeight);
        } else {
            advWidget.setVisibility(View.GONE);
        }
        if (homeData.cat != null && homeData.cat.size() != 0) {
            nclGdvCates.setVisibility(View.VISIBLE);
            // Shows at most four category tiles, taking the first four when the server sends more.
            if (homeData.cat.size() > 4) {
                nclGdvCates.setAdapter(new ProdCategoryGdvAdapter(homeData.cat.subList(0, 4), this));
            } else {
                nclGdvCates.setAdapter(new ProdCategoryGdvAdapter(homeData.cat, this));
            }
        } else {
            nclGdvCates.setVisibility(View.GONE);
        }
        if (homeData.Importpreference != null && homeData.Importpreference.size() != 0) {
            bdrllCenterAdvts.setVisibility(View.VISIBLE);
            int size = homeData.Importpreference.size();
            // Images are filled from index 0 upward; icons without a matching entry keep their
            // current image. For example, size 3 fills icons 1 to 3.
            if (size >= 4) {
                imageLoader.displayImage(homeData.Importpreference.get(0).image, ivAdvertIcon1);
                imageLoader.displayImage(homeData.Importpreference.get(1).image, ivAdvertIcon2);
                imageLoader.displayImage(homeData.Importpreference.get(2).image, ivAdvertIcon3);
                imageLoader.displayImage(homeData.Importpreference.get(3).image, ivAdvertIcon4);
            } else if (size >= 3) {
                imageLoader.displayImage(homeData.Importpreference.get(0).image, ivAdvertIcon1);
                imageLoader.displayImage(homeData.Importpreference.get(1).image, ivAdvertIcon2);
                imageLoader.displayImage(homeData.Importpreference.get(2).image, ivAdvertIcon3);
            } else if (size >= 2) {
                imageLoader.displayImage(homeData.Importpreference.get(0).image, ivAdvertIcon1);
                imageLoader.displayImage(homeData.Importpreference.get(1).image, ivAdvertIcon2);
            } else if (size >= 1) {
                imageLoader.displayImage(homeData.Importpreference.get(0).image, ivAdvertIcon1);
            }
        } else {
            bdrllCenterAdvts.setVisibility(View.GONE);
        }
        if (homeData.Dailyspecial != null && homeData.Dailyspecial.size() != 0) {
            llDailyspecials.setVisibility(View.VISIBLE);
            // A new adapter replaces the specials grid on each load.
            nclGdvSpecials.setAdapter(new SimpleImgAdapter(homeData.Dailyspecial, this));
        } else {
            llDailyspecials.setVisibility(View.GONE);
        }
    }
}
