/*
 * Shows the search results for a keyword passed in the launching intent and pages through them
 * with pull-up loading. loadSearchResults asks NoticeService for 20 items at a time and stores the
 * keyword in SearchResultCallback, so that showResults receives the keyword that was searched.
 * showResults saves that keyword to the searchNotice history table if it is new. It then builds
 * the adapter on the first page or appends later pages, and sets the footer labels from hasNext.
 * The callback's loading flag allows one request at a time, and SearchHandler ends the pull
 * animation one second after each pull.
 */
package com.garvalin.maternalaid.parentalknows.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.adapter.NoticeLstAdapter;
import com.garvalin.maternalaid.bean.Notice;
import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.NoticeService;
import com.garvalin.maternalaid.service.SQLOperateImpl;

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

	DataResponse loadCallback;
	NoticeLstAdapter adapter;

	/**
	 * Delivers the delayed what-0 message posted by postDelayedMessage.
	 */
	private Handler handler;

	/**
	 * History table shared by name with NoticeSearchKeywordActivity, which lists it.
	 */
	private SQLOperateImpl searchService;

	/**
	 * Taken from the intent's keyword extra; it is null when the extra is missing.
	 */
	String keyword;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnotices);

		setupViewAddListener("搜索结果");

		// Without a keyword no request is sent, so only the empty view can show.
		if (!TextUtils.isEmpty(keyword)) {
			loadSearchResults(keyword, true);
		}
	}

	@Override
	protected void preInit() {
		super.preInit();

		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra("keyword");
		}

		handler = new SearchHandler(this);

		searchService = new SQLOperateImpl(
				this, "searchNotice");

		loadCallback = new SearchResultCallback(this);
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);

		searchListView.setEmptyView(emptyView);
		// Starts with the load-more labels, before any page count is known.
		setLoadingLabels(true);
	}

	@Override
	protected void addListener() {
		super.addListener();
		searchListView.setOnRefreshListener(new SearchRefreshListener(this));
		searchListView.setOnItemClickListener(new NoticeItemClickListener(this));
	}

	private void openArticle(Notice notice) {
		if (notice != null) {
			Intent intent = new Intent(this, KnowsDetailActivity.class);
			intent.putExtra("article_id", notice.article_id);
			startActivity(intent);
		}
	}

	private void loadSearchResults(String keyword, boolean refreshParam) {
		// A request already in flight makes this call a no-op.
		if (!loadCallback.isLoading()) {
			loadCallback.setIsLoading(true);
			loadCallback.setStrArgs(keyword);
			showOnLoading();
			// Pages start at 1. A refresh or first load asks for page 1; otherwise the page after
			// getTotalPage is requested, e.g. with 2 pages loaded it asks for page 3.
			if (refreshParam || adapter == null) {
				NoticeService.searchNotices(keyword, 1, 20,
						volley, loadCallback);
			} else {
				NoticeService.searchNotices(keyword, adapter.getTotalPage() + 1, 20,
						volley, loadCallback);
			}
		}
	}

	private void showResults(ArrayList<Notice> nurses,
			String keyword) {
		// Runs even when parsing yielded null. findByName keeps the keyword from being stored
		// twice.
		if (!searchService.findByName(keyword)) {
			Search search = new Search(0, keyword);
			searchService.add(search);
		}
		// The first response builds the adapter and each later one appends, so results accumulate
		// across pages.
		if (adapter == null) {
			adapter = new NoticeLstAdapter(nurses, this);
			adapter.checkHasData();
			ListView listView = searchListView.getRefreshableView();
			listView.setAdapter(adapter);
		} else {
			adapter.appendData(nurses);
		}
		// hasNext decides whether the footer still offers another page.
		setLoadingLabels(adapter.hasNext());
	}

	public void postDelayedMessage() {
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Only the footer's labels change, because getLoadingLayoutProxy(false, true) selects the end
	 * layout and not the pull-down header.
	 */
	public void setLoadingLabels(boolean hasNext) {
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

	/**
	 * what 0: 结束上拉加载的动画
	 */
	private static class SearchHandler extends Handler {
		private NoticeSearchActivity thiz;

		SearchHandler(NoticeSearchActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				thiz.searchListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 搜索结果(List&lt;Notice&gt;), 关键字在strArgs中
	 */
	private static class SearchResultCallback extends DataResponse {
		private NoticeSearchActivity thiz;

		SearchResultCallback(NoticeSearchActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			ArrayList<Notice> notices = null;
			// An empty body or bad JSON leaves notices null, and showResults still runs with it.
			if (!TextUtils.isEmpty(response)) {
				try {
					notices = new Gson().fromJson(response, new TypeToken<ArrayList<Notice>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// strArgs holds the keyword set in loadSearchResults, so history gets the term that
			// was actually searched.
			thiz.showResults(notices, getStrArgs());
		}

		@Override
		public void onDismissProgressDlg() {
			thiz.dismissOnLoading();
		}
	}

	/**
	 * 上拉加载下一页(还有下一页时), 1秒后结束动画
	 */
	private static class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private NoticeSearchActivity thiz;

		SearchRefreshListener(NoticeSearchActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// When no adapter exists yet or more pages remain, the next page is requested;
			// otherwise nothing is loaded.
			if (thiz.adapter == null || thiz.adapter.hasNext()) {
				thiz.loadSearchResults(thiz.keyword, false);
			}
			// Posted even when no page is requested, which is what ends the pull animation when
			// nothing more can load.
			thiz.postDelayedMessage();
		}
	}

	/**
	 * 列表第一行是下拉刷新的头部, 所以文章是第 position-1 项
	 */
	private static class NoticeItemClickListener implements AdapterView.OnItemClickListener {
		private NoticeSearchActivity thiz;

		NoticeItemClickListener(NoticeSearchActivity thiz) {
			this.thiz = thiz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The bounds check keeps position - 1 inside the adapter's range, so neither the
			// header row nor rows past the data open anything.
			if (thiz.adapter != null && position > 0 && position <= thiz.adapter.getCount()) {
				thiz.openArticle(thiz.adapter.getItem(position - 1));
			}
		}
	}
}
