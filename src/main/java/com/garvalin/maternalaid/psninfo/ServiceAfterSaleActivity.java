package com.garvalin.maternalaid.psninfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;

import roboguice.inject.InjectView;

public class ServiceAfterSaleActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "pgb_loadprogress")
    private ProgressBar pbPageLoad;
    @InjectView(tag = "web_info")
    private WebView     webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saleaftservice);
        Intent intent = getIntent();
        String extrTitle = null;
        String extrUrl = null;
        if (intent != null) {
            extrTitle = intent.getStringExtra("title");
            extrUrl = intent.getStringExtra("url");
        }
        if (TextUtils.isEmpty(extrTitle)) {
            extrTitle = "";
        }
        // A missing URL also replaces any title that was passed, so the default page always shows
        // its own title.
        if (TextUtils.isEmpty(extrUrl)) {
            extrTitle = "用户服务协议";
            extrUrl = "http://203.0.113.10/my.test.shop.example/info.php?show=service";
        } else {
            if(!extrUrl.startsWith("http://") && !extrUrl.startsWith("https://")){
                extrUrl = "http://"+extrUrl;
            }
        }
        setupViewAddListener(extrTitle);
        webview.loadUrl(extrUrl);
    }

    @Override
    protected void setupView(String strTitle) {
        super.setupView(strTitle);
        final WebSettings webSetting = webview.getSettings();
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        // Images stay blocked while loading and are unblocked in onPageFinished, so text appears
        // first.
        webSetting.setBlockNetworkImage(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webSetting.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows and tracks progress below 100, then hides and resets to 0 at 100.
                if (newProgress < 100) {
                    pbPageLoad.setVisibility(View.VISIBLE);
                    pbPageLoad.setProgress(newProgress);
                } else {
                    pbPageLoad.setVisibility(View.GONE);
                    pbPageLoad.setProgress(0);
                }
            }

        });
    }
}
