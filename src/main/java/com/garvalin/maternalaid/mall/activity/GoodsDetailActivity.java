/*
 * Shows one mall product and lets the user pick a quantity, add it to the cart, collect or
 * uncollect it, share it and open its reviews. The product comes from the launching Intent, either
 * as a parcelable or as a bare id. Its full detail is then fetched through DataService and
 * replaces currentGoods, which later handlers read. Each request has its own DataResponse that
 * also holds an isLoading flag and the arguments its callback reads back. The cart badge is drawn
 * from CartMemCache under the intent's maincateid. preInit must run before setupView, because
 * loadProdDetail reads the response objects and extrGoodsId that preInit sets.
 */
package com.garvalin.maternalaid.mall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.mall.service.UMShareServiceGoodsImp;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.SimpleIndicatViewPager;
import com.garvalin.maternalaid.net.JsonParse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情、购物车共享changetab
 */
public class GoodsDetailActivity extends BaseToolbarRoboActivity {

    /**
     * Id used for the detail request and the favorite calls. It is taken from the parcelable's
     * goods_id, or from the "productId" extra when there is no parcelable; if it is empty,
     * loadProdDetail sends nothing.
     */
    private String extrGoodsId;
    /**
     * Starts as the intent's parcelable and may be null. onFinishLoadDetail replaces it with the
     * fetched product, and its count field carries the stepper quantity into addCart.
     */
    private Product currentGoods;
    /**
     * Read from the "maincateid" extra. It keys CartMemCache and the cart list request, while
     * addCart sends the product's own maincateid instead.
     */
    private String maincateid;

    /**
     * 商品属性
     */
    private TextView tvGoodsName;// 商品名称
    private TextView tvRealPrice;// 真实价格
    private TextView tvMarkPrice;// 划线价格
    private FrameLayout detail_img;// 商品显示
    private SimpleIndicatViewPager smpViewPager;// 图片浏览
    private TextView brand;// 品牌
    private TextView format;// 规格
    private ImageView ivIncrease;// 加号
    private ImageView ivDecrease;// 减号
    private TextView tvGoodsNumber;// 商品数量
    private LinearLayout llCollectProd;// 收藏
    private LinearLayout llShareProd;// 分享
    private ImageView ivCollectStatus;//收藏图片
    private WebView wvGoodsDesc;// 商品描述
    private Button btnComments;// 点评
    private TextView btnToBuy;// 立即购买
    private TextView btnShopCar;// 加入购物车
    private View cartShortCut;// 购物车快捷方式
    private TextView tvCartProdNum;// 购物车商品数量

    /**
     * 分享实现类
     */
    private UMShareServiceGoodsImp shareGoodsImpl;

    /*
     * 网络请求回调
     */
    private DataResponse prodDetailResponse;// 商品详情
    /**
     * Each response object is both the Volley callback and the state of one request kind. The
     * sender sets isLoading and an argument before calling, and onResponse reads that argument
     * back.
     */
    private DataResponse getCartResponse;// 购物车列表
    private DataResponse addCartResponse;// 加入购物车
    private DataResponse favoriteResponse;// 收藏

    /*** 资源 ***/
    private Resources res;

    //商品图片的宽和高
    private int goodsImageWidth;
    private int goodsImageHeight;

    // 无库存提示
    private TextView on_repertory_text;

