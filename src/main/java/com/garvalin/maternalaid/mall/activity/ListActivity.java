/*
 * Shows a two-pane category browser: a left list of root categories loaded from the server for the
 * "parent_cateid" intent extra, and a pull-to-refresh right list with the children of the selected
 * root. Every load goes through one shared DataResponse, whose boolean argument records whether
 * the load came from a pull-down. onFinisLoadCategory reads that flag to decide whether to clear
 * both adapters and keep the current selection. Tapping a child category, or the "all goods" label
 * shown when the selected root has no children, opens ProductListActivity with the loaded category
 * list and the main category id. Pull-to-refresh spinners are closed through a handler message
 * sent one second later.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.mall.adapter.RootCategoryAdapter;
import com.garvalin.maternalaid.mall.adapter.SecondCategoryAdapter;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.mall.service.SubCateClickDelegate;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.JETLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:Rycg-List<br>
 * Description: 全部分类--二级分类列表
 * 
 */
public class ListActivity extends BaseToolbarRoboActivity implements SubCateClickDelegate {
    private ListView listView1th;
    private PullToRefreshListView plrListView2th;
    private TextView tvCurrCheckCateAllGoods;
    private TextView tvEmptyCates;
    private RootCategoryAdapter rootCateAdapter;
    private SecondCategoryAdapter secondCateAdapter;
    private DataResponse catesResponse;
    /**
     * Index of the root category last tapped, 0 until a tap. It survives refreshes so the same
     * root stays selected, and it is checked against the new root count before use.
     */
    private int currCheckRootCatePosition;
    /**
     * Any message this handler receives ends the pull-to-refresh animation; the message content is
     * not read.
     */
    private Handler notifyCompleteHandler;
    private String parent_cateid;
    private String title;
    private String maincateid;
    /**
     * Root list from the last parsed response, null if parsing failed. It is forwarded to
     * ProductListActivity only when it is non-empty.
     */
    private ArrayList<ProductCategory> productCategoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorylist);
        // The intent is read before the view is set up because the title taken from it is passed
        // to setupViewAddListener.
        readExtraArgs(getIntent());
        setupViewAddListener(title);
        // Without a parent category id no request is made, so both lists stay without data.
        if (parent_cateid != null) {
            getListInfo(parent_cateid, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("Rycg-List");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-List");
    }

    private void readExtraArgs(Intent data) {
        if (data != null) {
            parent_cateid = data.getStringExtra("parent_cateid");
            title = data.getStringExtra("title");
            maincateid = data.getStringExtra("maincateid");
        }
        // Falls back to the default title when there is no intent or it carries no title or an
        // empty one.
        if (TextUtils.isEmpty(title)) {
            title = "分类";
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (plrListView2th != null) {
                    plrListView2th.onRefreshComplete();
                }
            }
        };
        // One response object is reused for every category request; getListInfo sets its loading
        // flag and refresh flag before each request.
        catesResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                ArrayList<ProductCategory> categorys = null;
                // An empty body or malformed JSON leaves categorys null, and onFinisLoadCategory
                // still runs with null and the stored refresh flag.
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        categorys = gson.fromJson(response, new TypeToken<List<ProductCategory>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                onFinisLoadCategory(categorys, catesResponse.getBoolArgs());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Only a pulled refresh has a spinner that must be closed; the initial load has
                // none.
                if (catesResponse.getBoolArgs()) {
                    sendPullRefreshComplete();
                }
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        hideBtnBack();
        listView1th = (ListView) findViewById(R.id.lstview_1thcates_rycgcategorys);
        listView1th.setFocusable(false);
        listView1th.setFocusableInTouchMode(false);
        plrListView2th = (PullToRefreshListView) findViewById(R.id.lstview_2thcates_rycgcategorys);
        tvCurrCheckCateAllGoods = (TextView) findViewById(R.id.tvallgoods_nochildren_rycgcategorys);
        tvEmptyCates = (TextView) findViewById(R.id.tv_empty_rycgcategorys);
        // Must run after plrListView2th is looked up, since the labels are set on its header
        // loading layout.
        setPullDownToRefreshLabel();
    }

    @Override
    protected void onClickBtnBack() {
        // The back button here asks the base class to switch to tab index 0.
        switchTabSpec(0);
    }

    @Override
    protected void addListener() {
        super.addListener();
        createBackOffListener();
        // 一级分类监听
        listView1th.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps are ignored until the first load has created the root adapter.
                if (rootCateAdapter != null) {
                    currCheckRootCatePosition = position;
                    rootCateAdapter.setCurrCheckPosition(position);
                    // For example, tapping position 2 stores 2, highlights that row and shows its
                    // children on the right. If it has none, the "all goods" label is tagged with
                    // this root and shown, so tapping the label opens this root's products.
                    ProductCategory rootCate = (ProductCategory) rootCateAdapter.getItem(position);
                    if (secondCateAdapter == null) {
                        secondCateAdapter = new SecondCategoryAdapter(rootCate.children, ListActivity.this);
                        ((ListView) plrListView2th.getRefreshableView()).setAdapter(secondCateAdapter);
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

        // 刷新数据监听
        plrListView2th.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (checkNetworkConnected()) {
                    // The current time, formatted as an abbreviated date and time, becomes the
                    // header's last-updated text.
                    String label = DateUtils.formatDateTime(ListActivity.this, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshData();
                } else {
                    // When offline, no request is made and the spinner is closed after the usual
                    // delay.
                    sendPullRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // 无子分类时显示当前分类下的全部商品
        tvCurrCheckCateAllGoods.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is always set to the root category before the label is shown, so the
                // cast here reads a ProductCategory.
                ProductCategory cate = (ProductCategory) v.getTag();
                toProdutList(cate.cat_id, cate.cat_name);

            }
        });
    }

    /**
     * A load starts only when none is in flight, and the refresh flag is stored on the response so
     * the callback knows where the load came from. If a pull-down arrives while a load is running,
     * no second request is sent; the spinner is closed instead so it does not hang. For example,
     * pulling during the initial load drops the pull, and the header closes after one second.
     */
    private void getListInfo(String parent_id, boolean refresh) {
        if (!catesResponse.isLoading()) {
            catesResponse.setIsLoading(true);
            catesResponse.setBoolArgs(refresh);
            DataService.getCategoryList(parent_id, volley, catesResponse);
        } else if (refresh) {
            sendPullRefreshComplete();
        }
    }

    private void onFinisLoadCategory(ArrayList<ProductCategory> result, boolean refresh) {
        productCategoryList = result;
        // On a refresh both adapters are cleared first, so the appendData calls below replace the
        // old content instead of adding to it.
        if (refresh) {
            if (rootCateAdapter != null) {
                rootCateAdapter.resetData();
            }
            if (secondCateAdapter != null) {
                secondCateAdapter.resetData();
            }
            sendPullRefreshComplete();
        }
        // The first result creates the root adapter. Later results are appended, which replaces
        // the list only after the reset above.
        if (rootCateAdapter == null) {
            rootCateAdapter = new RootCategoryAdapter(result, this);
            rootCateAdapter.setAbsListView(listView1th);
            listView1th.setAdapter(rootCateAdapter);
        } else {
            rootCateAdapter.appendData(result);
        }
        if (rootCateAdapter.getCount() > 0) {
            dismissEmptyCates();
            if (refresh) {
                // Restores the highlight on the previously chosen root after the refresh cleared
                // it.
                rootCateAdapter.setCurrCheckPosition(currCheckRootCatePosition);
            }
            if (secondCateAdapter == null) {
                // On the first load the right list shows the children of root 0, which matches
                // currCheckRootCatePosition still being 0.
                secondCateAdapter = new SecondCategoryAdapter(rootCateAdapter.getItem(0).children, this);
                // The delegate routes child taps to onClickCategory.
                secondCateAdapter.setCategoryClickDelegate(this);
                plrListView2th.getRefreshableView().setAdapter(secondCateAdapter);
            } else {
                secondCateAdapter.resetData();
                if (refresh) {
                    // Worked case: the user picked root 2, then a refresh returns only 2 roots.
                    // Here 2 < 2 fails, so the right list stays empty; the lookup below falls back
                    // to root 0, and the "all goods" label is shown tagged with root 0.
                    if (currCheckRootCatePosition < rootCateAdapter.getCount()) {
                        secondCateAdapter.appendData(rootCateAdapter.getItem(currCheckRootCatePosition).children);
                    }
                } else {
                    secondCateAdapter.appendData(rootCateAdapter.getItem(0).children);
                }
            }
            // The position falls back to 0 when the stored position is past the end of a list that
            // has shrunk.
            ProductCategory rootCate = rootCateAdapter.getItem(
                    currCheckRootCatePosition < rootCateAdapter.getCount() ? currCheckRootCatePosition : 0);
            if (secondCateAdapter.getCount() == 0) {
                tvCurrCheckCateAllGoods.setTag(rootCate);
                showTvAllGoods();
            } else {
                dismissTvAllGoods();
            }
        } else {
            // With no root categories, the empty label is shown in place of the lists.
            showEmtpyCates();
        }
    }

    private void dismissTvAllGoods() {
        tvCurrCheckCateAllGoods.setVisibility(View.GONE);
    }

    private void showTvAllGoods() {
        tvCurrCheckCateAllGoods.setVisibility(View.VISIBLE);
    }

    private void dismissEmptyCates() {
        tvEmptyCates.setVisibility(View.GONE);
    }

    private void showEmtpyCates() {
        tvEmptyCates.setVisibility(View.VISIBLE);
    }

    private void refreshData() {
        getListInfo(parent_cateid, true);
    }

    private void setPullDownToRefreshLabel() {
        ILoadingLayout endLabels = plrListView2th.getLoadingLayoutProxy(true, false);
        endLabels.setPullLabel("下拉刷新数据");
        endLabels.setRefreshingLabel("正在刷新...");
        endLabels.setReleaseLabel("释放开始刷新");
    }

    private void sendPullRefreshComplete() {
        // The 1000 ms delay before onRefreshComplete; the what value 0 is not read by the handler.
        notifyCompleteHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs. The new intent's extras are not read, so the lists keep their current
        // category.
        JETLog.d("ListActivity", "onNewIntent");
    }

    private void toProdutList(String categoryId, String categoryName) {
        Intent intent = new Intent(this, ProductListActivity.class);
        // The category list is attached only when non-empty, and maincateid only when it was
        // passed in.
        if (productCategoryList != null && productCategoryList.size() > 0) {
            intent.putParcelableArrayListExtra("categoryList", productCategoryList);
        }
        if (maincateid != null) {
            intent.putExtra("maincateid", maincateid);
        }
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", categoryName);
        startActivity(intent);
    }

    @Override
    public void onClickCategory(int position, String cate_id, String cate_name) {
        toProdutList(cate_id, cate_name);
    }
}
