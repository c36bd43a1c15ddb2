/*
 * Shows the review list for one goods item, loaded one page at a time by pulling up, and, when the
 * launching intent allows it, lets the user rate the item and submit a review. preInit reads
 * goodsId, goodsName and canCommentGoods from the intent and builds both response callbacks; it
 * must run before onCreate's check, since it is the only place goodsId is set. Loading goes
 * loadGoodsReviews → reviewListResponse → onFinishLoadReviews, which creates or extends the
 * adapter and then schedules the refresh-complete message. Submitting goes onClickBtnRight2 →
 * checkSubmit → reviewProduct → reviewResponse → onFinishReview.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.mall.adapter.ReviewAdapter;
import com.garvalin.maternalaid.mall.bean.ReviewBean;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户发表评论
 */
public class UserReviewLstActivity extends BaseToolbarRoboActivity {

    /**
     * Views bound by layout tag rather than by id.
     */
    @InjectView(tag = "tvgoodsname_goodsreviewlst")
    private TextView tvGoodsName;

    @InjectView(tag = "tvrating_goodsreviewlst")
    private TextView tvRateValue;
    @InjectView(tag = "ratingbar_goodsreviewlst")
    private RatingBar rateBar;
    @InjectView(tag = "plrlv_goodsreviewlst")
    private PullToRefreshListView plrlvReviews;
    @InjectView(tag = "etcontent_goodsreviewlst")
    private EditText etContent;

    /**
     * Stays null when the intent has no "goodsId" extra, which blocks both loading and submitting.
     */
    private String goodsId; // 商品ID

    private String goodsName; // 商品名称
    /**
     * Defaults to false when the extra is absent, so the screen is then read-only.
     */
    private boolean canCommentGoods;
    /**
     * Its only job is to end the pull-to-refresh animation, whatever message it receives.
     */
    private Handler notifyCompleteHandler;

    /**
     * Null until the first page arrives; whether it is null decides between asking for page 1 and
     * asking for the next page.
     */
    private ReviewAdapter adapter;

