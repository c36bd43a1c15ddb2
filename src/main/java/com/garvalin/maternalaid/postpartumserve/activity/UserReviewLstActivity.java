package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.mall.api.MallApi;
import com.garvalin.maternalaid.mall.adapter.ReviewListAdapter;
import com.garvalin.maternalaid.mall.bean.ReviewBean;
import com.garvalin.maternalaid.service.RequestTask;
import com.garvalin.maternalaid.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Shows paged reviews for one goods item. When the intent allows it, also takes a new review with
 * a rating.
 */
public class UserReviewLstActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "ratingbar_goodsreviewlst")
    RatingBar ratingBar;

    @InjectView(tag = "tvrating_goodsreviewlst")
    TextView ratingText;

    @InjectView(tag = "tvgoodsname_goodsreviewlst")
    private TextView goodsNameView;

    @InjectView(tag = "etcontent_goodsreviewlst")
    private EditText contentEdit;

    @InjectView(tag = "plrlv_goodsreviewlst")
    PullToRefreshListView reviewListView;

    ReviewListAdapter reviewAdapter;

    private RequestTask reviewListRequest;

    private RequestTask submitRequest;

    private Handler handler;
    String goodsId;
    String goodsName;
    private boolean canComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewlist);
        setToolbarTitle(getResources().getString(R.string.user_review_list));
        // goodsId is set in initData, which must have run by here. A null or blank id loads
        // nothing.
        if ((goodsId != null) && (!"".equals(goodsId.trim()))) {
            loadReviews(goodsId, goodsName);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId");
            goodsName = intent.getStringExtra("goodsName");
            // Commenting defaults to off, so the submit button appears only when the extra is
            // true.
            canComment = intent.getBooleanExtra("canCommentGoods", false);
        }
        handler = new ReviewHandler(this);
        submitRequest = new ReviewSubmitCallback(this);
        reviewListRequest = new ReviewListCallback(this);
    }

    @Override
    protected void initViews(String title) {
        super.initViews(title);
        if (canComment) {
            showSubmitButton();
            submitButton.setText(getResources().getString(R.string.submit));
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        reviewListView.setOnRefreshListener(new ReviewRefreshListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Rycg-ReviewList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-ReviewList");
    }

    /**
     * The first load asks for page "1" with 20 items. Later loads ask for getPage() + 1; after
     * page 2 the request is for "3". A call made while a request is running is ignored.
     */
    final void loadReviews(String goodsId, String goodsName) {
        if (reviewAdapter == null) {
            if (!reviewListRequest.isRunning()) {
                reviewListRequest.setRunning(true);
                reviewListRequest.setParam(goodsName);
                MallApi.getReviews(goodsId, "1", "20", context, reviewListRequest);
            }
        } else {
            if (!reviewListRequest.isRunning()) {
                reviewListRequest.setRunning(true);
                reviewListRequest.setParam(goodsName);
                MallApi.getReviews(goodsId, Integer.toString(reviewAdapter.getPage() + 1), "20", context, reviewListRequest);
            }
        }
    }

    /**
     * The first result creates the adapter and resets its page count. Later results are appended.
     */
    private void showReviews(List<ReviewBean> result) {
        if (reviewAdapter == null) {
            reviewAdapter = new ReviewListAdapter(result, this);
            reviewListView.getRefreshableView().setAdapter(reviewAdapter);
            reviewAdapter.initPage();
        } else {
            reviewAdapter.addData(result);
        }
        delayRefreshComplete();
    }

    private boolean validateContent() {
        boolean result = false;
        String content = contentEdit.getText().toString();
        if ((content == null) || ("".equals(content.trim()))) {
            Toast.makeText(this, "内容不允许为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Posts message 0 to the handler one second later, not immediately.
     */
    final void delayRefreshComplete() {
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void setLoadingLabels(boolean hasMore) {
        // Uses only the pull-up (end) loading layout, so the pull-down labels are untouched.
        ILoadingLayout layout = reviewListView.getLoadingLayoutProxy(false, true);
        if (hasMore) {
            layout.setPullLabel("上拉加载更多");
            layout.setRefreshingLabel("正在加载...");
            layout.setReleaseLabel("释放开始加载");
        } else {
            layout.setPullLabel("没有更多数据");
            layout.setRefreshingLabel("没有更多数据");
            layout.setReleaseLabel("没有更多数据");
        }
    }

    @Override
    protected void onSubmitClick() {
        // The rating is sent as the text shown in ratingText, not read from the RatingBar.
        if (validateContent() && goodsId != null) {
            submitReview(getUserId(), goodsId, contentEdit.getText().toString(), ratingText.getText().toString());
        }
    }

    private void submitReview(String uid, String goodsId, String content, String rating) {
        // Repeated taps while a submission is in flight are ignored.
        if (!submitRequest.isRunning()) {
            submitRequest.setRunning(true);
            MallApi.submitReview(uid, goodsId, content, rating, context, submitRequest);
        }
    }

    private void handleSubmitResult(CodeContent result) {
        if (result == null) {
            ToastUtil.show(this, "操作失败");
        } else if (502 == result.code) {
            if (TextUtils.isEmpty(result.content)) {
                ToastUtil.show(this, "评论成功");
            } else {
                ToastUtil.show(this, result.content);
            }
            clearInput();
        } else {
            if (TextUtils.isEmpty(result.content)) {
                ToastUtil.show(this, "操作失败");
            } else {
                ToastUtil.show(this, result.content);
            }
        }
    }
}
