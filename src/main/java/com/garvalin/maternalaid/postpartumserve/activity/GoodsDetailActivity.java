/*
 * Shows one product's detail page: when the user is logged in it fetches the product named by the
 * "service_id" extra and fills price, stock, brand, spec, description and the image pager. The
 * user can then pick a quantity, add to the cart or buy now, toggle the favorite, and open the
 * reviews or the cart. preInit creates four DataResponse objects whose nested subclasses parse
 * each server reply and call back into showProduct, saveCartGoods, handleAddCartResult or
 * handleCollectResult. The loaded Product, with its spec_id and store_id, is kept in fields and
 * reused by every later request, so cart, collect and quantity actions do nothing until a product
 * has loaded. Cart badge counts come from the shared OrderCartCache, keyed by store id.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.postnatalsrv.service.DataService;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.postpartumserve.order.OrderCartCache;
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

import roboguice.inject.InjectView;

public class GoodsDetailActivity extends BaseToolbarRoboActivity {

    private String categoryTitle;

    /** 服务项目ID */
    private String serviceId;

    /**
     * True when opened from the favorites page through the "fromFavoritePage" extra; it hides the
     * add-to-cart bar and skips the badge refresh in onResume.
     */
    private boolean fromFavorite;

    /**
     * Product currently shown; null until showProduct accepts a reply with a non-blank goods_id.
     * It is package-visible so the quantity and comment listeners can read it.
     */
    Product product;
    /**
     * Set once a collect or uncollect succeeds, so onClickBtnBack returns RESULT_OK to the caller.
     */
    private boolean collectChanged;

    @InjectView(tag = "smpgoodsimgs_goodsdetail")
    private SimpleIndicatViewPager imagePager;

    @InjectView(tag = "fl_imgs_goodsdetail")
    private FrameLayout imageContainer;

    @InjectView(tag = "tvgoods_name_goodsdetail")
    private TextView nameView;

    @InjectView(tag = "tvreal_price_goodsdetail")
    private TextView priceView;

    @InjectView(tag = "tvmarket_price_goodsdetail")
    private TextView marketPriceView;

    /**
     * Side length of the square image area, set to the screen width in setupView; imageHeight
     * copies it.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Holds the selected quantity as text: addToCart sends this text, and the quantity listeners
     * parse it, so it must hold a plain integer.
     */
    @InjectView(tag = "etgoodsmount_goodsdetail")
    TextView countView;

    // 购物车图标
    @InjectView(tag = "rl_cartshortcut_goodsdetail")
    private View cartShortcut;

    @InjectView(tag = "tvgoodsnum_cartshortcut_goodsdetail")
    private TextView cartCountView;

    // 增加数量按钮
    @InjectView(tag = "ivincreasemount_goodsdetail")
    private ImageView increaseButton;

    // 减少数量按钮
    @InjectView(tag = "ivdescmount_goodsdetail")
    ImageView decreaseButton;

    // 收藏按钮
    @InjectView(tag = "llcollect_goodsdetail")
    private LinearLayout collectLayout;

    @InjectView(tag = "ivcollect_goodsdetail")
    private ImageView collectIcon;

    // 共享按钮
    @InjectView(tag = "llshare_goodsdetail")
    private LinearLayout shareLayout;

    // 加到购物车布局,根据fromFavorite有选择是否显示
    @InjectView(tag = "ll_addcart_goodsdetail")
    private LinearLayout addCartLayout;

    @InjectView(tag = "tvbrand_goodsdetail")
    private TextView brandView;

    @InjectView(tag = "tvformat_goodsdetail")
    private TextView formatView;

    @InjectView(tag = "btncomments_goodsdetail")
    private Button commentsButton;

    // 立即购买
    @InjectView(tag = "btn_tobuy_goodsdetail")
    private TextView buyNowButton;

    // 加入购物车
    @InjectView(tag = "btn_addshopcart_goodsdetail")
    private TextView addCartButton;

    @InjectView(tag = "wvgoodsdesc_goodsdetail")
    private WebView descWebView;

    /** 无库存时显示 */
    @InjectView(tag = "tvnoinventoryon_goodsdetail")
    private TextView noStockView;

    /**
     * One DataResponse per kind of request, created in preInit. Each has its own loading flag, so
     * different kinds can run side by side, while a repeat of the same kind is skipped when its
     * flag is set.
     */
    private DataResponse serviceRequest;
    private DataResponse cartRequest;
    private DataResponse addCartRequest;
    private DataResponse collectRequest;

    /**
     * specId and storeId are copied from the loaded product: specId is sent when adding to the
     * cart, and storeId keys the cart cache and is passed to CartActivity. Both stay null until a
     * product loads.
     */
    private String specId;
    private String extraId;
    private String storeId;

    /**
     * Logged-in user read from the application in preInit; its uid and area_id go into the
     * requests.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail2);
        setupViewAddListener(getResources().getString(R.string.goods_detail));
        // The product is only fetched when hasLogin() is true; otherwise the views keep their
        // layout defaults.
        if (hasLogin()) {
            loadProduct();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("Rycg-GoodsDetail");
        // The cart bar is hidden for favorites, so the badge is only refreshed otherwise;
        // refreshing here keeps it current after returning from CartActivity.
        if (!fromFavorite) {
            refreshCartCount();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd("Rycg-GoodsDetail");
    }

    @Override
    protected void onClickBtnBack() {

        if (collectChanged) {
            setResult(RESULT_OK);
        }
        super.onClickBtnBack();
    }

    @Override
    protected void preInit() {

        super.preInit();
        user = AIDApplication.getInstance().getUser_2();
        Intent intent = getIntent();
        if (intent != null) {
            serviceId = intent.getStringExtra("service_id");
            categoryTitle = intent.getStringExtra("maincatetitle");

            fromFavorite = intent.getBooleanExtra("fromFavoritePage", false);

        }
        // Each task holds this activity and forwards its parsed reply to one handler method.
        serviceRequest = new GoodsDetailLoadTask(this);
        cartRequest = new CartGoodsLoadTask(this);
        addCartRequest = new AddCartTask(this);
        collectRequest = new CollectGoodsTask(this);
    }

    @Override
    protected void setupView(String toolbarTitle) {

        super.setupView(toolbarTitle);
        // The flag is set only once here; updateProductViews changes only the text and visibility
        // of this view.
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加中横线
        setupWebView(descWebView);
        if (fromFavorite) {
            addCartLayout.setVisibility(View.GONE);
        } else {
            addCartLayout.setVisibility(View.VISIBLE);
        }
        // Both purchase buttons start inactive, and updateProductViews makes them clickable only
        // when the parsed stock is at least 1.
        buyNowButton.setClickable(false);
        addCartButton.setClickable(false);
        // The image area is made square at full screen width, so a 1080 px wide screen gives a
        // 1080x1080 container and pager; loadGallery sizes each page the same.
        imageWidth = ScreenUtils.getScreenWidth((Context) this);
        imageHeight = imageWidth;
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        imageContainer.setLayoutParams(params);
        params = imagePager.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imagePager.setLayoutParams(params);

        // Marks the toolbar button as collected only if a collected product is already set when
        // the view is built.
        if (product != null && product.goods_id != null
                && product.collected == 1) {
            btnTopRgh1.setBackgroundResource(R.mipmap.collect_solid);
        }
    }

    @Override
    protected void addListener() {

        super.addListener();
        collectLayout.setOnClickListener(new CollectClickListener(this));
        shareLayout.setOnClickListener(new ShareClickListener(this));
        cartShortcut.setOnClickListener(new CartShortcutClickListener(this));
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));
        addCartButton.setOnClickListener(new AddCartClickListener(this));
        decreaseButton.setOnClickListener(new DecreaseCountClickListener(this));
        increaseButton.setOnClickListener(new IncreaseCountClickListener(this));
        commentsButton.setOnClickListener(new CommentsClickListener(this));
    }

    /**
     * Opens the cart for this product's store; storeId is null if no product has loaded.
     */
    private void openCart() {
        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("store_id", storeId);
        Log.d("tag", "store_id="+storeId);
        startActivity(intent);
    }

    /**
     * Configures the description view for the HTML or URL content chosen in updateProductViews,
     * with JavaScript enabled and text read as UTF-8.
     */
    private void setupWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);// 设置支持运行java脚本
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
            webView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    /**
     * Chooses collect or uncollect from product.collected, where 1 means collected; without a
     * login or a product with a goods_id it does nothing.
     */
    final void toggleCollect() {
        if (!hasLogin()) {
            return;
        }
        if (product == null || product.goods_id == null) {
            return;
        }
        if (product.collected == 1) {// 取消收藏
            uncollect();
        } else {// 收藏
            collect();
        }
    }

    final void share() {

        if (product == null) {
            return;
        }
        // A null, empty or whitespace-only share address stops here with a toast.
        if (TextUtils.isEmpty(product.share)
                || TextUtils.isEmpty(product.share.trim())) {
            T.showShort(this, "分享地址为空");
            return;
        }
        List<String> uriList = product.image_list;
        if (uriList != null && uriList.size() > 0) {
            String imageUrl = uriList.get(0);
        }
    }

    /**
     * Fills the views from the product that showProduct has just stored in the field. The count
     * and description are read through this.product, so the argument and the field must be the
     * same object.
     */
    @SuppressLint("ResourceAsColor")
    private void updateProductViews(Product product) {

        // Stock arrives as a string, and a null or non-numeric value leaves stockCount at 0. The
        // item then shows as out of stock with both buttons unclickable.
        int stockCount = 0;
        try {
            stockCount = Integer.parseInt(product.stock);
        } catch (Exception e) {
        }
        if (stockCount < 1) {
            buyNowButton.setClickable(false);
            addCartButton.setClickable(false);
            noStockView.setVisibility(View.VISIBLE);
        } else {
            buyNowButton.setClickable(true);
            addCartButton.setClickable(true);
            noStockView.setVisibility(View.INVISIBLE);
        }
        priceView.setText(product.price);
        // The market price is only shown when it is above zero: 99.0 shows "￥99.0", and 0 hides
        // the view.
        if (product.market_price > 0f) {
            marketPriceView.setVisibility(View.VISIBLE);
            marketPriceView.setText("￥" + product.market_price);
        } else {
            marketPriceView.setVisibility(View.GONE);
        }

        // A missing brand or spec shows "无" instead of a blank.
        if (TextUtils.isEmpty(product.brand))
            brandView.setText("无");
        else
            brandView.setText(product.brand);

        if (TextUtils.isEmpty(product.good_guig))
            formatView.setText("无");
        else
            formatView.setText(product.good_guig);

        // Every load resets the quantity to 1 in both the view and the product, which keeps them
        // in step for the +/- listeners and the cart cache.
        countView.setText("1");
        this.product.count = "1";
        nameView.setText(product.goods_name);

        // 获取商品的收藏状态
        if (product.collected == 1) {
            collectIcon.setImageResource(R.mipmap.collect);
        } else {
            collectIcon.setImageResource(R.mipmap.uncollect);
        }
        // Blank text shows a placeholder paragraph, text starting with "http:" or "https:" is
        // loaded as a page, and anything else is rendered as inline HTML.
        if (TextUtils.isEmpty(this.product.description)
                || TextUtils.isEmpty(this.product.description.trim())) {
            descWebView
                    .loadData("<p>暂无描述内容</p>", "text/html; charset=utf-8",
                            "utf-8");
        } else if (this.product.description.indexOf("http:") == 0 || this.product.description.indexOf("https:") == 0) {
            descWebView.loadUrl(this.product.description);
        } else {
            descWebView.loadData(this.product.description,
                    "text/html; charset=utf-8", "utf-8");
        }
    }

    /**
     * 加入到购物车
     */
    private void addToCart(int tag) {
        // A missing product is reported as out of stock, and a tap while an add-to-cart request is
        // pending is ignored.
        if (!hasLogin()) {
            return;
        }
        if (product == null) {
            T.showShort(this, "商品无库存");
            return;
        }
        if (addCartRequest.isLoading()) {
            return;
        }
        // The tag is stored on the request object because handleAddCartResult gets it back from
        // AddCartTask only when the reply arrives.
        addCartRequest.setIsLoading(true);
        addCartRequest.setIntArg0(tag);
        OrderApi.addToCart(user.uid, specId, countView.getText() + "",
                volley, addCartRequest);
    }

    /**
     * Code 304 counts as success, and 311 as a failure that may carry a server message. Any other
     * code, or a null result from a network error or an unparsable reply, shows a generic failure
     * toast.
     */
    private void handleAddCartResult(final int tag, CodeContent result) {
        if (result == null) {
            T.showShort(this, "加入购物车失败");
            return;
        }
        if (result.code == 304) {
            if (TextUtils.isEmpty(result.content)) {
                AIDApplication.getInstance().showTips(R.mipmap.tips_smile, "加入购物车成功");
            } else {
                AIDApplication.getInstance().showTips(R.mipmap.tips_smile, result.content);
            }
            // On success the product is added to the local cart cache, with the count set by the
            // +/- listeners, and saved, so the badge updates without another server call. A tag of
            // 2, from buy now, then opens the cart.
            OrderCartCache.getInstance().addGoods(storeId, product);
            OrderCartCache.getInstance().saveCart(this);
            refreshCartCount();
            if (tag == 2) {
                openCartAndRefresh();
            }
        } else if (result.code == 311) {
            if (TextUtils.isEmpty(result.content)) {
                T.showShort(this, "加入购物车失败");
            } else {
                T.showShort(this, result.content);
            }
        } else {
            T.showShort(this, "加入购物车失败");
        }
    }

    /**
     * The badge count is read from the local cache for storeId, and a count of 0 or less hides the
     * cart shortcut.
     */
    private void refreshCartCount() {
        if (AIDApplication.getInstance().hasLogin()) {
            int count = OrderCartCache.getInstance().getCount(storeId);
            if (cartCountView != null) {
                cartCountView.setText(Integer.toString(count));
            }
            if (cartShortcut != null) {
                if (count <= 0) {
                    cartShortcut.setVisibility(View.INVISIBLE);
                } else {
                    cartShortcut.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the review list for this product with canCommentGoods set to false.
     */
    final void openReviews() {
        if (product == null) {
            return;
        }
        Intent intent = new Intent(this, UserReviewLstActivity.class);
        intent.putExtra("canCommentGoods", false);
        intent.putExtra("goodsId", product.goods_id);
        intent.putExtra("goodsName", product.goods_name);
        startActivity(intent);
    }

    /**
     * The badge is refreshed right after CartActivity starts, and onResume refreshes it again on
     * return.
     */
    final void openCartAndRefresh() {

        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("store_id", storeId);

        startActivity(intent);
        refreshCartCount();
    }

    /**
     * Does nothing without a service id or while a detail request is pending; the reply reaches
     * showProduct through GoodsDetailLoadTask.
     */
    private void loadProduct() {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        if (!serviceRequest.isLoading()) {
            serviceRequest.setIsLoading(true);
            OrderApi.getGoodsDetail(serviceId, user.uid, user.area_id,
                    volley, serviceRequest);
        }
    }

    /**
     * A null reply or a blank goods_id gets a not-found toast and leaves the previous product in
     * place. Otherwise the reply is stored, its spec and store ids are copied, and the views are
     * filled.
     */
    private void showProduct(Product result) {

        if (result == null || TextUtils.isEmpty(result.goods_id)
                || TextUtils.isEmpty(result.goods_id.trim())) {
            Toast.makeText(this,
                    getResources().getString(R.string.goods_not_found),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        product = result;
        specId = product.spec_id;
        storeId = product.store_id;
        updateProductViews(product);
        // An empty image_list is replaced by a one-item list holding default_image, so code that
        // reads the first image finds an entry.
        if (product.image_list == null || product.image_list.size() == 0) {
            product.image_list = new ArrayList<String>();
            product.image_list.add(product.default_image);
        }
        // The pager is built from product.gallery, not image_list, and loadGallery falls back to
        // default_image on its own.
        loadGallery(product);

        // A count of "0" shows the no-comment text and turns clicks off, and null shows the same
        // text but leaves clickability unchanged. Any other value, such as "12", shows "(12条)" and
        // turns clicks on.
        if ("0".equals(product.comment_count)) {
            commentsButton.setText("暂无评论");
            commentsButton.setClickable(false);
        } else {
            if (product.comment_count == null) {
                commentsButton.setText("暂无评论");
            } else {
                commentsButton.setText("(" + product.comment_count + "条)");
                commentsButton.setClickable(true);
            }
        }

    }

    /**
     * collect and uncollect share collectRequest, and boolArgs records which one was sent so
     * handleCollectResult can check the matching success code. The loading overlay stays up until
     * CollectGoodsTask's onDismissProgressDlg runs.
     */
    private void collect() {

        if (collectRequest.isLoading()) {
            return;
        }
        collectRequest.setIsLoading(true);
        showOnLoading();
        collectRequest.setBoolArgs(true);
        DataService.addFavorite(product.goods_id, volley, collectRequest);
    }

    /**
     * The cancel call goes through the service-package DataService with the type "goods", while
     * collect uses the postnatalsrv DataService.
     */
    private void uncollect() {

        if (collectRequest.isLoading()) {
            return;
        }
        collectRequest.setIsLoading(true);
        showOnLoading();
        collectRequest.setBoolArgs(false);
        com.garvalin.maternalaid.service.DataService.cancelFavorite("goods", product.goods_id, volley, collectRequest);
    }

    /**
     * Success means code 200 for collect and 209 for uncollect; only then are product.collected,
     * the icon and collectChanged updated. A null result shows the matching failure toast.
     */
    private void handleCollectResult(boolean collect, CodeContent result) {

        if (result == null) {
            if (collect) {
                T.showShort(this, "收藏失败");
            } else {
                T.showShort(this, "取消失败");
            }
        } else {
            if (collect) {
                if (result.code == 200) {
                    T.showShort(this, "收藏成功");
                    if (product != null) {
                        product.collected = 1;
                    }
                    collectIcon.setImageResource(R.mipmap.collect);
                    collectChanged = true;
                } else {
                    T.showShort(this, "收藏失败");
                }
            } else {
                // 取消收藏(User.cancelFavorite)成功返回209
                if (result.code == 209) {
                    if (product != null) {
                        product.collected = 0;
                    }
                    T.showShort(this, "取消成功");
                    collectIcon.setImageResource(R.mipmap.uncollect);
                    collectChanged = true;
                } else {
                    T.showShort(this, "取消失败");
                }
            }
        }
    }

    /**
     * Fetches the store's cart from the server, and CartGoodsLoadTask passes the parsed list to
     * saveCartGoods.
     */
    private void loadCart() {
        if (!cartRequest.isLoading()) {
            cartRequest.setIsLoading(true);
            OrderApi.loadCart(user.uid, storeId, volley, cartRequest);
        }
    }

    /**
     * Replaces the cached cart for storeId with the server's list, then updates the badge; a null
     * list from a failed parse is passed to the cache as is.
     */
    private void saveCartGoods(List<CartGoods> goodsList) {
        OrderCartCache.getInstance().put(storeId, goodsList);
        refreshCartCount();
    }

    /**
     * Builds one square fit-center ImageView per gallery URL, or a single default_image view when
     * the gallery is null or empty. The views go to the pager with the size set in setupView.
     */
    private void loadGallery(Product result) {

        if (result == null) {
            return;
        }
        DisplayImageOptions options = InitImageviewConfig
                .getImageOptions(R.mipmap.rect_default);
        List<String> imgList = result.gallery;
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<View> ivList = null;
        if (imgList != null && imgList.size() > 0) {
            int count = imgList.size();
            ivList = new ArrayList<View>(count);
            for (int ii = 0; ii < count; ii++) {
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.displayImage(imgList.get(ii), iv, options);
                ivList.add(iv);
            }

        } else {
            ivList = new ArrayList<View>(1);

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageLoader.displayImage(result.default_image, iv, options);

            ivList.add(iv);
        }
        imagePager.setAdvertDatas(ivList, imageWidth, imageHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 with RESULT_OK reloads both the product and the cart, but only once a
        // product with a goods_id has loaded and the user is logged in.
        if (requestCode == 5
                && resultCode == RESULT_OK) {
            if (product != null && product.goods_id != null && hasLogin()) {
                loadProduct();
                loadCart();
            }
        }
    }

    /**
     * Parses the reply as one Product; an empty body or a Gson failure gives null, which
     * showProduct reports as not found. Network errors go only to the superclass, so the page is
     * left as is.
     */
    static class GoodsDetailLoadTask extends DataResponse {
        private GoodsDetailActivity activity;

        GoodsDetailLoadTask(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            Product result = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    result = new Gson().fromJson(response, Product.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.showProduct(result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Parses the reply as a list of CartGoods, and an empty or unparsable reply gives null.
     */
    static class CartGoodsLoadTask extends DataResponse {
        private GoodsDetailActivity activity;

        CartGoodsLoadTask(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            List<CartGoods> goodsList = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    goodsList = new Gson().fromJson(response, new TypeToken<List<CartGoods>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            activity.saveCartGoods(goodsList);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * 加入购物车: intArg0 为 0 只加入, 2 加入后打开购物车
     */
    static class AddCartTask extends DataResponse {
        private GoodsDetailActivity activity;

        AddCartTask(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            activity.handleAddCartResult(getIntArg0(), JsonParse.parseCodeContent(response));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A network error is passed on as a null result, which the handler reports as a
            // failure.
            activity.handleAddCartResult(getIntArg0(), null);
        }
    }

    /**
     * 收藏或取消收藏: boolArgs 为 true 时是收藏
     */
    static class CollectGoodsTask extends DataResponse {
        private GoodsDetailActivity activity;

        CollectGoodsTask(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            activity.handleCollectResult(getBoolArgs(), JsonParse.parseCodeContent(response));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            activity.handleCollectResult(getBoolArgs(), null);
        }

        /**
         * Closes the overlay that collect or uncollect opened.
         */
        @Override
        public void onDismissProgressDlg() {
            activity.dismissOnLoading();
        }
    }

    /**
     * Each click listener below is a static class that holds the activity and forwards every tap
     * to one of its methods.
     */
    static class CollectClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        CollectClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.toggleCollect();
        }
    }

    static class ShareClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        ShareClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.share();
        }
    }

    static class CartShortcutClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        CartShortcutClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openCart();
        }
    }

    static class BuyNowClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        BuyNowClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // 加入购物车后打开购物车
            activity.addToCart(2);
        }
    }

    static class AddCartClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        AddCartClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.addToCart(0);
        }
    }

    /**
     * 数量减1, 最少为1
     */
    static class DecreaseCountClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        DecreaseCountClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.product == null) {
                return;
            }
            try {
                // When the text is "3" it becomes 2 and the minus icon stays active, and "2"
                // becomes 1 with a gray minus icon. For "1" the result is 0, so the text is kept
                // and only the icon is set gray. Non-numeric text throws, and the catch below
                // ignores the tap.
                int count = Integer.parseInt(activity.countView.getText().toString()) - 1;
                if (count > 0) {
                    activity.countView.setText(Integer.toString(count));
                    activity.product.count = Integer.toString(count);
                    activity.increaseButton.setImageResource(R.mipmap.plus);
                }
                activity.decreaseButton.setImageResource(count > 1 ? R.mipmap.minus : R.mipmap.minus_gray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数量加1, 最多为库存
     */
    static class IncreaseCountClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        IncreaseCountClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.product == null) {
                return;
            }
            try {
                // With stock "3" and text "3" the count would be 4, which is over the stock, so
                // the plus icon turns gray and a toast names the limit. A non-numeric stock or
                // text throws, and the tap is ignored.
                int stock = Integer.parseInt(activity.product.stock);
                int count = Integer.parseInt(activity.countView.getText().toString()) + 1;
                if (count <= stock) {
                    activity.countView.setText(Integer.toString(count));
                    activity.product.count = Integer.toString(count);
                    activity.decreaseButton.setImageResource(R.mipmap.minus);
                } else {
                    activity.increaseButton.setImageResource(R.mipmap.plus_gray);
                    T.showShort(activity, "此商品最多可以购买" + stock + "件");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看评论, 评论数为0时不打开
     */
    static class CommentsClickListener implements View.OnClickListener {
        private GoodsDetailActivity activity;

        CommentsClickListener(GoodsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Product product = activity.product;
            // The check is repeated at click time because a null or empty count can leave the
            // button clickable; only a non-empty value other than "0" opens the reviews.
            if (product != null && !TextUtils.isEmpty(product.comment_count) && !"0".equals(product.comment_count)) {
                activity.openReviews();
            }
        }
    }
}