    private DataResponse reviewListResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewlist);
        setupViewAddListener(getResources().getString(R.string.user_review_list));
        // A blank id such as "  " skips the first load, leaving an empty list until the user pulls
        // up.
        if (null != goodsId && !"".equals(goodsId.trim())) {
            loadGoodsReviews(goodsId, goodsName);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        final Intent data = getIntent();
        if (null != data) {
            goodsId = data.getStringExtra("goodsId");
            goodsName = data.getStringExtra("goodsName");
            canCommentGoods = data.getBooleanExtra("canCommentGoods", false);
        }

        // A Handler built with no Looper argument binds to the Looper of the thread running
        // preInit, so handleMessage runs on that thread.
        notifyCompleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                plrlvReviews.onRefreshComplete();
            }
        };

        // Parses the submit reply into an ExeResult; an empty body or a parse exception leaves
        // result null, which onFinishReview reports as a failure.
        reviewResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                ExeResult result = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        result = gson.fromJson(response, ExeResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishReview(result);
            }

            // A network error only goes to the base class, so no failure toast is shown here.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        };
        // Parses a JSON array of reviews; an empty body or a parse error passes null on to
        // onFinishLoadReviews.
        reviewListResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                List<ReviewBean> reviewBeanList = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        reviewBeanList = gson.fromJson(response, new TypeToken<List<ReviewBean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadReviews(reviewBeanList);
            }

            // On error the list is left as it was and only the refresh animation is ended.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                sendPullRefreshComplete();
            }
        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        tvGoodsName.setText(goodsName);
        // The submit button is the second right-hand toolbar button, handled by onClickBtnRight2.
        if (canCommentGoods) {
            showBtnRight2();
            btnTopRgh2.setText(getResources().getString(R.string.submit));
        } else {
            // Only reading the reviews: the rating row and the content box are hidden.
            ((View) rateBar.getParent()).setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        // Snaps a touch rating up to the next whole star and mirrors it as text, for example 2.5
        // becomes 3 and the label shows "3".
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean fromUser) {
                // The setRating calls below fire this listener again with fromUser false, and this
                // check keeps that second call from doing anything.
                if (fromUser) {
                    // A zero rating is left as is and shows "0".
                    if (v == 0) {
                        tvRateValue.setText("0");
                    } else if (v > 0 && v <= 1) {
                        rateBar.setRating(1);
                        tvRateValue.setText("1");
                    } else if (v > 1 && v <= 2) {
                        rateBar.setRating(2);
                        tvRateValue.setText("2");
                    } else if (v > 2 && v <= 3) {
                        rateBar.setRating(3);
                        tvRateValue.setText("3");
                    } else if (v > 3 && v <= 4) {
                        rateBar.setRating(4);
                        tvRateValue.setText("4");
                    } else if (v > 4 && v <= 5) {
                        rateBar.setRating(5);
                        tvRateValue.setText("5");
                    }
                }
            }
        });
        plrlvReviews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline, the pull is ended at once without a request.
                if (checkNetworkConnected()) {
                    // No adapter means the first page never arrived, so page 1 is requested again.
                    if (null == adapter) {
                        loadGoodsReviews(goodsId, goodsName);
                        return;
                    }

                    final boolean hasNext = adapter.hasNext();
                    if (hasNext) {
                        loadGoodsReviews(goodsId, goodsName);
                    } else {
                        // With no further pages, the pull-up labels switch to the "no more data"
                        // text and the pull is ended.
                        setPullUpToRefreshLabel(false);
                        sendPullRefreshComplete();
                    }
                } else {
                    sendPullRefreshComplete();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for analytics, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("Rycg-ReviewList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-ReviewList");
    }

    /**
     * 加载商品评论
     */
    private void loadGoodsReviews(String goodsId, String goodsName) {
        // Pages hold 20 reviews. The first request asks for page "1"; later ones ask for
        // getTotalPage() + 1, so a total page count of 2 requests "3".
        if (null == adapter) {
            // A request that arrives while one is still pending is dropped.
            if (!reviewListResponse.isLoading()) {
                reviewListResponse.setIsLoading(true);
                reviewListResponse.setStrArgs(goodsName);
                DataService.getReviewLst(goodsId, "1", "20", volley, reviewListResponse);
            }
        } else {
            if (!reviewListResponse.isLoading()) {
                reviewListResponse.setIsLoading(true);
                reviewListResponse.setStrArgs(goodsName);
                DataService.getReviewLst(goodsId, Integer.toString(adapter.getTotalPage() + 1), "20", volley, reviewListResponse);
            }
        }
    }

    /**
     * The first result builds the adapter and attaches it to the inner ListView. Later results are
     * appended to it.
     */
    private void onFinishLoadReviews(List<ReviewBean> reviewLst) {
        if (null == adapter) {
            adapter = new ReviewAdapter(reviewLst, this);
            plrlvReviews.getRefreshableView().setAdapter(adapter);
            adapter.checkHasData();
        } else {
            adapter.appendData(reviewLst);
        }
        // Scheduled on every result, even a null list, so the pull animation always ends.
        sendPullRefreshComplete();

    }

    /**
     * 提交评论前检查内容是否为空
     */
    private boolean checkSubmit() {
        // Content that is blank once trimmed is rejected with a toast, and nothing is sent.
        boolean can = false;
        final String content = etContent.getText().toString();
        if (null != content && !"".equals(content.trim())) {
            can = true;
        } else {
            Toast.makeText(this, "内容不允许为空", Toast.LENGTH_SHORT).show();
        }
        return can;
    }


    /**
     * 向UI发送下拉刷新完毕消息
     */
    private void sendPullRefreshComplete() {
        // The 1000 ms delay keeps the refresh indicator visible for at least a second before
        // onRefreshComplete runs.
        notifyCompleteHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 设置上拉刷新的Label
     */
    private void setPullUpToRefreshLabel(boolean hasData) {
        // The arguments (false, true) pick only the pull-up (end) loading layout, so the pull-down
        // labels are untouched.
        final ILoadingLayout endLabels = plrlvReviews.getLoadingLayoutProxy(false, true);
        if (hasData) {
            endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("正在加载...");// 刷新时
            endLabels.setReleaseLabel("释放开始加载");// 上拉到达一定距离时，显示的提示
        } else {
            endLabels.setPullLabel("没有更多数据");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("没有更多数据");// 刷新时
            endLabels.setReleaseLabel("没有更多数据");
        }
    }

    @Override
    protected void onClickBtnRight2() {
        // Submits only when there is content and a goods id. The rank sent is whatever text
        // tvRateValue currently shows.
        if (checkSubmit()) {
            if (null != goodsId) {
                reviewProduct(getUserName(), goodsId, etContent.getText().toString(), tvRateValue.getText().toString());
            }
        }
    }

    /**
     * Assigned in preInit; reviewProduct uses its loading flag to stop a second submit while one
     * is still pending.
     */
    private DataResponse reviewResponse;

    private void reviewProduct(String username, String goods_id, String content, String rank) {
        if (!reviewResponse.isLoading()) {
            reviewResponse.setIsLoading(true);
            DataService.reviewGoods(username, goods_id, content, rank, volley, reviewResponse);
        }
    }

    private void onFinishReview(ExeResult result) {
        // A null result or an empty message shows a generic failure. Code "502" shows the server
        // message and leaves the screen. Any other result shows its message and stays.
        if (null == result) {
            T.showShort(this, "操作失败");
        } else if ("502".equals(result.code)) {
            T.showShort(this, result.message);
            onClickBtnBack();
        } else if (TextUtils.isEmpty(result.message)) {
            T.showShort(this, "操作失败");
        } else {
            T.showShort(this, result.message);
        }
    }
}
