/*
 * Lets the user type a search keyword or pick one from stored history, then opens
 * NoticeSearchActivity with it. HistoryLoadTask reads history from the searchNotice table off the
 * main thread and shows it through SearchAdapter. That adapter is created on the first load and
 * refilled on later ones. The right toolbar button and history taps both go through search, which
 * rejects blank input. The clear button deletes all history and reloads the now empty list;
 * entries are added to the table by NoticeSearchActivity.
 */
package com.garvalin.maternalaid.parentalknows.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.mall.adapter.SearchAdapter;
import com.garvalin.maternalaid.service.SQLOperateImpl;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.T;

import java.util.List;

import roboguice.inject.InjectView;

public class NoticeSearchKeywordActivity extends BaseToolbarRoboActivity {

    @InjectView(tag = "atocmpetkeyword_searchkeyword")
    protected AutoCompleteTextView keywordInput;

    @InjectView(tag = "lv_histkeyword_searchkeyword")
    private ListView historyList;

    @InjectView(tag = "tvempty_searchkeyword")
    private TextView emptyHistoryView;

    @InjectView(tag = "btnclear_searchkeyword")
    private Button clearButton;

    SearchAdapter historyAdapter;

    /**
     * Uses the same table name as NoticeSearchActivity, so history written there is listed here.
     */
    SQLOperateImpl searchService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_searchkeyword);

        setupViewAddListener("");

        // Called only here and after clearing, so history added by later searches appears only
        // when the activity is created again or cleared.
        loadHistory();
    }

    @Override
    protected void preInit() {
        super.preInit();
        searchService = new SQLOperateImpl(this, "searchNotice");
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);

        // Shows the right button that onClickBtnRight2 turns into a search.
        showBtnRight2();

        // The drop-down spans the full screen width and sits 7 dp below the field, converted to
        // pixels for this display.
        int dropDownWidth = ScreenUtils.getScreenWidth(this);

        keywordInput.setDropDownWidth(dropDownWidth);
        keywordInput.setDropDownBackgroundResource(R.drawable.shape_rect_lightgray_border);
        int offset = DensityUtil.dip2px(this, 7f);
        keywordInput.setDropDownVerticalOffset(offset);
        // Suggestions start after a single typed character.
        keywordInput.setThreshold(1);

        keywordInput.setTag(true);
    }

    @Override
    protected void onClickBtnRight2() {
        // Passes the raw text on; search does the blank check.
        search(keywordInput.getText().toString());
    }

    @Override
    protected void addListener() {
        super.addListener();

        historyList.setOnItemClickListener(new HistoryItemClickListener(this));

        clearButton.setOnClickListener(new ClearHistoryClickListener(this));
    }

    private void loadHistory() {
        // queryHistory ignores the argument; it only fills execute's varargs.
        new HistoryLoadTask().execute("");
    }

    private void showHistory(List<Search> searches) {
        if (historyAdapter == null) {
            historyAdapter = new SearchAdapter(searches, this);
            historyList.setAdapter(historyAdapter);
        } else {
            // Later loads, such as the one after clearing, replace the adapter's data instead of
            // rebuilding it.
            historyAdapter.setDatas(searches);
        }
    }

    final void search(String keyword) {
        // Whitespace-only input counts as empty, e.g. "   " is rejected. A valid keyword is passed
        // on untrimmed.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            T.showShort(this, "请输入搜索关键字");
        } else {
            // Focus is cleared and the keyboard hidden before the results screen is opened.
            keywordInput.clearFocus();
            InputMethodManager imm = (InputMethodManager)
                    keywordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);

            Intent intent = new Intent(this, NoticeSearchActivity.class);
            // The extra name matches the one NoticeSearchActivity reads in preInit.
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
    }

    private class HistoryLoadTask extends AsyncTask<String, Void, List<Search>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Search> doInBackground(String... params) {
            // Runs off the main thread; onPostExecute then hands the list to showHistory on the
            // main thread.
            return queryHistory(params);
        }

        @Override
        protected void onPostExecute(List<Search> result) {
            deliverHistory(result);
        }

        protected void deliverHistory(List<Search> result) {
            showHistory(result);
        }

        protected List<Search> queryHistory(String... params) {
            return searchService.find();
        }
    }

    /**
     * 点一条历史关键字即搜索它
     */
    private static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private NoticeSearchKeywordActivity thiz;

        HistoryItemClickListener(NoticeSearchKeywordActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter directly, and the entry's name becomes the keyword.
            thiz.search(thiz.historyAdapter.getItem(position).getName());
        }
    }

    /**
     * 清空搜索历史后重新读取(列表变空)
     */
    private static class ClearHistoryClickListener implements View.OnClickListener {
        private NoticeSearchKeywordActivity thiz;

        ClearHistoryClickListener(NoticeSearchKeywordActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            thiz.searchService.deleteAll();
            thiz.loadHistory();
        }
    }
}
