/*
 * Shows one article in detail. The id comes from the "article_id" intent extra and is fetched
 * through DataService.getNoticeInfo. The reply is parsed by Gson into a NoticeDetail and written
 * into the title, category, date and view-count text views and a WebView. extrArticleId and
 * articleDtailResponse are set only in preInit, so the fetch in onCreate depends on preInit having
 * run first. The WebView blocks network images until a page has finished loading, which lets the
 * text show before the pictures.
 */
package com.garvalin.maternalaid.parentalknows.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.NoticeDetail;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.DateUtil;
import com.garvalin.maternalaid.util.T;

import java.text.SimpleDateFormat;

import roboguice.inject.InjectView;

public class KnowsDetailActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "tvnoticetitle_noticedetail")
    private TextView tvNoticeTitle;
    @InjectView(tag = "wvcontent_noticedetail")
    private WebView wvContent;
    @InjectView(tag = "tvcatename_noticedetail")
    private TextView tvCateName;
    @InjectView(tag = "tvaddtime_noticedetail")
    private TextView tvAddtime;
    @InjectView(tag = "tvviews_noticedetail")
    private TextView tvViews;

    /**
     * Holds the loading flag as well as the callbacks. getArticleDetail reads this flag so it does
     * not start a second request while one is marked as loading.
     */
    private DataResponse articleDtailResponse;

    private String extrArticleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noticedetail);
        setupViewAddListener("育婴知识");
        // Without an article_id extra no request is made, and the views keep what the layout gives
        // them.
        if (null != extrArticleId) {
            getArticleDetail();
        }
    }

    @Override
    protected void preInit() {
        super.preInit();

        Intent intent;
        if (null != (intent = getIntent())) {
            extrArticleId = intent.getStringExtra("article_id");
        }

        // An empty body or any Gson exception leaves data null. onFinishLoadDetail then shows a
        // failure toast instead of letting the exception escape.
        articleDtailResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                NoticeDetail data = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        data = gson.fromJson(response, NoticeDetail.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onFinishLoadDetail(data);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            // Hides the loading indicator that getArticleDetail showed.
            @Override
            public void onDismissProgressDlg() {
                dismissOnLoading();
            }
        };
    }

    @Override
    protected void setupView(String headTitle) {
        super.setupView(headTitle);

        showBtnRight1();

        btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.collect_normal));

        // Kept in a final local so that the WebViewClient below can unblock network images on this
        // same settings object.
        final WebSettings webSetting = wvContent.getSettings();
        /** Fit the page to the screen width **/
        webSetting.setLoadWithOverviewMode(true);
        /** Turn on JavaScript */
        webSetting.setJavaScriptEnabled(true);
        /** Prevent the loading of images */
        webSetting.setBlockNetworkImage(true);
        /** Display on a single column */
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // onPageFinished switches images back on after each page completes. onPageStarted only
        // calls the default.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //打开图片显示
                webSetting.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * The flag is set before the request goes out, so any repeated call while the request is
     * pending is ignored rather than queued.
     */
    private void getArticleDetail() {
        if (!articleDtailResponse.isLoading()) {
            articleDtailResponse.setIsLoading(true);
            showOnLoading();
            DataService.getNoticeInfo(extrArticleId, volley, articleDtailResponse);
        }
    }

    /**
     * Any null or empty title or category is written as an empty string, so no text from the
     * layout stays on screen.
     */
    private void onFinishLoadDetail(NoticeDetail data) {
        if (null == data) {
            T.showShort(this, "加载详情失败");
        } else {
            if (!TextUtils.isEmpty(data.title)) {
                tvNoticeTitle.setText(data.title);
            } else {
                tvNoticeTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.cate_name)) {
                tvCateName.setText(data.cate_name);
            } else {
                tvCateName.setText("");
            }
            // add_time is passed to DateUtil as its decimal string, together with a year/month/day
            // pattern. How that string is turned into a date is decided by DateUtil.
            tvAddtime.setText(DateUtil.getDateTime(Long.toString(data.add_time), new SimpleDateFormat("yyyy/MM/dd")));
            tvViews.setText(Integer.toString(data.views));
            // Content made only of whitespace counts as empty and gets a fixed placeholder
            // paragraph.
            if (TextUtils.isEmpty(data.content) || TextUtils.isEmpty(data.content.trim())) {
                wvContent.loadData("<p>暂无描述内容</p>", "text/html; charset=utf-8", "utf-8");
            } else {
                // Only content that begins exactly with "http:" or "https:" is loaded as a URL;
                // anything else, including leading spaces, is rendered as HTML.
                if (0 == data.content.indexOf("http:") || 0 == data.content.indexOf("https:")) {
                    //url
                    wvContent.loadUrl(data.content);
                } else {
                    // The charset is given in both the MIME type and the encoding argument, so
                    // non-ASCII article text is decoded as UTF-8.
                    wvContent.loadData(data.content, "text/html; charset=utf-8", "utf-8");
                }
            }
        }
    }
}
