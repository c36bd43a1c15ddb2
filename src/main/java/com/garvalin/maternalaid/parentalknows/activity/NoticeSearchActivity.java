package com.garvalin.maternalaid.parentalknows.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.adapter.NoticeAdapter;
import com.garvalin.maternalaid.bean.Notice;
import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.service.NoticeService;
import com.garvalin.maternalaid.service.RequestTask;
import com.garvalin.maternalaid.service.SearchHistoryService;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 搜索结果
 */
public class NoticeSearchActivity extends BaseToolbarRoboActivity {

	@InjectView(tag = "plrlv_searchnotices")
	PullToRefreshListView searchListView;

	@InjectView(tag = "tvempty_searchnotices")
	private TextView emptyView;

	RequestTask loadCallback;
	NoticeAdapter adapter;

	private Handler handler;

	private SearchHistoryService searchService;

	String keyword;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnotices);

		initToolbar("搜索结果");

		// Loads the first page only when a keyword was supplied; a null or empty keyword loads
		// nothing here.
		if (!TextUtils.isEmpty(keyword)) {
			loadSearchResults(keyword, true);
		}
	}

	@Override
	protected void initData() {
		super.initData();

		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra("keyword");
		}

		handler = new SearchHandler(this);

		searchService = new SearchHistoryService(
				this, "searchNotice");

		loadCallback = new SearchResultCallback(this);
	}

	@Override
	protected void initViews(String title) {
		super.initViews(title);

		searchListView.setEmptyView(emptyView);
		setLoadingLabels(true);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		searchListView.setOnRefreshListener(new SearchRefreshListener(this));
		searchListView.setOnItemClickListener(new NoticeItemClickListener(this));
	}

	private void openArticle(Notice notice) {
		if (notice != null) {
			Intent intent = new Intent(this, KnowsDetailActivity.class);
			intent.putExtra("article_id", notice.article_id);
			startActivity(intent);
			applyTransition();
		}
	}

	private void loadSearchResults(String keyword, boolean refreshParam) {
		// The callback doubles as a busy flag: a second request is dropped, not queued, while one
		// is in flight.
		if (!loadCallback.isRunning()) {
			loadCallback.setRunning(true);
			loadCallback.setKeyword(keyword);
			showLoading();
			// A refresh, or no adapter yet, restarts at page 1; otherwise it asks for the page
			// after the adapter's, 20 per page. E.g. adapter on page 2 requests page 3.
			if (refreshParam || adapter == null) {
				NoticeService.searchNotices(keyword, 1, 20,
						httpClient, loadCallback);
			} else {
				NoticeService.searchNotices(keyword, adapter.getPage() + 1, 20,
						httpClient, loadCallback);
			}
		}
	}

	private void showResults(ArrayList<Notice> nurses,
			String keyword) {
		// The keyword enters history only once; repeated searches add no duplicate.
		if (!searchService.exists(keyword)) {
			Search search = new Search(0, keyword);
			searchService.add(search);
		}
		// The first result set creates the adapter; later results are appended to it.
		if (adapter == null) {
			adapter = new NoticeAdapter(nurses, this);
			ListView listView = searchListView.getRefreshableView();
			listView.setAdapter(adapter);
		} else {
			adapter.addItems(nurses);
		}
		// Footer labels switch to the no-more text once the adapter reports no further pages.
		setLoadingLabels(adapter.hasMore());
	}

	public void postDelayedMessage() {
		// Sends message what=0 to the handler after 1000 ms.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	public void setLoadingLabels(boolean hasNext) {
		// false, true selects only the bottom pull-up loading layout, not the header.
		ILoadingLayout loadingLayout = searchListView
				.getLoadingLayoutProxy(false, true);

		if (hasNext) {
			loadingLayout.setPullLabel("上拉加载更多");
			loadingLayout.setRefreshingLabel("正在加载...");
			loadingLayout.setReleaseLabel("释放开始加载");
		} else {
			loadingLayout.setPullLabel("没有更多数据");
			loadingLayout.setRefreshingLabel("没有更多数据");
			loadingLayout.setReleaseLabel("没有更多数据");
		}
	}
}