    boolean isOpen = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setupViewAddListener(getResources().getString(R.string.goods_detail));
    }

    @Override
    public void onResume() {
        // Redraws the cart badge every time the screen comes back to the front, so any change to
        // CartMemCache since it was last shown appears.
        super.onResume();
        // Umeng pairs onPageStart and onPageEnd by page name, so this string must match the one
        // used in onPause.
        MobclickAgent.onPageStart("Rycg-GoodsDetail");
        showCartNums();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-GoodsDetail");
    }

    @Override
    protected void preInit() {
        super.preInit();

        shareGoodsImpl = new UMShareServiceGoodsImp(this);

        Intent data = getIntent();
        // A parcelable product wins over the "productId" extra, and its goods_id becomes the
        // request id.
        if (data != null) {
            currentGoods = data.getParcelableExtra("productDetail");
            maincateid = data.getStringExtra("maincateid");
            if (currentGoods == null) {
                extrGoodsId = data.getStringExtra("productId");
            }
            else {
                extrGoodsId = currentGoods.goods_id;
            }
        }

        /**
         * 商品详情
         */
        prodDetailResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // An empty body or JSON that fails to parse leaves goodsInfo null.
                // onFinishLoadDetail then shows the not-found toast instead of filling views.
                Product goodsInfo = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        goodsInfo = gson.fromJson(response, Product.class);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadDetail(goodsInfo);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        /**
         * 购物车
         */
        getCartResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // An empty or unparsable response passes a null list on to initMemCart.
                List<CartGoods> cartGoodsLst = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        cartGoodsLst = gson.fromJson(response, new TypeToken<List<CartGoods>>() {
                        }.getType());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadCartList(cartGoodsLst);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        /* 加入购物车 */
        addCartResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // getIntArg0 returns the value addShopCart stored, 0 or 2, which decides whether
                // the cart tab is requested after a success. parseCodeContent gets the raw
                // response, empty or not.
                onFinishAddCart(getIntArg0(), JsonParse.parseCodeContent(response));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };

        /* 收藏 */
        favoriteResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                ExeResult result = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        result = new Gson().fromJson(response, ExeResult.class);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // getBoolArgs returns the flag favoriteOrCancelProduct stored, which tells the
                // handler whether this reply answers a favorite or a cancel request.
                onFinishFavoriteCacnel(getBoolArgs(), result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };
    }


    @Override
    protected void setupView(String title) {
        super.setupView(title);

        // 设置顶部按钮
        showBtnRight1();
        // Starts with the uncollected icon. It is switched further down when the intent's product
        // is already collected, and again by onFinishFavoriteCacnel.
        btnTopRgh1.setBackgroundResource(R.mipmap.collection);

        tvGoodsName = (TextView) findViewById(R.id.tvgoods_name_goodsdetail);

        tvRealPrice = (TextView) findViewById(R.id.tvreal_price_goodsdetail);
        // The market price gets a strike-through paint flag, so it reads as the old price next to
        // the real one.
        tvMarkPrice = (TextView) findViewById(R.id.tvmarket_price_goodsdetail);

        //在textview中间加入横线表示一种风格
        tvMarkPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        detail_img = (FrameLayout) findViewById(R.id.flgs_goodsdetail_rycg);
        smpViewPager = (SimpleIndicatViewPager) findViewById(R.id.smpgoodsimgs_goodsdetail);

        brand = (TextView) findViewById(R.id.brand);
        format = (TextView) findViewById(R.id.format);
        ivIncrease = (ImageView) findViewById(R.id.ivincreasemount_goodsdetail);
        ivDecrease = (ImageView) findViewById(R.id.ivdescmount_goodsdetail);
        tvGoodsNumber = (TextView) findViewById(R.id.etgoodsmount_goodsdetail);
        llCollectProd = (LinearLayout) findViewById(R.id.btncollect_goodsdetail_rycg);
        ivCollectStatus = (ImageView) findViewById(R.id.ivcollect_goodsdetail_rycg);
        llShareProd = (LinearLayout) findViewById(R.id.btnshare_goodsdetail_rycg);
        on_repertory_text= (TextView) findViewById(R.id.on_repertory_text);
        wvGoodsDesc = (WebView) findViewById(R.id.wvgoodsdesc_goodsdetail_rycg);
        btnComments = (Button) findViewById(R.id.btncomments_goodsdetail_rycg);
        // Configures the WebView before initBasicContent loads any description into it.
        setWebView(wvGoodsDesc);

        btnToBuy = (TextView) findViewById(R.id.btn_tobuy_goodsdetail);
        btnShopCar = (TextView) findViewById(R.id.btn_addshopcart_goodsdetail);

        // Both buttons are set unclickable here. initBasicContent later sets their clickability
        // from the loaded stock count.
        btnToBuy.setClickable(false);
        btnShopCar.setClickable(false);


        cartShortCut = findViewById(R.id.rl_carticon_shortcut_good_detail);
        tvCartProdNum = (TextView) findViewById(R.id.tv_goodsnum_carticon_good_detail);

        //计算商品宽度高度（正方形）
        int displayWidth = ScreenUtils.getScreenWidth(this);
        // Makes the image area square from the screen width; for example, a 1080 px wide screen
        // gives a 1080 by 1080 frame and pager.
        goodsImageWidth = displayWidth;
        goodsImageHeight = goodsImageWidth;

        ViewGroup.LayoutParams flGalleryParams = detail_img.getLayoutParams();
        flGalleryParams.width = goodsImageWidth;
        flGalleryParams.height = goodsImageWidth;
        detail_img.setLayoutParams(flGalleryParams);

        ViewGroup.LayoutParams galleryParams = smpViewPager.getLayoutParams();
        galleryParams.width = goodsImageWidth;
        galleryParams.height = goodsImageHeight;
        smpViewPager.setLayoutParams(galleryParams);


        // Shows the collected state of the intent's product right away, before the detail request
        // returns.
        if (currentGoods != null) {
            if (currentGoods.goods_id != null) {
                if (currentGoods.collected == 1) {
                    btnTopRgh1.setBackgroundResource(R.mipmap.has_collected);
                }
            }
        }

        // Needs prodDetailResponse and extrGoodsId from preInit; without them this call would fail
        // or send nothing.
        loadProdDetail();
    }

    @Override
    protected void addListener() {
        super.addListener();

        llCollectProd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collectProduct();
            }
        });

        llShareProd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });

        cartShortCut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toShopCart();
            }
        });

        btnToBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 2 adds to the cart and then requests the cart tab, while 0 only adds.
                addShopCart(2); // 添加商品到购物车并跳转购物车
            }
        });

        btnShopCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addShopCart(0); // 添加商品到购物车
            }
        });

        ivDecrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentGoods != null) {
                    try {
                        // Steps down from the number shown. For example, "3" becomes 2 and the
                        // minus stays active; "2" becomes 1 and minus turns gray; "1" would give
                        // 0, so the text stays "1". Text that is not a number is caught and
                        // nothing changes.
                        int tmpCount = Integer.parseInt(tvGoodsNumber.getText().toString());
                        --tmpCount;
                        if (tmpCount > 0) {
                            tvGoodsNumber.setText("" + tmpCount);
                            currentGoods.count = tvGoodsNumber.getText().toString();
                            // Any successful decrement leaves room below stock, so the plus icon
                            // goes back to active.
                            ivIncrease.setImageResource(R.mipmap.plus);
                        }

                        if (tmpCount > 1) {
                            ivDecrease.setImageResource(R.mipmap.minus);
                        }
                        else {
                            ivDecrease.setImageResource(R.mipmap.minus_gray);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivIncrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentGoods != null) {
                    try {
                        int stock = 0;
                        try {
                            // goods_number is a string. If it is unparsable or 0, stock is 0 and
                            // the tap returns without changing the count.
                            stock = Integer.parseInt(currentGoods.goods_number);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (stock <= 0) {
                            return;
                        }

                        // The quantity is capped at stock. With stock 3 and "3" shown, 4 exceeds
                        // it, so the count stays, the plus icon turns gray and the toast appears.
                        int tmpCount = Integer.parseInt(tvGoodsNumber.getText().toString());
                        ++tmpCount;
                        if (tmpCount <= stock) {
                            tvGoodsNumber.setText("" + tmpCount);
                            ivDecrease.setImageResource(R.mipmap.minus);
                            currentGoods.count = tvGoodsNumber.getText().toString();
                        }
                        else {
                            ivIncrease.setImageResource(R.mipmap.plus_gray);
                            T.showShort(GoodsDetailActivity.this, "此商品最多可以购买");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 查看商品点评
        btnComments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentGoods != null) {
                    // A null, empty or "0" review count keeps the review list closed.
                    if (TextUtils.isEmpty(currentGoods.comment_count) || "0".equals(currentGoods.comment_count)) {
                        return; // 如果点评数为0, 则不打开点评列表
                    }
                    toUserReviewLst();
                }
            }
        });
    }

    private void setWebView(WebView webView) {
        if (webView != null) {
            // JavaScript is enabled for loaded pages. utf-8 is the default encoding for the HTML
            // passed to loadData.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

    }

    /*** 按钮事件 ***/

    /**
     * 收藏商品
     */
    private void collectProduct() {
        // Returns before any request when hasLogin reports no login.
        if (!hasLogin()) {
            return;
        }

        // Only collected == 1 leads to a cancel request; any other value sends a favorite request.
        if (currentGoods != null && currentGoods.goods_id != null) {
            if (currentGoods.collected == 1) {
                // 取消收藏
                favoriteOrCancelProduct(false);
            }
            else {
                // 收藏
                favoriteOrCancelProduct(true);
            }
        }
    }

    /**
     * 商品分享
     */
    private void shareProduct() {
        if (currentGoods != null) {
            // A null, empty or all-blank share URL gets a toast and nothing is shared.
            if (TextUtils.isEmpty(currentGoods.share) || TextUtils.isEmpty(currentGoods.share.trim())) {
                T.showShort(this, "分享地址为空");
                return;
            }
            else {
                List<String> prodImgLst = currentGoods.gallery;
                String shareImgURL = "";
                if (prodImgLst != null && prodImgLst.size() > 0) {
                    // The first gallery image is the share thumbnail. With no gallery it stays "".
                    shareImgURL = prodImgLst.get(0);
                }

                shareGoodsImpl.shareToCommPlatform(currentGoods, currentGoods.goods_name, shareImgURL,
                        currentGoods.share);
            }
        }
    }

    /**
     * 初始化商品详情 value currentGoods
     *
     * @param goods
     */
    @SuppressLint("ResourceAsColor")
    private void initBasicContent(Product goods) {

        int count = 0;
        
        try {
            // An unparsable stock string is ignored, so count stays 0 and the product is treated
            // as out of stock.
            count = Integer.parseInt(goods.goods_number);
        }
        catch (Exception e1) {
        }
        
        // For example, "0" or "abc" leaves both buttons unclickable and shows the no-stock text,
        // while "5" makes them clickable. INVISIBLE keeps the no-stock text's space in the layout.
        if (count < 1) {
            btnToBuy.setClickable(false);
            btnShopCar.setClickable(false);
            on_repertory_text.setVisibility(View.VISIBLE);
        }
        else {
            btnToBuy.setClickable(true);
            btnShopCar.setClickable(true);
            
            on_repertory_text.setVisibility(View.INVISIBLE);
        }

        /** 售价 **/

        tvRealPrice.setText(goods.shop_price);

        /** 市场价 **/

        if (goods.market_price > 0.00f) {
            // For example, a market_price of 59.9 shows as "￥59.9". Zero or below hides the view
            // with GONE.
            tvMarkPrice.setVisibility(View.VISIBLE);
            tvMarkPrice.setText("￥" + goods.market_price);
        }
        else {
            tvMarkPrice.setVisibility(View.GONE);
        }

        /** 品牌 **/

        if (TextUtils.isEmpty(goods.brand_name)) {
            // An empty brand or spec shows "无" instead of a blank.
            brand.setText("无");
        }
        else {
            brand.setText(goods.brand_name);
        }

        /** 规格 **/

        if (TextUtils.isEmpty(goods.good_guig)) {
            format.setText("无");
        }
        else {
            format.setText(goods.good_guig);
        }
        // 默认购买数量
        tvGoodsNumber.setText("1");
        // Writes currentGoods rather than goods. The only caller has just assigned one to the
        // other, so they are the same object. Each load resets the quantity to 1.
        currentGoods.count = "1";

        /** 商品名称 **/

        tvGoodsName.setText(goods.goods_name);

        // 设置收藏商品状态
        if (goods.collected == 1) {
            // Only the lower collect icon is set here; the top-right button is set in setupView
            // and by the favorite callback.
            ivCollectStatus.setImageResource(R.mipmap.collect);
        }
        else {
            ivCollectStatus.setImageResource(R.mipmap.uncollect);
        }

        // 显示商品简介
        if (TextUtils.isEmpty(currentGoods.goods_desc_url) || TextUtils.isEmpty(currentGoods.goods_desc_url.trim())) {
            // A null, empty or blank description shows a fixed placeholder paragraph.
            wvGoodsDesc.loadData("<p>暂无描述内容</p>",
                    "text/html; charset=utf-8", "utf-8");
        }
        else {
            // Only text starting exactly with "http:" or "https:" is loaded as a URL. Anything
            // else is rendered as HTML markup.
            if (currentGoods.goods_desc_url.indexOf("http:") == 0 || currentGoods.goods_desc_url.indexOf("https:") == 0) {
                wvGoodsDesc.loadUrl(currentGoods.goods_desc_url);
            }
            else {
                wvGoodsDesc.loadData(currentGoods.goods_desc_url, "text/html; charset=utf-8", "utf-8");
            }
        }
    }

    /**
     * 添加购物车
     *
     * @param what 完成后操作 0 仅加入购物车, 2 加入后跳转购物车
     */
    private void addShopCart(int what) {
        // The login check comes first, then the product check, so a guest never reaches the stock
        // toast.
        if (!hasLogin()) {
            return;
        }

        if (currentGoods == null) {
            T.showShort(GoodsDetailActivity.this, "商品无库存");
            return;
        }

        // Taps are dropped while an add request is in flight. The action is stored before the
        // request so the callback can read it. The quantity sent is the stepper's count string.
        if (!addCartResponse.isLoading()) {
            addCartResponse.setIsLoading(true);
            addCartResponse.setIntArg0(what);
            DataService.addCart(currentGoods.maincateid, currentGoods.goods_id, currentGoods.count, volley,
                    addCartResponse);
        }
    }

    /**
     * 加入购物车返回数据
     *
     * @param action 0 加入购物车结束, 2 加入购物车结束并跳转购物车
     * @param result
     */
    private void onFinishAddCart(int action, CodeContent result) {
        // A null parse result counts as failure.
        if (result == null) {
            T.showShort(GoodsDetailActivity.this, "加入购物车失败");
        }
        else {
            // Only code 304 counts as success. The server message is shown if there is one, and
            // the product is added to CartMemCache under the intent's maincateid. The badge is
            // then redrawn, and action 2 also requests the cart tab.
            if (result.code == 304) {
                if (TextUtils.isEmpty(result.msg)) {
                    AIDApplication.getInstance().showTips(R.mipmap.tips_smile, "加入购物车成功");
                }
                else {
                    AIDApplication.getInstance().showTips(R.mipmap.tips_smile, result.msg);
                }

                CartMemCache.getInstace().addProduct(maincateid, currentGoods);
                CartMemCache.getInstace().notifyCartDataChange(this);
                showCartNums();

                if (action == 2) {
                    toShopCart();
                }
            }
            else if (result.code == 311) {
                if (TextUtils.isEmpty(result.msg)) {
                    T.showShort(GoodsDetailActivity.this, "加入购物车失败");
                }
                else {
                    T.showShort(GoodsDetailActivity.this, result.msg);
                }
            }
            else {
                T.showShort(GoodsDetailActivity.this, "加入购物车失败");
            }
        }
    }


    /**
     * Shown only for a logged-in user, without a login prompt for a guest. The badge is INVISIBLE
     * at 0 or less, so the layout keeps its space. The views are null-checked because they may not
     * be bound yet.
     */
    private void showCartNums() {
        if (AIDApplication.getInstance().hasLogin()) {
            // The badge count comes from the in-memory cart for this maincateid. For a guest the
            // badge is left as it is.
            int cartNums = CartMemCache.getInstace().getCartAllProdsTotalNumber(maincateid);
            if (tvCartProdNum != null) {
                tvCartProdNum.setText(Integer.toString(cartNums));
            }

            if (cartShortCut != null) {
                if (cartNums <= 0) {
                    cartShortCut.setVisibility(View.INVISIBLE);
                }
                else {
                    cartShortCut.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示点评列表
     */
    private void toUserReviewLst() {
        if (currentGoods != null) {
            Intent intent = new Intent(this, UserReviewLstActivity.class);
            // Passes false for canCommentGoods, with the product's id and name, to the review
            // list.
            intent.putExtra("canCommentGoods", false);
            intent.putExtra("goodsId", currentGoods.goods_id);
            intent.putExtra("goodsName", currentGoods.goods_name);
            startActivity(intent);
        }
    }

    /**
     * 显示购物车
     */
    private void toShopCart() {
        // Only sends a broadcast with tabIndex 2. This activity does nothing more and stays open.
        Intent turnTabIntent = new Intent("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC");
        turnTabIntent.putExtra("tabIndex", 2);
        sendBroadcast(turnTabIntent);
    }

    /**
     * 加载商品数据
     */
    private void loadProdDetail() {
        // Nothing is sent when the id is empty or a detail request is already in flight.
        if (!TextUtils.isEmpty(extrGoodsId) && !prodDetailResponse.isLoading()) {
            prodDetailResponse.setIsLoading(true);
            DataService.getGoodsInfo(extrGoodsId, null, volley, prodDetailResponse);
        }
    }

    /**
     * 取得商品详细信息
     *
     * @param goodsInfo
     */
    private void onFinishLoadDetail(Product goodsInfo) {
        // A product counts as found only when it is non-null and has a goods_id that is not blank.
        if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.goods_id) && !TextUtils.isEmpty(goodsInfo.goods_id.trim())) {
            // Replaces the intent's product, so later handlers read the server's stock, collected
            // flag and share URL.
            currentGoods = goodsInfo;
            initBasicContent(currentGoods); // 商品基本信息

            // An empty or null gallery gets goods_img as its single entry, so the pager and the
            // share thumbnail have at least one image.
            if (goodsInfo.gallery == null || goodsInfo.gallery.size() == 0) {
                goodsInfo.gallery = new ArrayList<String>();
                goodsInfo.gallery.add(goodsInfo.goods_img);
            }
            initGoodsImageLst(goodsInfo); // 商品图片信息

            // 显示点评数量
            if ("0".equals(currentGoods.comment_count)) {
                btnComments.setText("暂无评论");
                btnComments.setClickable(false);
            }
            else {
                btnComments.setText("(" + currentGoods.comment_count + "条)");
                btnComments.setClickable(true);
            }

        }
        else {
            Toast.makeText(this, getResources().getString(R.string.goods_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏/取消收藏
     *
     * @param favorite true to favorite, false to cancel
     */
    private void favoriteOrCancelProduct(boolean favorite) {
        // Both branches share one isLoading flag, so a favorite and a cancel request never run at
        // once. Both use extrGoodsId, not the fetched goods_id.
        if (favorite) {
            if (!favoriteResponse.isLoading()) {
                favoriteResponse.setIsLoading(true);
                favoriteResponse.setBoolArgs(favorite);
                DataService.addFavorite(extrGoodsId, volley, favoriteResponse);
            }
        }
        else {
            if (!favoriteResponse.isLoading()) {
                favoriteResponse.setIsLoading(true);
                favoriteResponse.setBoolArgs(favorite);
                DataService.cancelFavorite(extrGoodsId, volley, favoriteResponse);
            }
        }
    }

    /**
     * 收藏/取消收藏返回，返回代码：取消收藏，收藏
     *
     * @param favorite true if favorite, false cancel
     */
    private void onFinishFavoriteCacnel(boolean favorite, ExeResult result) {
        // Favorite succeeds only on code "500" and cancel only on "501". Success updates
        // currentGoods.collected, so the next tap toggles the other way, and switches both icons.
        // A null result gives no feedback.
        if (favorite) {
            if (result != null) {
                if ("500".equals(result.code)) {
                    T.showShort(this, "收藏成功");
                    if (currentGoods != null) {
                        currentGoods.collected = 1;
                    }
                    btnTopRgh1.setBackgroundResource(R.mipmap.has_collected);
                    ivCollectStatus.setImageResource(R.mipmap.collect);
                }
                else {
                    T.showShort(this, "收藏失败:" + result.message);
                }
            }
        }
        else {
            if (result != null) {
                if ("501".equals(result.code)) {
                    if (currentGoods != null) {
                        currentGoods.collected = 0;
                    }
                    T.showShort(this, "取消成功");
                    btnTopRgh1.setBackgroundResource(R.mipmap.collection);
                    ivCollectStatus.setImageResource(R.mipmap.uncollect);
                }
                else {
                    T.showShort(this, "取消失败");
                }
            }
        }
    }

    /**
     * 加载购物车列表
     */
    private void loadCartList() {
        // Skipped while a cart request is already in flight.
        if (!getCartResponse.isLoading()) {
            getCartResponse.setIsLoading(true);
            DataService.getCartList(maincateid, volley, getCartResponse);
        }
    }

    /**
     * 获取购物车数据
     *
     * @param cartList
     */
    private void onFinishLoadCartList(List<CartGoods> cartList) {
        // Hands the list to the in-memory cart for maincateid, then redraws the badge from it.
        CartMemCache.getInstace().initMemCart(maincateid, cartList);
        showCartNums();
    }

    /**
     * 商品图片
     *
     * @param goodsInfo
     */
    private void initGoodsImageLst(Product goodsInfo) {
        if (goodsInfo != null) {
            // rect_default is the placeholder image option used for each gallery page.
            DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.rect_default);
            List<String> list = goodsInfo.gallery;

            List<View> views;
            ImageLoader imageLoader = ImageLoader.getInstance();

            if (list != null && list.size() > 0) {
                int len = list.size();
                views = new ArrayList<View>(len);

                for (int i = 0; i < len; ++i) {
                    // Each page gets its own square layout params. FIT_CENTER keeps each image's
                    // aspect ratio inside the square.
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = goodsImageWidth;
                    params.height = goodsImageHeight;

                    ImageView image = new ImageView(this);
                    image.setLayoutParams(params);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    imageLoader.displayImage(list.get(i), image, options);
                    views.add(image);
                }

                // Resumes ImageLoader in case its loading was paused, so the queued images load.
                imageLoader.resume();
            }
            else {
                views = new ArrayList<View>(1);

                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = goodsImageWidth;
                params.height = goodsImageHeight;

                ImageView image = new ImageView(this);
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.displayImage(goodsInfo.goods_img, image, options);
                views.add(image);

                imageLoader.resume();
            }

            // The pager takes the page views together with the square size computed in setupView.
            smpViewPager.setAdvertDatas(views, goodsImageWidth, goodsImageHeight);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs only for request code 5 with RESULT_OK. It refetches the detail and the cart when a
        // product is shown and getUserId_2 returns an id other than "0".
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (currentGoods != null) {
                if (currentGoods.goods_id != null && getUserId_2() != null && !"0".equals(getUserId_2())) {
                    loadProdDetail();
                    loadCartList();
                }
            }
        }
    }

}
