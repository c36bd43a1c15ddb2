/*
 * Shows the reviews of one product in a pull-to-refresh list and, when the caller allows it, lets
 * the user rate the product and post a review. preInit reads the product id, name and permission
 * from the intent and creates the callbacks and a Handler. onCreate then loads the first page
 * through loadReviews, and each pull-up asks for the next page while the adapter reports more.
 * ReviewListCallback parses a page, adds it to the adapter and updates the pull-up labels, and
 * ReviewHandler ends the refresh animation a second later. The right toolbar button validates the
 * text and sends it with the star count through ReviewSubmitCallback, whose result
 * handleSubmitResult reports.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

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
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.mall.adapter.ReviewAdapter;
import com.garvalin.maternalaid.mall.bean.ReviewBean;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.net.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class UserReviewLstActivity extends BaseToolbarRoboActivity {

    /**
     * These views are injected by their view tag through RoboGuice.
     */
    @InjectView(tag = "ratingbar_goodsreviewlst")
    RatingBar ratingBar;

    /**
     * Holds the whole-star count set by RatingChangeListener; its text is what submitReview sends
     * as the rating.
     */
    @InjectView(tag = "tvrating_goodsreviewlst")
    TextView ratingText;

    @InjectView(tag = "tvgoodsname_goodsreviewlst")
    private TextView goodsNameView;

    @InjectView(tag = "etcontent_goodsreviewlst")
    private EditText contentEdit;

    @InjectView(tag = "plrlv_goodsreviewlst")
    PullToRefreshListView reviewListView;

    /**
     * Null until the first page arrives. The null checks in loadReviews and ReviewRefreshListener
     * use it to choose between the first page and the next one.
     */
    ReviewAdapter reviewAdapter;

    private DataResponse reviewListRequest;

    private DataResponse submitRequest;

    /**
     * Created in preInit on the UI thread, so its delayed messages are handled there.
     */
    private Handler handler;
    String goodsId;
    String goodsName;
    /**
     * Read from "canCommentGoods"; false when absent, which hides the rating row and the content
     * box.
     */
    private boolean canComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewlist);
        setupViewAddListener(getResources().getString(R.string.user_review_list));
        // goodsId is set in preInit, which must have run by here. A null or blank id loads
        // nothing.
        if ((goodsId != null) && (!"".equals(goodsId.trim()))) {
            loadReviews(goodsId, goodsName);
        }
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId");
            goodsName = intent.getStringExtra("goodsName");
            canComment = intent.getBooleanExtra("canCommentGoods", false);
        }
        handler = new ReviewHandler(this);
        submitRequest = new ReviewSubmitCallback(this);
        reviewListRequest = new ReviewListCallback(this);
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        goodsNameView.setText(goodsName);
        if (canComment) {
            // With comments allowed, the second right toolbar button becomes the submit button
            // handled by onClickBtnRight2.
            showBtnRight2();
            btnTopRgh2.setText(getResources().getString(R.string.submit));
        } else {
            // Only reading the reviews: the rating row and the content box are hidden.
            ((View) ratingBar.getParent()).setVisibility(View.GONE);
            contentEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        // Every pull on the list goes to ReviewRefreshListener.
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
     * The first load asks for page "1" with 20 items. Later loads ask for getTotalPage() + 1; after
     * page 2 the request is for "3". A call made while a request is running is ignored.
     */
    final void loadReviews(String goodsId, String goodsName) {
        if (reviewAdapter == null) {
            if (!reviewListRequest.isLoading()) {
                reviewListRequest.setIsLoading(true);
                reviewListRequest.setStrArgs(goodsName);
                DataService.getReviewLst(goodsId, "1", "20", volley, reviewListRequest);
            }
        } else {
            if (!reviewListRequest.isLoading()) {
                reviewListRequest.setIsLoading(true);
                reviewListRequest.setStrArgs(goodsName);
                DataService.getReviewLst(goodsId, Integer.toString(reviewAdapter.getTotalPage() + 1), "20", volley, reviewListRequest);
            }
        }
    }

    /**
     * The first page creates the adapter and attaches it to the inner ListView; later pages are
     * appended. Either way, the refresh indicator is stopped after a delay.
     */
    private void showReviews(List<ReviewBean> result) {
        if (reviewAdapter == null) {
            reviewAdapter = new ReviewAdapter(result, this);
            reviewListView.getRefreshableView().setAdapter(reviewAdapter);
            reviewAdapter.checkHasData();
        } else {
            reviewAdapter.appendData(result);
        }
        delayRefreshComplete();
    }

    /**
     * Whitespace-only text fails too. The field is read again in onClickBtnRight2 and sent
     * untrimmed.
     */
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

    final void delayRefreshComplete() {
        // Message 0 is the only one ReviewHandler acts on. The 1000 ms delay keeps the refresh
        // indicator visible for a second before it closes.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void setLoadingLabels(boolean hasMore) {
        // Only the end (pull-up) layout is relabelled; the pull-down labels stay as they are.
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
    protected void onClickBtnRight2() {
        if (validateContent() && goodsId != null) {
            // The result of getUserName is passed as uid, and the rating is whatever ratingText
            // currently shows.
            submitReview(getUserName(), goodsId, contentEdit.getText().toString(), ratingText.getText().toString());
        }
    }

    private void submitReview(String uid, String goodsId, String content, String rating) {
        // A second tap while a submission is in flight is dropped.
        if (!submitRequest.isLoading()) {
            submitRequest.setIsLoading(true);
            DataService.reviewGoods(uid, goodsId, content, rating, volley, submitRequest);
        }
    }

    /**
     * Only code 502 takes the branch that clears the content box. On either branch, a server
     * message, when present, is shown in place of the default text. The list is not reloaded here.
     */
    private void handleSubmitResult(CodeContent result) {
        if (result == null) {
            T.showShort(this, "操作失败");
        } else if (502 == result.code) {
            if (TextUtils.isEmpty(result.content)) {
                T.showShort(this, "评论成功");
            } else {
                T.showShort(this, result.content);
            }
            contentEdit.setText("");
        } else {
            if (TextUtils.isEmpty(result.content)) {
                T.showShort(this, "操作失败");
            } else {
                T.showShort(this, result.content);
            }
        }
    }

    static class ReviewHandler extends Handler {
        private UserReviewLstActivity activity;

        ReviewHandler(UserReviewLstActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.reviewListView.onRefreshComplete();
            }
        }
    }

    static class ReviewSubmitCallback extends DataResponse {
        private UserReviewLstActivity activity;

        ReviewSubmitCallback(UserReviewLstActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            // handleSubmitResult treats a null result as a failure.
            activity.handleSubmitResult(JsonParse.parseCodeContent(response));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A network error is reported through the null-result branch.
            activity.handleSubmitResult(null);
        }
    }

    /**
     * A page of reviews; the pull-up labels then tell whether more pages follow.
     */
    static class ReviewListCallback extends DataResponse {
        private UserReviewLstActivity activity;

        ReviewListCallback(UserReviewLstActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            List<ReviewBean> reviews = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    reviews = new Gson().fromJson(response, new TypeToken<List<ReviewBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A parse failure passes null on to showReviews.
            activity.showReviews(reviews);
            // showReviews has just set reviewAdapter, so hasNext reflects the page that was added.
            activity.setLoadingLabels(activity.reviewAdapter.hasNext());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // On error, no page is added and the labels stay as they were; only the refresh
            // indicator is stopped.
            activity.delayRefreshComplete();
        }
    }

    /**
     * Whole stars only: a partial rating is raised to the next star and shown as its number.
     */
    static class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        private UserReviewLstActivity activity;

        RatingChangeListener(UserReviewLstActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            if (fromUser) {
                // Example: a touch at 2.5 becomes 3, and the text shows "3". The setRating call
                // fires this listener again with fromUser false, which the check skips; a rating
                // of 0 stays 0.
                int stars = (int) Math.ceil(rating);
                ratingBar.setRating(stars);
                activity.ratingText.setText(Integer.toString(stars));
            }
        }
    }

    /**
     * Pulling up loads the next page while there is one.
     */
    static class ReviewRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private UserReviewLstActivity activity;

        ReviewRefreshListener(UserReviewLstActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no adapter yet, for example after a failed first load, this retries page 1;
            // otherwise the next page is asked for only while hasNext is true. With no more pages,
            // the labels show that the list is finished and the indicator is stopped after a
            // second.
            if (activity.reviewAdapter == null || activity.reviewAdapter.hasNext()) {
                activity.loadReviews(activity.goodsId, activity.goodsName);
            } else {
                activity.setLoadingLabels(false);
                activity.delayRefreshComplete();
            }
        }
    }
}
