/*
 * Shows a shop's product listing in two interchangeable views, a pull-to-refresh list and a
 * pull-to-refresh grid, filled either from a search result passed in the launching intent or page
 * by page (20 items a page) from DataService for the chosen category and sort order. Every product
 * page goes to both adapters, and currShowStyle (0 list, 1 grid) decides which view is visible,
 * which spinner stops and which adapter a cart tap is looked up in. The category and sort popups
 * change currChoseCateId and currOrder and reload through refreshData. A successful add-to-cart is
 * stored in CartMemCache and announced by broadcast; in list style a copy of the row's picture
 * then flies to the cart shortcut on a transparent overlay. setupView relies on the intent fields
 * read in preInit, and addListener relies on the views that setupView finds.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.IdName;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.adapter.ProductAdapter;
import com.garvalin.maternalaid.mall.adapter.ProductGdvAdapter;
import com.garvalin.maternalaid.mall.adapter.RootCategoryAdapter;
import com.garvalin.maternalaid.mall.adapter.SecondCategoryAdapter;
import com.garvalin.maternalaid.mall.adapter.ShipmentAdapter;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.mall.service.CartAddDelegate;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.mall.service.SubCateClickDelegate;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SubCateClickDelegate for the second-level category list, through onClickCategory,
 * and as the CartAddDelegate for both product adapters, through addCart.
 */
public class ProductListActivity extends BaseToolbarRoboActivity implements SubCateClickDelegate, CartAddDelegate {

    private TextView tvCurrChoseCate;
    private TextView tvSorts;

    private LinearLayout llFilterToolbar;

    private ImageView ivCateIndicator;
    private ImageView ivSortIndicator;

    private PopupWindow dlgFilterCates;

    private ListView lv1thLevCateFilter;
    private ListView lv2thLevCateFilter;

    private PopupWindow dlgFilterSorts;

    private PullToRefreshGridView plrgdvProducts;
    private PullToRefreshListView plrlvProducts;

    private ProductAdapter lvProdAdapter;
    private ProductGdvAdapter gdvProdAdapter;

    /**
     * Duration in milliseconds given to the rotate, scale and translate parts of the cart
     * animation, so all three end together after one second.
     */
    private int AnimationDuration = 1000;
    /**
     * Full-screen transparent layer added to the window's decor view; flying cart images are
     * placed here so they draw above the content and can cross from a row to the cart shortcut.
     */
    private FrameLayout animation_viewGroup;
    private AnimCallBack animCallBack;
    /**
     * Count of cart animations now running; the overlay is cleared only when it drops back to
     * zero, so a second tap during a flight does not remove the first image.
     */
    private int number = 0;
    /**
     * Set once the last running animation has ended and the overlay is due to be cleared; doAnim
     * reads it to clear the overlay itself before starting a new flight.
     */
    private boolean isClean = false;
    /**
     * Message 0 removes every view from the overlay on a later pass of the main looper, after the
     * animation callback that posted it has returned.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any exception from removing the views is swallowed; isClean is reset in
                    // either case.
                    try {
                        animation_viewGroup.removeAllViews();
                    } catch (Exception e) {

                    }
                    isClean = false;
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Each DataResponse is the callback for one kind of request and also carries a busy flag and
     * an int argument from request to reply: the adapter position for cart adds, the view style (0
     * or 1) for product pages.
     */
    private DataResponse addCartResponse;
    private DataResponse catesResponse;
    private DataResponse prodsResponse;

    /**
     * Category id sent with every product request; it starts as the intent's categoryId and is
     * replaced by picks in the category popup.
     */
    private String currChoseCateId;
    private ShipmentAdapter sortsAdapter;
    private List<Product> productDatas;
    private String keyWords;
    /**
     * Index of the root category last tapped in the popup's left list; 0 until one is tapped.
     */
    private int currCheckRootCatePosition;
    /**
     * Row shown in place of the second-level list when the chosen root category has no children;
     * its tag holds that root category, read back on click.
     */
    private TextView tvCurrCheckCateAllGoods;
    /**
     * Ends the pull-to-refresh spinner: message what 0 stops the list, any other value stops the
     * grid.
     */
    private Handler notifyCompleteHandler;
    private RootCategoryAdapter rootCateAdapter;
    private SecondCategoryAdapter secondCateAdapter;
    // 0: list style, 1: grid style
    private int currShowStyle;
    /**
     * Sort id sent to the server; -1 matches the first sort entry, and the popup can also set 1 or
     * 0.
     */
    private int currOrder = -1;

    /**
     * Fallback picture for the cart animation when a row's image has no bitmap to copy.
     */
    private Drawable drawableDefault;
    private String maincateid;
    private String extrCateId;
    private String extrCateName;
    private ArrayList<ProductCategory> extrProdCategoryList;
    /**
     * Extension flag passed unchanged to every product request; defaults to "0" when the intent
     * has none.
     */
    private String isExtend;

    /**
     * Width of one grid cell: half the screen after removing 4dp. On a 1080 px screen where 4dp is
     * 12 px, each cell is (1080 - 12) / 2 = 534 px.
     */
    private int gdvitemWidth;
    private int screenWidth;

    private View cartShortCut;
    private int[] cartCoordinate;

