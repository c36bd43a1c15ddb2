/*
 * Shows a goods description page in a WebView, with a progress bar. preInit reads goodsId and url.
 * setupView loads a page built from goodsId when that is set, otherwise the given url, and loads
 * nothing when neither is set. Network images are blocked until the first page finishes, and the
 * progress bar follows the load progress.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.util.StringUtils;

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
        setupViewAddListener(getResources().getString(R.string.goods_desc));
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId");
            url = intent.getStringExtra("url");
        }

    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        final WebSettings settings = webView.getSettings();
        // JavaScript is enabled, and pages are laid out as a single column.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String tempUrl;
        // goodsId takes precedence over url when both are present.
        if(StringUtils.checkStrNotNull(goodsId)){
            tempUrl = "http://www.mall.example/goods_desc.php?id=" + goodsId;
            webView.loadUrl(tempUrl);
        } else if(StringUtils.checkStrNotNull(url)){
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new ProductWebViewClient(this, settings));
        webView.setWebChromeClient(new ProductWebChromeClient(this));
    }

    /**
     * Images are blocked while the page loads and shown once it is finished.
     */
    static class ProductWebViewClient extends WebViewClient {
        private ProductUrlActivity activity;
        private WebSettings settings;

        ProductWebViewClient(ProductUrlActivity activity, WebSettings settings) {
            this.activity = activity;
            this.settings = settings;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing sets the block again, so later pages in this WebView load their images right
            // away.
            settings.setBlockNetworkImage(false);
        }
    }

    /**
     * The bar shows below 100; at 100 it is hidden and reset to 0 for the next load.
     */
    static class ProductWebChromeClient extends WebChromeClient {
        private ProductUrlActivity activity;

        ProductWebChromeClient(ProductUrlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(newProgress);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.progressBar.setProgress(0);
            }
        }
    }
}
