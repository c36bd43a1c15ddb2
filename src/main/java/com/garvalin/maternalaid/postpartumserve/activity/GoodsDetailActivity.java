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

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.mall.gallery.GalleryAdapter;
import com.garvalin.maternalaid.postpartumserve.api.OrderApi;
import com.garvalin.maternalaid.postpartumserve.api.OrderCartCache;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.service.RequestTask;
import com.garvalin.maternalaid.util.ImageOptionsFactory;
import com.garvalin.maternalaid.util.ScreenUtil;
import com.garvalin.maternalaid.util.ToastUtil;
import com.garvalin.maternalaid.widget.SimpleIndicatViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class GoodsDetailActivity extends BaseToolbarRoboActivity {

    /** 商品ID */
    private String productId;

    /** 分类ID */
    private String categoryId;

    private String categoryTitle;

    /** 服务项目ID */
    private String serviceId;

    private boolean fromFavorite;

    Product product;
    private boolean collectChanged;

    @InjectView(tag = "smpgoodsimgs_goodsdetail")
    private SimpleIndicatViewPager imagePager;

    @InjectView(tag = "fl_imgs_goodsdetail")
    private FrameLayout imageContainer;

    private GalleryAdapter galleryAdapter;

    @InjectView(tag = "tvgoods_name_goodsdetail")
    private TextView nameView;

    @InjectView(tag = "tvreal_price_goodsdetail")
    private TextView priceView;

    @InjectView(tag = "tvmarket_price_goodsdetail")
    private TextView marketPriceView;

    private int imageWidth;
    private int imageHeight;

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

    private RequestTask serviceRequest;
    private RequestTask cartRequest;
    private RequestTask addCartRequest;
    private RequestTask collectRequest;

    private String specId;
    private String extraId;
    private String storeId;

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail2);
        setToolbarTitle(getResources().getString(R.string.goods_detail));
        if (isLoggedIn()) {
            loadProduct();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart("Rycg-GoodsDetail");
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
    protected void onReload() {

        if (collectChanged) {
            setResult(RESULT_OK);
        }
        super.onReload();
    }

    @Override
    protected void initData() {

        super.initData();
        galleryAdapter = new GalleryAdapter(this);
        user = AIDApplication.getInstance().getUser();
        Intent intent = getIntent();
        if (intent != null) {
            serviceId = intent.getStringExtra("service_id");
            productId = intent.getStringExtra("productId");
            categoryId = intent.getStringExtra("maincateid");
            categoryTitle = intent.getStringExtra("maincatetitle");

            fromFavorite = intent.getBooleanExtra("fromFavoritePage", false);

        }
        serviceRequest = new GoodsDetailLoadTask(this);
        cartRequest = new CartGoodsLoadTask(this);
        addCartRequest = new AddCartTask(this);
        collectRequest = new CollectGoodsTask(this);
    }

    @Override
    protected void initViews(String toolbarTitle) {

        super.initViews(toolbarTitle);
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加中横线
        setupWebView(descWebView);
        if (fromFavorite) {
            addCartLayout.setVisibility(View.GONE);
        } else {
            addCartLayout.setVisibility(View.VISIBLE);
        }
        buyNowButton.setClickable(false);
        addCartButton.setClickable(false);
        imageWidth = ScreenUtil.getScreenWidth((Context) this);
        imageHeight = imageWidth;
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth;
        imageContainer.setLayoutParams(params);
        params = imagePager.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imagePager.setLayoutParams(params);

        if (product != null && product.goods_id != null
                && product.collected == 1) {
            collectButton.setBackgroundResource(R.mipmap.collect_solid);
        }
    }

    @Override
    protected void bindListeners() {

        super.bindListeners();
        this.toolbarListener = new GoodsDetailToolbarListener(this);
        collectLayout.setOnClickListener(new CollectClickListener(this));
        shareLayout.setOnClickListener(new ShareClickListener(this));
        cartShortcut.setOnClickListener(new CartShortcutClickListener(this));
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));
        addCartButton.setOnClickListener(new AddCartClickListener(this));
        decreaseButton.setOnClickListener(new DecreaseCountClickListener(this));
        increaseButton.setOnClickListener(new IncreaseCountClickListener(this));
        commentsButton.setOnClickListener(new CommentsClickListener(this));
    }

    private void openCart() {
        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("store_id", storeId);
        Log.d("tag", "store_id="+storeId);
        startActivity(intent);
    }

    private void setupWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);// 设置支持运行java脚本
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
            webView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    final void toggleCollect() {
        if (!isLoggedIn()) {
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
        if (TextUtils.isEmpty(product.share)
                || TextUtils.isEmpty(product.share.trim())) {
            ToastUtil.show(this, "分享地址为空");
            return;
        }
        List<String> uriList = product.image_list;
        if (uriList != null && uriList.size() > 0) {
            String imageUrl = uriList.get(0);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void updateProductViews(Product product) {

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
        if (product.market_price > 0f) {
            marketPriceView.setVisibility(View.VISIBLE);
            marketPriceView.setText("￥" + product.market_price);
        } else {
            marketPriceView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(product.brand))
            brandView.setText("无");
        else
            brandView.setText(product.brand);

        if (TextUtils.isEmpty(product.good_guig))
            formatView.setText("无");
        else
            formatView.setText(product.good_guig);

        countView.setText("1");
        this.product.count = "1";
        nameView.setText(product.goods_name);

        // 获取商品的收藏状态
        if (product.collected == 1) {
            collectIcon.setImageResource(R.mipmap.collect);
        } else {
            collectIcon.setImageResource(R.mipmap.uncollect);
        }
        if (TextUtils.isEmpty(this.product.description)
                || TextUtils.isEmpty(this.product.description.trim())) {
            descWebView
                    .loadData("<p>暂无描述内容</p>", "text/html; charset=utf-8",
                            "utf-8");
        } else if (this.product.description.indexOf("http:") == 0) {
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
        if (!isLoggedIn()) {
            return;
        }
        if (product == null) {
            ToastUtil.show(this, "商品无库存");
            return;
        }
        if (addCartRequest.isRunning()) {
            return;
        }
        addCartRequest.setRunning(true);
        addCartRequest.setRequestTag(tag);
        OrderApi.addToCart(user.user_id + "", specId, countView.getText() + "",
                token, addCartRequest);
    }

    private void handleAddCartResult(final int tag, CodeContent result) {
        if (result == null) {
            ToastUtil.show(this, "加入购物车失败");
            return;
        }
        if (result.code == 304) {
            if (TextUtils.isEmpty(result.content)) {
                AIDApplication.getInstance().showTips(R.mipmap.tips_smile, "加入购物车成功");
            } else {
                AIDApplication.getInstance().showTips(R.mipmap.tips_smile, result.content);
            }
            OrderCartCache.getInstance().addGoods(categoryId, product);
            OrderCartCache.getInstance().saveCart(this);
            refreshCartCount();
            if (tag == 2) {
                openCartAndRefresh();
            }
        } else if (result.code == 311) {
            if (TextUtils.isEmpty(result.content)) {
                ToastUtil.show(this, "加入购物车失败");
            } else {
                ToastUtil.show(this, result.content);
            }
        } else {
            ToastUtil.show(this, "加入购物车失败");
        }
    }

    private void refreshCartCount() {
        if (AIDApplication.getInstance().isLogin()) {
            int count = OrderCartCache.getInstance().getGoodsCount(categoryId);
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

    final void openCartAndRefresh() {

        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("store_id", storeId);

        startActivity(intent);
        resetCartState();
        refreshCart();
    }

    private void loadProduct() {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        if (!serviceRequest.isRunning()) {
            serviceRequest.setRunning(true);
            OrderApi.getGoodsDetail(serviceId, user.user_id + "", user.area_id,
                    token, serviceRequest);
        }
    }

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
        if (product.image_list == null || product.image_list.size() == 0) {
            product.image_list = new ArrayList<String>();
            product.image_list.add(product.default_image);
        }
        loadGallery(product);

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

    private void collect() {

        if (collectRequest.isRunning()) {
            return;
        }
        collectRequest.setRunning(true);
        showLoading();
        collectRequest.setFlag(true);
        OrderApi.collectGoods(productId, token, collectRequest);
    }

    private void uncollect() {

        if (collectRequest.isRunning()) {
            return;
        }
        collectRequest.setRunning(true);
        showLoading();
        collectRequest.setFlag(false);
        OrderApi.cancelCollectGoods(productId, token, collectRequest);
    }

    private void handleCollectResult(boolean collect, CodeContent result) {

        if (result == null) {
            if (collect) {
                ToastUtil.show(this, "收藏失败");
            } else {
                ToastUtil.show(this, "取消失败");
            }
        } else {
            if (collect) {
                if (result.code == 200) {
                    ToastUtil.show(this, "收藏成功");
                    if (product != null) {
                        product.collected = 1;
                    }
                    collectIcon.setImageResource(R.mipmap.collect);
                    collectChanged = true;
                } else {
                    ToastUtil.show(this, "收藏失败");
                }
            } else {
                if (result.code == 200) {
                    if (product != null) {
                        product.collected = 0;
                    }
                    ToastUtil.show(this, "取消成功");
                    collectIcon.setImageResource(R.mipmap.uncollect);
                    collectChanged = true;
                } else {
                    ToastUtil.show(this, "取消失败");
                }
            }
        }
    }

    private void loadCart() {
        if (!cartRequest.isRunning()) {
            cartRequest.setRunning(true);
        }
    }

    private void saveCartGoods(List<CartGoods> goodsList) {
        OrderCartCache.getInstance().setCartGoods(categoryId, goodsList);
        refreshCartCount();
    }

    private void loadGallery(Product result) {

        if (result == null) {
            return;
        }
        DisplayImageOptions options = ImageOptionsFactory
                .create(R.mipmap.rect_default);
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
        imagePager.setViews(ivList, imageWidth, imageHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5
                && resultCode == RESULT_OK) {
            if (product != null && product.goods_id != null && isLoggedIn()) {
                loadProduct();
                loadCart();
            }
        }
    }
}