    private TextView tvCartProdNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupViewAddListener runs, because setupView finds all its
        // views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setupViewAddListener("");
    }

    /**
     * A keyword that is not blank switches setupView and the title click into search-result mode.
     */
    public void setSearchKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void preInit() {
        super.preInit();
        drawableDefault = getResources().getDrawable(R.mipmap.goods);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Computed once here and handed to the grid adapter when it is created in
        // onFinishLoadProducts.
        gdvitemWidth = (screenWidth - DensityUtil.dip2px(this, 4)) / 2;
        Intent bundle = getIntent();
        // All listing parameters come from the launching intent; an extra that is missing leaves
        // its field null.
        if (bundle != null) {
            // Both fields start from the same id; extrCateId keeps the launch category and decides
            // in setupView whether products or the category tree are fetched first.
            currChoseCateId = extrCateId = bundle.getStringExtra("categoryId");
            maincateid = bundle.getStringExtra("maincateid");
            extrCateName = bundle.getStringExtra("title");
            extrProdCategoryList = bundle.getParcelableArrayListExtra("categoryList");
            isExtend = bundle.getStringExtra("isExtend");
            // A missing or empty flag becomes "0", so a product request never carries null here.
            if (isExtend == null || "".equals(isExtend)) {
                isExtend = "0";
            }
            // SearchProductActivity opens this list with its keyword and results.
            setSearchKeyWords(bundle.getStringExtra("keywords"));
            // A non-empty product list given here is shown directly by setupView in search mode,
            // with no request made.
            setSearchResult(bundle.<Product>getParcelableArrayListExtra("products"));
        }
        // Created before any view is set up, so the overlay already exists when the first cart
        // animation runs.
        animation_viewGroup = createAnimLayout();
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (plrlvProducts != null) {
                        plrlvProducts.onRefreshComplete();
                    }
                } else {
                    if (plrgdvProducts != null) {
                        plrgdvProducts.onRefreshComplete();
                    }
                }
            }
        };
        // The reply is parsed into a CodeContent; an empty body or bad JSON leaves it null, which
        // onFinishAddCart ignores. getIntArg0 returns the adapter position stored by addCart.
        addCartResponse = new DataResponse() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                CodeContent codeContent = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        codeContent = gson.fromJson(response, CodeContent.class);
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
                onFinishAddCart(codeContent, getIntArg0());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure gets only the base handling; no message is shown from here.
                super.onErrorResponse(error);
            }

        };
        /**
         * 商品分类
         */
        catesResponse = new DataResponse() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                ArrayList<ProductCategory> categorys = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        categorys = gson.fromJson(response, new TypeToken<List<ProductCategory>>() {
                        }.getType());
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
                onFinisLoadCategory(categorys);
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }

        };
        /**
         * 商品列表
         */
        prodsResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                List<Product> productsLst = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        productsLst = gson.fromJson(response, new TypeToken<List<Product>>() {
                        }.getType());
                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
                onFinishLoadProducts(productsLst);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error only the spinner of the style that made the request stops;
                // getIntArg0 holds the value given to loadProducts.
                sendPullRefreshComplete(getIntArg0());
            }

            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }

        };
        // The pre-start step makes the cart shortcut visible, since a zero count leaves it
        // INVISIBLE, so the flying image has a visible target.
        animCallBack = new AnimCallBack() {

            @Override
            public void onpreStartAnim() {
                showCartShortCut();
            }

            @Override
            public void startAnim(Drawable drawable, int[] start_location) {
                doAnim(drawable, start_location);
            }
        };
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupView(String title) {
        super.setupView(title);
        // The right toolbar button toggles list and grid; it starts with the grid icon because
        // list style (currShowStyle 0) is the default.
        showBtnRight1();
        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.style_gridview));
        tvCurrChoseCate = (TextView) findViewById(R.id.tvcurrcatename_productlist);
        tvSorts = (TextView) findViewById(R.id.tvsorts_productlist);
        ivCateIndicator = (ImageView) findViewById(R.id.ivcatefilter_productlist);
        ivSortIndicator = (ImageView) findViewById(R.id.ivsort_productlist);
        llFilterToolbar = (LinearLayout) findViewById(R.id.ll_filtergoods_productlist);
        plrgdvProducts = (PullToRefreshGridView) findViewById(R.id.plrgdv_productlist);
        plrlvProducts = (PullToRefreshListView) findViewById(R.id.productlist);
        cartShortCut = findViewById(R.id.ll_carticon_shortcut);
        cartCoordinate = new int[2];
        cartShortCut.getLocationInWindow(cartCoordinate);
        tvCartProdNum = (TextView) findViewById(R.id.tv_goodsnum_carticon);
        // Shows the launch category's name in the filter bar when the intent gave one.
        if (!TextUtils.isEmpty(extrCateName)) {// 分类
            tvCurrChoseCate.setText(extrCateName);
        }
        // Outside search mode the title is styled as a search box, as wide as the screen less
        // 114dp and 38dp tall. The sort popup is built only here, because the filter toolbar
        // holding the sort control is hidden in search mode.
        if (TextUtils.isEmpty(keyWords) || TextUtils.isEmpty(keyWords.trim())) {// 非搜索结果
            tvTitle.setText("输入商品名关键字");
            Resources res = getResources();
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int width = screenWidth - DensityUtil.dip2px(this, 114);
            int height = DensityUtil.dip2px(this, 38);
            Drawable txtBgDrawable = res.getDrawable(R.drawable.shape_rect_lightgray_border);
            ViewGroup.LayoutParams params = tvTitle.getLayoutParams();
            params.width = width;
            params.height = height;
            tvTitle.setLayoutParams(params);
            tvTitle.setBackgroundDrawable(txtBgDrawable);
            tvTitle.setPadding(8, 8, 8, 8);
            tvTitle.setTextSize(14);
            tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            Drawable drawableSearch = res.getDrawable(R.mipmap.search_top);
            // setCompoundDrawables draws a drawable with the bounds it already has, so the search
            // icon is given its own size first; without this it would not show.
            drawableSearch.setBounds(0, 0, drawableSearch.getMinimumWidth(), drawableSearch.getMinimumHeight());
            tvTitle.setCompoundDrawables(null, null, drawableSearch, null);
            tvTitle.setTextColor(res.getColor(R.color.input_txt_color));
            setPullUpToRefreshLabel(0, true);
            createPopWindowSorts();
        } else {// 搜索结果
            tvTitle.setText("搜索结果");
        }
        // The category popup is built only when the intent supplied categories; otherwise the
        // category name does not respond to taps until onFinisLoadCategory gets a non-empty tree.
        if (extrProdCategoryList != null && extrProdCategoryList.size() > 0) {// 分类
            createPopWindowCates();
            tvCurrChoseCate.setClickable(true);
        } else {
            tvCurrChoseCate.setClickable(false);
        }

        // In search mode both adapters are built over the same result list, marked as having no
        // more pages with the no-more labels set, since the whole result comes in one batch. The
        // list style is then shown. An empty result shows a toast and binds nothing.
        if (!TextUtils.isEmpty(keyWords) && !TextUtils.isEmpty(keyWords.trim())) {// 搜索结果
            llFilterToolbar.setVisibility(View.GONE);
            if (productDatas != null && productDatas.size() != 0) {
                lvProdAdapter = new ProductAdapter(productDatas, this);
                lvProdAdapter.setCartAddDelegate(ProductListActivity.this);
                lvProdAdapter.setHasData(false);
                setPullUpToRefreshLabel(0, false);
                plrlvProducts.getRefreshableView().setAdapter(lvProdAdapter);
                lvProdAdapter.resume();
                gdvProdAdapter = new ProductGdvAdapter(productDatas, this);
                gdvProdAdapter.setCartAddDelegate(ProductListActivity.this);
                gdvProdAdapter.setHasData(false);
                setPullUpToRefreshLabel(1, false);
                plrgdvProducts.getRefreshableView().setAdapter(gdvProdAdapter);
                gdvProdAdapter.resume();
                showHorizontalStyle();
            } else {
                Toast.makeText(this, "抱歉，暂无符合条件的商品！", Toast.LENGTH_LONG).show();
            }
        } else {// 非搜索结果
            // In category mode nothing loads without a launch category. With one, the list's first
            // page is requested right away when the intent gave categories; otherwise the category
            // tree is fetched first and its callback requests products.
            llFilterToolbar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(extrCateId)) {
                if (extrProdCategoryList != null && extrProdCategoryList.size() != 0) {
                    loadProducts(0);
                } else {// 当extrProdCategoryList为空时根据extrCateId加载商品分类信息
                    loadCategoryList(extrCateId);
                }
            }
        }
    }

    private void createPopWindowCates() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupLayout = inflater.inflate(R.layout.include_filtergoods_category, null);
        lv1thLevCateFilter = (ListView) popupLayout.findViewById(R.id.lstview_1thcates_filtergoods);
        lv2thLevCateFilter = (ListView) popupLayout.findViewById(R.id.lstview_2thcates_filtergoods);
        tvCurrCheckCateAllGoods = (TextView) popupLayout.findViewById(R.id.tvallgoods_nochildren_filtergoods);
        ImageView ivOtherArea = (ImageView) popupLayout.findViewById(R.id.ivotherarea_filtergoods);
        // Full-screen focusable popup; setOutsideTouchable takes effect only when a background
        // drawable is set, which is why an empty BitmapDrawable is given.
        dlgFilterCates = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dlgFilterCates.setFocusable(true);
        dlgFilterCates.setOutsideTouchable(true);
        dlgFilterCates.setBackgroundDrawable(new BitmapDrawable());
        // Dismissing the popup hides the arrow that showCateIndicator revealed.
        dlgFilterCates.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivCateIndicator.setVisibility(View.INVISIBLE);
            }
        });
        // Applies the root category stored in the row's tag. A nameless category shows the text
        // "NULL", and products reload only when the id differs, so picking the current category
        // again makes no request.
        tvCurrCheckCateAllGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCategory cate = (ProductCategory) v.getTag();
                if (TextUtils.isEmpty(cate.cat_name)) {
                    tvCurrChoseCate.setText("NULL");
                } else {
                    tvCurrChoseCate.setText(cate.cat_name);
                }
                dlgFilterCates.dismiss();
                if (!cate.cat_id.equals(currChoseCateId)) {
                    currChoseCateId = cate.cat_id;
                    refreshData(currShowStyle);
                }
            }
        });
        ivOtherArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgFilterCates.dismiss();
            }
        });
        // Tapping a root refills the right-hand list with that root's children. When it has none,
        // the all-goods row takes their place, tagged with that root so a click can apply it.
        lv1thLevCateFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rootCateAdapter != null) {
                    currCheckRootCatePosition = position;
                    rootCateAdapter.setCurrCheckPosition(position);
                    ProductCategory rootCate = (ProductCategory) rootCateAdapter.getItem(position);
                    if (secondCateAdapter == null) {
                        secondCateAdapter = new SecondCategoryAdapter(rootCate.children, ProductListActivity.this);
                        lv2thLevCateFilter.setAdapter(secondCateAdapter);
                    } else {
                        secondCateAdapter.setData(rootCate.children);
                    }
                    if (secondCateAdapter.getCount() == 0) {
                        tvCurrCheckCateAllGoods.setTag(rootCate);
                        showTvAllGoods();
                    } else {
                        dismissTvAllGoods();
                    }
                }
            }
        });
        // 装入数据
        if (rootCateAdapter == null) {
            rootCateAdapter = new RootCategoryAdapter(extrProdCategoryList, this);
            rootCateAdapter.setAbsListView(lv1thLevCateFilter);
            lv1thLevCateFilter.setAdapter(rootCateAdapter);
        } else {
            rootCateAdapter.appendData(extrProdCategoryList);
        }
        // The right-hand list starts with the first root's children. Whether the all-goods row
        // shows depends on that count, while its tag is the root at currCheckRootCatePosition (0
        // until a root is tapped).
        if (rootCateAdapter.getCount() > 0) {
            if (secondCateAdapter == null) {
                secondCateAdapter = new SecondCategoryAdapter(rootCateAdapter.getItem(0).children, this);
                secondCateAdapter.setCategoryClickDelegate(ProductListActivity.this);
                lv2thLevCateFilter.setAdapter(secondCateAdapter);
            } else {
                secondCateAdapter.resetData();
                secondCateAdapter.appendData(rootCateAdapter.getItem(0).children);
            }
            ProductCategory rootCate = rootCateAdapter.getItem(currCheckRootCatePosition);
            if (secondCateAdapter.getCount() == 0) {
                tvCurrCheckCateAllGoods.setTag(rootCate);
                showTvAllGoods();
            } else {
                dismissTvAllGoods();
            }
        }
    }

    private void createPopWindowSorts() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupLayout = inflater.inflate(R.layout.include_sortgoods, null);
        ListView lvSorts = (ListView) popupLayout.findViewById(R.id.lvsorts_filtergoods);
        ImageView ivOtherArea = (ImageView) popupLayout.findViewById(R.id.ivotherarea_filtergoods);
        // Built like the category popup: full screen, focusable, and with a background so outside
        // taps and the other-area image dismiss it.
        dlgFilterSorts = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dlgFilterSorts.setFocusable(true);
        dlgFilterSorts.setOutsideTouchable(true);
        dlgFilterSorts.setBackgroundDrawable(new BitmapDrawable());
        dlgFilterSorts.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivSortIndicator.setVisibility(View.INVISIBLE);
            }
        });
        // The popup always closes, but a reload happens only for a different entry. Tapping the
        // second entry, for example, sets currOrder to 1, relabels the sort control and requests
        // products again in the current style.
        lvSorts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlgFilterSorts.dismiss();
                if (sortsAdapter != null && currSortsPosition != position) {
                    currSortsPosition = position;
                    sortsAdapter.setCheckPosition(position);
                    IdName idName = sortsAdapter.getItem(position);
                    currOrder = Integer.parseInt(idName.id);
                    tvSorts.setText(idName.name);
                    refreshData(currShowStyle);
                }
            }
        });
        ivOtherArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlgFilterSorts.dismiss();
            }
        });
        // The three entries carry ids -1, 1 and 0; the chosen id becomes currOrder through
        // Integer.parseInt.
        ArrayList<IdName> idnames = new ArrayList<IdName>(3);
        idnames.add(new IdName(-1, "智能排序"));
        idnames.add(new IdName(1, "价格从高到低"));
        idnames.add(new IdName(0, "价格从低到高"));

        sortsAdapter = new ShipmentAdapter(idnames, this);
        // Colours for the checked entry and the others in the sort list.
        sortsAdapter.checkedColor = Color.parseColor("#FFFE7146");
        sortsAdapter.unCheckedColor = Color.parseColor("#FF333333");
        sortsAdapter.setAbsListView(lvSorts);
        lvSorts.setAdapter(sortsAdapter);
    }

    /**
     * Index of the checked sort entry; the default 0 matches the default currOrder of -1.
     */
    private int currSortsPosition;

    @Override
    protected void onClickBtnRight1() {
        // Toggles between the list (0) and grid (1) styles.
        if (currShowStyle == 0) {
            showVerticalStyle();
        } else {
            showHorizontalStyle();
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        // Broadcasts a tab-change action with tabIndex 2 and then leaves this screen.
        cartShortCut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent turnTabIntent = new Intent("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC");
                turnTabIntent.putExtra("tabIndex", 2);
                sendBroadcast(turnTabIntent);
                popupCurrActivity();
            }
        });
        // Image loading in the list adapter pauses while the user drags and resumes when scrolling
        // stops. Fling is not handled in the switch, but onScroll pauses for every state other
        // than idle, so flings are paused as well.
        plrlvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        if (lvProdAdapter != null) {
                            lvProdAdapter.resume();
                        }
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        if (lvProdAdapter != null) {
                            lvProdAdapter.pause();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (lvProdAdapter != null && currentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    lvProdAdapter.pause();
                }
            }
        });
        // When the list has header views, tap positions count them, so one is subtracted. With one
        // header, tapping position 3 opens item 2. Taps outside the data range give null, which
        // toGoodsDetail ignores.
        plrlvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lvProdAdapter != null) {
                    int count = lvProdAdapter.getCount();
                    if (count > 0) {
                        Product product = null;
                        if (plrlvProducts.getRefreshableView().getHeaderViewsCount() > 0) {// 带header的
                            if (position - 1 >= 0 && position - 1 < count) {
                                product = lvProdAdapter.getItem(position - 1);
                            }
                        } else {
                            if (position >= 0 && position < count) {
                                product = lvProdAdapter.getItem(position);
                            }
                        }
                        toGoodsDetail(product);
                    }
                }
            }
        });
        // Pull-down does nothing. Pull-up requests the first page if no adapter exists yet, or the
        // next page while hasNext() is true; otherwise it switches to the no-more labels and stops
        // the spinner. Without a network it only stops the spinner.
        plrlvProducts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (checkNetworkConnected()) {
                    if (lvProdAdapter == null) {
                        loadProducts(0);
                    } else {
                        if (lvProdAdapter.hasNext()) {
                            loadProducts(0);
                        } else {
                            setPullUpToRefreshLabel(0, false);
                            sendPullRefreshComplete(0);
                        }
                    }
                } else {
                    sendPullRefreshComplete(0);
                }
            }
        });
        // Same pause-while-scrolling rule as the list, applied to the grid adapter.
        plrgdvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        if (gdvProdAdapter != null) {
                            gdvProdAdapter.resume();
                        }
                        break;
                    }
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        if (gdvProdAdapter != null) {
                            gdvProdAdapter.pause();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (gdvProdAdapter != null && currentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    gdvProdAdapter.pause();
                }
            }
        });
        // The grid has no header rows, so the tap position is used as the item index directly.
        plrgdvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gdvProdAdapter != null) {
                    int count = gdvProdAdapter.getCount();
                    if (count > 0) {
                        Product product = null;
                        if (position >= 0 && position < count) {
                            product = gdvProdAdapter.getItem(position);
                        }
                        toGoodsDetail(product);
                    }
                }
            }
        });
        // Same paging rules as the list's pull-up, with style 1 so the grid's page count and
        // spinner are used.
        plrgdvProducts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (checkNetworkConnected()) {
                    if (gdvProdAdapter == null) {
                        loadProducts(1);
                    } else {
                        if (gdvProdAdapter.hasNext()) {
                            loadProducts(1);
                        } else {
                            setPullUpToRefreshLabel(1, false);
                            sendPullRefreshComplete(1);
                        }
                    }
                } else {
                    sendPullRefreshComplete(1);
                }
            }
        });
        // The category popup exists only once categories are known; it drops down under the filter
        // toolbar.
        tvCurrChoseCate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dlgFilterCates != null) {
                    dlgFilterCates.showAsDropDown(llFilterToolbar, 0, 0);
                    showCateIndicator();
                }
            }
        });
        tvSorts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dlgFilterSorts.showAsDropDown(llFilterToolbar, 0, 0);
                showSortIndicator();
            }
        });
        // The title works as a search box only outside search mode; on a search result it ignores
        // taps.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(keyWords) || TextUtils.isEmpty(keyWords.trim())) {
                    toSearchFragment();// 非搜索结果
                }
            }
        });
    }

    private void toSearchFragment() {
        Intent intent = new Intent(this, SearchProductActivity.class);
        // The current category is passed on only when it is not blank and not "0"; maincateid is
        // always passed.
        if (!TextUtils.isEmpty(currChoseCateId) && !TextUtils.isEmpty(currChoseCateId.trim()) && !"0".equals(currChoseCateId.trim())) {
            intent.putExtra("categoryId", currChoseCateId);
        }
        intent.putExtra("maincateid", maincateid);
        startActivity(intent);
    }

    // 水平列表样式
    @SuppressWarnings("deprecation")
    private void showHorizontalStyle() {
        // Style 0: the list is shown, the grid hidden, and the list adapter resumed; the button
        // shows the grid icon, the style the next tap switches to.
        currShowStyle = 0;
        if (plrlvProducts.getVisibility() != View.VISIBLE) {
            plrlvProducts.setVisibility(View.VISIBLE);
        }
        if (lvProdAdapter != null) {
            lvProdAdapter.resume();
        }
        if (plrgdvProducts.getVisibility() == View.VISIBLE) {
            plrgdvProducts.setVisibility(View.GONE);
        }
        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.style_gridview));
    }

    // 垂直网格样式
    @SuppressWarnings("deprecation")
    private void showVerticalStyle() {
        // Style 1 mirrors showHorizontalStyle, showing the grid and setting the list icon on the
        // button.
        currShowStyle = 1;
        if (plrgdvProducts.getVisibility() != View.VISIBLE) {
            plrgdvProducts.setVisibility(View.VISIBLE);
        }
        if (gdvProdAdapter != null) {
            gdvProdAdapter.resume();
        }
        if (plrlvProducts.getVisibility() == View.VISIBLE) {
            plrlvProducts.setVisibility(View.GONE);
        }
        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.style_list));
    }

    private void showCateIndicator() {
        // Only one filter arrow is visible at a time.
        ivCateIndicator.setVisibility(View.VISIBLE);
        ivSortIndicator.setVisibility(View.INVISIBLE);
    }

    private void showSortIndicator() {
        ivCateIndicator.setVisibility(View.INVISIBLE);
        ivSortIndicator.setVisibility(View.VISIBLE);
    }

    // /////////////////////////////////////////////////
    // 加载商品列表信息
    // /////////////////////////////////////////////////
    private void loadProducts(int what) {
        // Only one product request runs at a time; a call made while one is in flight is dropped.
        // The style is stored with the request so the reply or error handling stops the right
        // spinner.
        if (!prodsResponse.isLoading()) {
            prodsResponse.setIsLoading(true);
            prodsResponse.setIntArg0(what);
            showOnLoading();
            // Without an adapter page "1" is requested; otherwise getTotalPage() + 1 of the chosen
            // style's adapter, so a value of 3 asks for page "4". Both adapters receive every
            // page, so either count serves.
            if (what == 0) {
                if (lvProdAdapter == null) {
                    DataService.getProductsList(currChoseCateId, currOrder, "1", "20", isExtend, volley, prodsResponse);
                } else {
                    DataService.getProductsList(currChoseCateId, currOrder, Integer.toString(lvProdAdapter.getTotalPage() + 1), "20", isExtend, volley, prodsResponse);
                }
            } else {
                if (gdvProdAdapter == null) {
                    DataService.getProductsList(currChoseCateId, currOrder, "1", "20", isExtend, volley, prodsResponse);
                } else {
                    DataService.getProductsList(currChoseCateId, currOrder, Integer.toString(gdvProdAdapter.getTotalPage() + 1), "20", isExtend, volley, prodsResponse);
                }
            }
        }
    }

    /**
     * Every response is fed to both adapters, so list and grid always hold the same pages, each in
     * its own list. A null list is passed on when the request failed to parse.
     */
    private void onFinishLoadProducts(List<Product> productDatas) {
        // 列表
        if (lvProdAdapter == null) {
            // The first page creates the adapter; checkHasData runs before it is bound.
            lvProdAdapter = new ProductAdapter(productDatas, this);
            lvProdAdapter.checkHasData();
            lvProdAdapter.setCartAddDelegate(ProductListActivity.this);
            plrlvProducts.getRefreshableView().setAdapter(lvProdAdapter);
        } else {
            lvProdAdapter.appendData(productDatas);
        }
        // When no further page is expected, the list's footer switches to the no-more labels.
        if (lvProdAdapter.hasNext()) {
            lvProdAdapter.resume();
        } else {
            setPullUpToRefreshLabel(0, false);
        }
        // 网格
        if (gdvProdAdapter == null) {
            // The grid gets its own copy of the page, so the two adapters are not built over one
            // list object.
            gdvProdAdapter = new ProductGdvAdapter(productDatas == null ? null : new ArrayList<Product>(productDatas), this);
            gdvProdAdapter.checkHasData();
            // The cell width computed in preInit is set before the adapter is bound to the grid.
            gdvProdAdapter.itemWidth = gdvitemWidth;
            gdvProdAdapter.setCartAddDelegate(ProductListActivity.this);
            plrgdvProducts.getRefreshableView().setAdapter(gdvProdAdapter);
        } else {
            gdvProdAdapter.appendData(productDatas);
        }
        if (gdvProdAdapter.hasNext()) {
            gdvProdAdapter.resume();
        } else {
            setPullUpToRefreshLabel(1, false);
        }

        // Only the spinner of the visible style is stopped, one second later through
        // notifyCompleteHandler.
        sendPullRefreshComplete(currShowStyle);
        // Showing the current style again resumes its adapter and resets the toggle icon.
        if (currShowStyle == 0) {
            showHorizontalStyle();
        } else {
            showVerticalStyle();
        }
        // Only the list adapter is checked; the grid holds the same rows.
        if (lvProdAdapter != null && lvProdAdapter.getCount() <= 0) {
            Toast.makeText(this, "抱歉，暂无符合条件的商品！", Toast.LENGTH_LONG).show();
        }
    }

    // /////////////////////////////////////////////////
    // 分类点击事件
    // /////////////////////////////////////////////////
    @Override
    public void onClickCategory(int position, String cate_id, String cate_name) {
        // Called by the second-level category list. It follows the same rule as the all-goods row:
        // show the name, or "NULL" if it is empty, and reload only for a different id.
        dlgFilterCates.dismiss();
        if (TextUtils.isEmpty(cate_name)) {
            tvCurrChoseCate.setText("NULL");
        } else {
            tvCurrChoseCate.setText(cate_name);
        }
        if (!cate_id.equals(currChoseCateId)) {
            currChoseCateId = cate_id;
            refreshData(currShowStyle);
        }
    }

    // /////////////////////////////////////////////////
    // 加载商品分类
    // /////////////////////////////////////////////////
    private void loadCategoryList(String extrCateId) {
        // The busy flag stops repeat category requests while one is in flight.
        if (!catesResponse.isLoading()) {
            catesResponse.setIsLoading(true);
            DataService.getCategoryList(extrCateId, volley, catesResponse);
        }
    }

    @Override
    public void addCart(int position, Product product, View view) {
        // Nothing is sent when hasLogin() is false. While a cart request is in flight further taps
        // are dropped; the position is stored so the reply can find the product, and the quantity
        // is always "1".
        if (hasLogin()) {
            if (!addCartResponse.isLoading()) {
                addCartResponse.setIsLoading(true);
                addCartResponse.setIntArg0(position);
                DataService.addCart(maincateid, product.goods_id, "1", volley, addCartResponse); // 目前只支持单条添加到购物车
            }
        }
    }

    private void notifyCartDataChange() {
        // Broadcasts that the cart count has changed, with no extras.
        Intent intent = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
        sendBroadcast(intent);
    }

    private void onFinishAddCart(CodeContent codeContent, int position) {
        // A null reply shows nothing. Code 304 counts as success: the product at the stored
        // position is taken from the adapter of the current style and cached under maincateid.
        // List style plays the flight animation, which refreshes the badge when it ends; grid
        // style refreshes the badge directly.
        if (codeContent != null) {
            if (304 == codeContent.code) {
                // 放入缓存中
                if (currShowStyle == 0) {
                    CartMemCache.getInstace().addProduct(maincateid, lvProdAdapter.getItem(position));
                } else {
                    CartMemCache.getInstace().addProduct(maincateid, gdvProdAdapter.getItem(position));
                }
                notifyCartDataChange();
                T.showShort(this, "加入购物车成功");
                if (currShowStyle == 0) {// 加入到购物车动画
                    addCartAnim(position);
                } else {
                    showCartNumbers();
                }
            } else {
                T.showShort(this, "加入购物车失败");
            }
        }
    }

    private void onFinisLoadCategory(ArrayList<ProductCategory> result) {
        // Products are requested for the current style whatever the category reply, so the page
        // fills even when the tree fails to load.
        loadProducts(currShowStyle);
        // A non-empty tree replaces extrProdCategoryList and builds the category popup, making the
        // category name tappable.
        if (result != null && result.size() != 0) {
            tvCurrChoseCate.setClickable(true);
            extrProdCategoryList = result;
            createPopWindowCates();
        } else {
            tvCurrChoseCate.setClickable(false);
        }
    }

    private void dismissTvAllGoods() {
        this.tvCurrCheckCateAllGoods.setVisibility(View.GONE);
    }

    private void showTvAllGoods() {
        this.tvCurrCheckCateAllGoods.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK triggers loadCartList.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            loadCartList();
        }
    }

    @SuppressWarnings("deprecation")
    private void addCartAnim(final int position) {
        // The shortcut is made visible even when the row is off screen and no animation follows.
        animCallBack.onpreStartAnim();
        if (position >= 0 && position < lvProdAdapter.getCount()) {
            int firstVisiblePos = plrlvProducts.getRefreshableView().getFirstVisiblePosition();
            int lastVisiblePos = plrlvProducts.getRefreshableView().getLastVisiblePosition();
            // Only rows now on screen animate. An off-screen row has no view to start from. The
            // visible range counts the header rows, the data position does not.
            int listPos = position + plrlvProducts.getRefreshableView().getHeaderViewsCount();
            // Example with one header row: data position 2 becomes list position 3 and animates
            // only while 3 is between the first and last visible positions.
            if (listPos >= firstVisiblePos && listPos <= lastVisiblePos) {
                View convertView = null;
                // getChildAt counts from the first visible child; when the adapter is wrapped in a
                // HeaderViewListAdapter one is added for the header. For example, with the first
                // visible position 0 and data position 2, child 3 is used.
                if (plrlvProducts.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                    convertView = plrlvProducts.getRefreshableView().getChildAt(position - firstVisiblePos + 1);
                } else {
                    convertView = plrlvProducts.getRefreshableView().getChildAt(position - firstVisiblePos);
                }
                RecyclingImageView good_pic = (RecyclingImageView) convertView.findViewById(R.id.goods_pic_item);
                ImageView carIcon = (ImageView) convertView.findViewById(R.id.iv_shopcart_goods_item);
                int[] start_location = new int[2];// 动画开始位置
                int[] start_location1 = new int[2];// 动画开始位置
                // The image starts at the picture's x but at the cart icon's y, so it begins level
                // with the row's cart button.
                good_pic.getLocationInWindow(start_location1);
                carIcon.getLocationInWindow(start_location);
                start_location1[1] = start_location[1];
                // A bitmap kept in the view's tag is preferred. getDrawingCache returns null
                // unless the view's drawing cache is built, and in that case the default drawable
                // flies instead.
                Object obj = good_pic.getTag();
                Bitmap image = null;
                if (obj != null && obj instanceof Bitmap) {
                    image = (Bitmap) obj;
                } else {
                    image = good_pic.getDrawingCache();
                }
                if (image != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
                    animCallBack.startAnim(bitmapDrawable, start_location1);
                } else {
                    animCallBack.startAnim(drawableDefault, start_location1);
                }
            }
        }
    }

    private void refreshData(int what) {
        // Clears both adapters and resets both footers to the load-more labels, then requests
        // products for the given style with the new category or order. If a product request is
        // still in flight, loadProducts skips this one.
        if (lvProdAdapter != null) {
            lvProdAdapter.resetDataForRefer();
        }
        if (gdvProdAdapter != null) {
            gdvProdAdapter.resetDataForRefer();
        }
        setPullUpToRefreshLabel(0, true);
        setPullUpToRefreshLabel(1, true);
        loadProducts(what);
    }

    private void setPullUpToRefreshLabel(int what, boolean hasData) {
        // getLoadingLayoutProxy(false, true) returns the pull-up footer's labels only; the
        // pull-down header keeps its own.
        ILoadingLayout endLabels = null;
        if (what == 0) {
            endLabels = plrlvProducts.getLoadingLayoutProxy(false, true);
        } else {
            endLabels = plrgdvProducts.getLoadingLayoutProxy(false, true);
        }
        // With data the footer shows the load-more prompts; without it, all three labels read that
        // there is no more data.
        if (hasData) {
            endLabels.setPullLabel("上拉加载更多");
            endLabels.setRefreshingLabel("正在加载...");
            endLabels.setReleaseLabel("释放开始加载");
        } else {
            endLabels.setPullLabel("没有更多数据");
            endLabels.setRefreshingLabel("没有更多数据");
            endLabels.setReleaseLabel("没有更多数据");
        }
    }

    private void sendPullRefreshComplete(int what) {
        // The spinner stops one second later; 0 selects the list, any other value the grid.
        notifyCompleteHandler.sendEmptyMessageDelayed(what, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing started in onResume under the same page name.
        MobclickAgent.onPageEnd("Rycg-GoodsList");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics timing for this page; onPause ends it under the same name.
        MobclickAgent.onPageStart("Rycg-GoodsList");
        // Redraws the list rows and refreshes the cart badge on every return to this screen.
        if (lvProdAdapter != null) {
            lvProdAdapter.notifyDataSetChanged();
        }
        showCartNumbers();
    }

    private void loadCartList() {
    }

    private void onFinishLoadCartList(List<CartGoods> cartList) {
        dismissOnLoading();
        // Replaces the cached cart for maincateid with the given list and refreshes the badge.
        CartMemCache.getInstace().initMemCart(maincateid, cartList);
        showCartNumbers();
    }

    private void toGoodsDetail(Product product) {
        // A null product, as from a tap on a header or footer row, opens nothing.
        if (product != null) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("productId", product.goods_id);
            intent.putExtra("maincateid", maincateid);
            startActivity(intent);
        }
    }

    public void setSearchResult(List<Product> searchResult) {
        // Stored as given; setupView shows it only when the list is non-null and not empty.
        productDatas = searchResult;
    }

    private void showCartShortCut() {
        if (cartShortCut != null) {
            if (cartShortCut.getVisibility() != View.VISIBLE) {
                cartShortCut.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showCartNumbers() {
        // When logged out the badge and shortcut are left unchanged, without a login prompt. A count
        // of zero hides the shortcut with INVISIBLE, which keeps its place in the layout.
        if (AIDApplication.getInstance().hasLogin()) {
            // The count comes from the in-memory cart for this maincateid, not from the server.
            int cartNums = CartMemCache.getInstace().getCartAllProdsTotalNumber(maincateid);
            if (tvCartProdNum != null) {
                tvCartProdNum.setText(Integer.toString(cartNums));
            }
            if (cartShortCut != null) {
                if (cartNums <= 0) {
                    cartShortCut.setVisibility(View.INVISIBLE);
                } else {
                    cartShortCut.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void doAnim(Drawable drawable, int[] start_location) {
        // When a clear is pending, the overlay is cleared here and queued message 0 is removed, so
        // the handler cannot later remove the new image. The finally block resets isClean even if
        // clearing throws.
        if (!isClean) {
            setAnim(drawable, start_location);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                myHandler.removeMessages(0);
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = false;
            }
        }
    }

    // 创建动画层
    private FrameLayout createAnimLayout() {
        // Added to the decor view after its existing children, so the layer draws above the whole
        // content view while staying transparent.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places a 90dp square view at the given window coordinates through its left and top margins,
     * with 5 px padding.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(this, 90), dip2px(this, 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 90dp gives (int)(247.5 + 0.5) =
        // 248 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks from 1.5 times size to nothing about a point 10% in from the view's top-left
        // corner.
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);
        ImageView iview = new ImageView(this);
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        int[] end_location = new int[2];// 动画结束位置
        // The end point is read when the flight starts, after onpreStartAnim has made the shortcut
        // visible.
        cartShortCut.getLocationInWindow(end_location);

        // The translation is relative to the view's start position. With the shortcut at x 900 and
        // the start at x 100, endX is 800, and the image moves from a 10, 20 px offset to the
        // shortcut.
        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];
        Animation mTranslateAnimation = new TranslateAnimation(10, endX, 20, endY);
        Animation mRotateAnimation = new RotateAnimation(0, +180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setInterpolator(new AccelerateInterpolator());
        mTranslateAnimation.setDuration(AnimationDuration);
        AnimationSet mAnimationSet = new AnimationSet(true);
        // fillAfter keeps the image at its end state, shrunk to nothing at the shortcut, until the
        // overlay is cleared.
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Counting flights lets the end handler know when the last one has finished.
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;
                // Only the last running flight marks the overlay for clearing and posts message 0;
                // the badge is refreshed at the end of every flight.
                if (number == 0) {
                    isClean = true;
                    myHandler.sendEmptyMessage(0);
                }
                showCartNumbers();
            }
        });
        view.startAnimation(mAnimationSet);
    }

    @Override
    public void onLowMemory() {
        // Low memory clears the overlay at once, including any image still in flight, and leaves
        // isClean false so the next flight does not clear again.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }
}
