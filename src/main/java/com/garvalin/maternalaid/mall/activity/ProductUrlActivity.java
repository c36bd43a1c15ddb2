/*
 * Shows a goods description page in a WebView, with JavaScript on and a progress bar that tracks
 * the load. preInit reads two extras; setupView then loads a page built from goodsId when
 * StringUtils.checkStrNotNull accepts it, otherwise the given url, and nothing when neither
 * passes. Network images stay blocked until a page finishes, so the text appears before the
 * pictures.
 */
package com.garvalin.maternalaid.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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

public class ProductUrlActivity extends BaseToolbarRoboActivity {

	@InjectView(tag = "web_info")
	private WebView webview;
	@InjectView(tag = "pgb_loadprogress")
	private ProgressBar pbPageLoad;
	/**
	 * goodsId takes priority over goodsDescUrl when both are set.
	 */
	private String goodsId, goodsDescUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleaftservice);
		setupViewAddListener(getResources().getString(R.string.goods_desc));
	}

	@Override
	protected void preInit() {
		super.preInit();
		Intent data = getIntent();
		if (data != null) {
			goodsId = data.getStringExtra("goodsId");
			goodsDescUrl = data.getStringExtra("url");
		}
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		final WebSettings webSetting = webview.getSettings();
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBlockNetworkImage(true);
		// SINGLE_COLUMN lays content out to fit the view's width.
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (StringUtils.checkStrNotNull(goodsId)) {
			String url = "http://www.shop.example/goods_desc.php?id=" + goodsId;
			webview.loadUrl(url);
		} else if (StringUtils.checkStrNotNull(goodsDescUrl)) {
			webview.loadUrl(goodsDescUrl);
		}
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// images were blocked while loading; show them once the page is done
				webSetting.setBlockNetworkImage(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar shows the percentage, so 40 fills it to 40; at 100 it hides
				// and resets to 0 for the next load.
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
