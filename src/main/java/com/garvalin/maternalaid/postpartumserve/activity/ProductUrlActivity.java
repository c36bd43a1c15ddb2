package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.util.StringHelper;

import roboguice.inject.InjectView;

/**
 * 商品描述
 */
public class ProductUrlActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "web_info")
    private WebView webView;
    @InjectView(tag = "pgb_loadprogress")
    ProgressBar progressBar;

    private String goodsId;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saleaftservice);
        initPage(getResources().getString(R.string.goods_desc));
    }

    @Override
    protected void readExtras() {
        super.readExtras();
        Intent intent = getIntent();
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId");
            url = intent.getStringExtra("url");
        }

    }

    @Override
    protected void initViews(String title) {
        super.initViews(title);
        final WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // Network images start blocked; this same settings object is handed to
        // ProductWebViewClient.
        settings.setBlockNetworkImage(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String tempUrl;
        // goodsId takes priority over url. If both are empty, nothing is loaded.
        if(StringHelper.isNotEmpty(goodsId)){
            tempUrl = "http://www.mall.example/goods_desc.php?id=" + goodsId;
            webView.loadUrl(tempUrl);
        } else if(StringHelper.isNotEmpty(url)){
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new ProductWebViewClient(this, settings));
        webView.setWebChromeClient(new ProductWebChromeClient(this));
    }
}
