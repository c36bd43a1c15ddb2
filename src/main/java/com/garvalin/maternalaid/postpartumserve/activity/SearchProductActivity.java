/*
 * Runs a product search screen: a text box with a live suggestion dropdown, a hot-keys tab and a
 * history tab. Typing sends the text to DataService.getHotSearchKeys through SuggestCallback,
 * which fills the dropdown. The same call with a blank word fills the hot-key list at start-up. A
 * search from the button, a suggestion, a hot key or a history row goes through searchProducts to
 * DataService.searchProducts. ProductSearchCallback then hands the parsed products to
 * openProductList, which stores the word in searchHistoryService and opens ProductListActivity.
 * The two DataResponse objects each allow one request in flight, and the input's Boolean tag
 * coordinates the listeners that feed the text box.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.mall.activity.ProductListActivity;
import com.garvalin.maternalaid.mall.adapter.SearchAdapter;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.SQLOperateImpl;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.util.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchProductActivity extends BaseToolbarRoboActivity {
    /**
     * Passed on to ProductListActivity only when not null; it uses the key "maincatetitle" in both
     * the incoming and the outgoing intent.
     */
    private String mainCategoryTitle;
    /**
     * Shared by every suggestion and hot-key request. Its loading flag drops overlapping calls,
     * and its string argument is the word that was asked for.
     */
    private DataResponse suggestRequest;
    /**
     * Its tag holds a Boolean that SearchTextWatcher reads: true lets the next text change request
     * suggestions, and false skips one change. The nested listeners reach it directly.
     */
    protected AutoCompleteTextView searchInput;
    private Button searchButton;
    private Button deleteAllButton;
    private ListView historyListView;
    /**
     * The same list object is handed to hotKeysAdapter in setupView and is refilled in place by
     * showHotKeys.
     */
    private List<Search> searchList;
    /**
     * Built with no data; showHistory fills it from the result of SearchHistoryTask.
     */
    SearchAdapter historyAdapter;
    private LinearLayout historyLayout;
    private ListView hotKeysListView;
    private TextView emptyView;
    /**
     * Index 0 is the hot-keys tab and 1 the history tab; each view's tag holds its own index for
     * TabClickListener.
     */
    private TextView[] tabViews;
    SearchAdapter hotKeysAdapter;
    /**
     * Opaque dark grey for the selected tab; the other tab uses -1, which as an ARGB int is opaque
     * white.
     */
    private int selectedTextColor = 0xff333333;
    /**
     * Last text read by submitSearch, kept raw and untrimmed.
     */
    private String keyword;
    /**
     * Scopes DataService.searchProducts; comes from the "categoryId" extra, or from "target" when
     * that is missing or blank.
     */
    private String categoryId;
    private String mainCategoryId;
    private DataResponse productSearchRequest;
    /**
     * Store for past search words: written in openProductList, read by SearchHistoryTask and
     * emptied by ClearHistoryClickListener.
     */
    SQLOperateImpl searchHistoryService;
    private String logTag = SearchProductActivity.class.getSimpleName();
    /**
     * Replaced on each non-empty suggestion reply. SuggestItemClickListener reads the picked word
     * from it, so it stays null until the first reply.
     */
    ArrayAdapter<String> suggestAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHistoryService = new SQLOperateImpl(this);
        setContentView(R.layout.activity_bottom_search);
        setupViewAddListener("");
        // This line uses suggestRequest and the next uses tabViews, both assigned in preInit and
        // setupView, so those must have run by this point. A blank word also turns on the loading
        // indicator.
        loadSuggestions("");
        selectTab(0);
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            mainCategoryId = intent.getStringExtra("maincateid");
            mainCategoryTitle = intent.getStringExtra("maincatetitle");
            // A missing or whitespace-only categoryId falls back to "target"; if that extra is
            // also absent, categoryId ends up null.
            if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(categoryId.trim())) {
                categoryId = intent.getStringExtra("target");
            }
        }
        // Each callback keeps a reference to this activity and calls its package-private methods
        // when a reply arrives.
        productSearchRequest = new ProductSearchCallback(this);
        suggestRequest = new SuggestCallback(this);
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        showBtnBack();
        searchInput = (AutoCompleteTextView) findViewById(R.id.etinput_search);
        // Starts the tag as true so the first typed character requests suggestions.
        searchInput.setTag(Boolean.valueOf(true));
        // The dropdown spans the full screen width, not the input's width, and sits 7 dp below the
        // input, converted to pixels.
        int searchInputWidth = ScreenUtils.getScreenWidth(this);
        searchInput.setDropDownWidth(searchInputWidth);
        searchInput.setDropDownBackgroundResource(R.drawable.shape_rect_lightgray_border);
        searchInput.setDropDownVerticalOffset(DensityUtil.dip2px(this, 7.0F));
        // A threshold of 1 lets the dropdown open after a single typed character.
        searchInput.setThreshold(1);
        searchButton = (Button) findViewById(R.id.btn_start_search);
        tabViews = new TextView[2];
        tabViews[0] = ((TextView) findViewById(R.id.tv_hotsearch_bottomsearch));
        tabViews[0].setTag(Integer.valueOf(0));
        tabViews[1] = ((TextView) findViewById(R.id.tv_historysearch_bottomsearch));
        tabViews[1].setTag(Integer.valueOf(1));
        historyLayout = ((LinearLayout) findViewById(R.id.ll_historykeys_bottom_search));
        historyListView = ((ListView) findViewById(R.id.lv_historykeys_searchlist));
        historyAdapter = new SearchAdapter(null, this);
        historyListView.setAdapter(historyAdapter);
        emptyView = (TextView) findViewById(R.id.tv_empty_bottom_search);
        hotKeysListView = ((ListView) findViewById(R.id.lv_hotkeys_searchlist));
        searchList = new ArrayList();
        // Unlike the history adapter, this one starts with the shared and still empty searchList.
        hotKeysAdapter = new SearchAdapter(searchList, true, 3, this);
        hotKeysListView.setAdapter(hotKeysAdapter);
        deleteAllButton = ((Button) findViewById(R.id.deleteAll));
    }

    @Override
    protected void addListener() {
        super.addListener();
        searchInput.setOnItemClickListener(new SuggestItemClickListener(this));
        searchInput.setOnItemSelectedListener(new SuggestItemSelectedListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        // One listener instance per tab; each reads the tab index from the clicked view's tag.
        for (int i = 0; i < 2; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(this));
        }
        hotKeysListView.setOnItemClickListener(new HotKeyItemClickListener(this));
        historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        deleteAllButton.setOnClickListener(new ClearHistoryClickListener(this));
    }

    /**
     * Only one suggestion request runs at a time. Calls made while it is running are dropped, not
     * queued. Only a blank word shows the loading indicator. The word goes with the request so
     * the reply is shown as hot keys (blank) or as suggestions.
     */
    private void loadSuggestions(String word) {
        if (!suggestRequest.isLoading()) {
            if (word == null || "".equals(word.trim())) {
                showOnLoading();
            }
            suggestRequest.setIsLoading(true);
            suggestRequest.setStrArgs(word);
            DataService.getHotSearchKeys(word, volley, suggestRequest);
        }
    }

    /**
     * Shows the history list when it has rows and the empty label otherwise; 8 and 0 are View.GONE
     * and View.VISIBLE. With no adapter, the empty label is shown whatever the data.
     */
    private void showHistory(List<Search> searchHistorys) {
        if (historyAdapter == null) {
            historyLayout.setVisibility(8);
            emptyView.setVisibility(0);
        } else {
            historyAdapter.setDatas(searchHistorys);
            if (historyAdapter.getCount() == 0) {
                historyLayout.setVisibility(8);
                emptyView.setVisibility(0);
            } else {
                emptyView.setVisibility(8);
                historyLayout.setVisibility(0);
            }
        }
    }

    /**
     * Rebuilds searchList with 1-based ranks: keys ["a", "b"] become Search(1, "a") and Search(2,
     * "b"). A null or empty reply skips the update, and the previous hot keys stay on screen.
     */
    private void showHotKeys(List<String> keys) {
        if ((keys != null) && (keys.size() != 0)) {
            int count = keys.size();
            searchList.clear();
            for (int i = 0; i < count; i++) {
                Search search = new Search(i + 1, keys.get(i));
                searchList.add(search);
            }
            hotKeysAdapter.setDatas(searchList);
        }
    }

    /**
     * Each non-empty reply sets a new adapter on the input, and the dropdown filters it against
     * the typed text. A null or empty reply keeps the old suggestions.
     */
    private void showSuggestions(List<String> suggestions) {
        if ((suggestions != null) && (suggestions.size() != 0)) {
            suggestAdapter = new ArrayAdapter(this, R.layout.listitem_simple_spinner, R.id.tv_name, suggestions);
            searchInput.setAdapter(suggestAdapter);
            suggestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The word is added to history before the results are checked. A search with no products, or
     * with an empty server reply (result null), is therefore still recorded, and findByName keeps
     * duplicates out. Only a non-empty list opens ProductListActivity, carrying the keyword, the
     * main category and the products as a parcelable list.
     */
    final void openProductList(ArrayList<Product> result, String keywords) {
        if (!searchHistoryService.findByName(keywords)) {
            Search search = new Search(0, keywords);
            searchHistoryService.add(search);
        }
        if ((result != null) && (result.size() != 0)) {
            Intent intent = new Intent(this, ProductListActivity.class);
            intent.putExtra("keywords", keywords);
            intent.putExtra("maincateid", mainCategoryId);
            if (mainCategoryTitle != null) {
                intent.putExtra("maincatetitle", mainCategoryTitle);
            }
            intent.putParcelableArrayListExtra("products", result);

            startActivity(intent);
        } else {
            T.showShort(this, "暂无商品");
        }
    }

    /**
     * An index outside 0..1 is ignored. The loop styles both tabs: the chosen one gets the checked
     * background and dark text, the other the unchecked background and white text.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex <= 1 && tabIndex >= 0) {
            for (int i = 0; i < 2; i++) {
                if (tabIndex == i) {
                    tabViews[i].setBackgroundResource(R.mipmap.search_checked);
                    tabViews[i].setTextColor(selectedTextColor);
                    // Hot-keys tab: the history list and the empty label are hidden; the hot list
                    // was filled by the start-up request from onCreate.
                    if (i == 0) {
                        historyLayout.setVisibility(8);
                        emptyView.setVisibility(8);
                        hotKeysListView.setVisibility(0);
                    } else {
                        hotKeysListView.setVisibility(8);
                        // History is read off the UI thread, and showHistory then picks between
                        // the list and the empty label. loadHistory does not read the argument.
                        new SearchHistoryTask().execute(new String[]{""});
                    }
                } else {
                    tabViews[i].setBackgroundResource(R.mipmap.search_uncheck);
                    tabViews[i].setTextColor(-1);
                }
            }
        }
    }

    /**
     * Raw AsyncTask: the String array given to execute arrives as the Object[] params and is cast
     * back. The query result returns to the UI thread in onPostExecute, where the views can be
     * updated.
     */
    class SearchHistoryTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        protected List<Search> loadHistory(String... args) {
            return searchHistoryService.find();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadHistory((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            updateHistoryView((List<Search>) o);
        }
        protected void updateHistoryView(List<Search> searchList) {
            showHistory(searchList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls pair up around each visible period under the same page name.
        MobclickAgent.onPageStart("Rycg-BottomSearch");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Rycg-BottomSearch");
    }

    /**
     * Only an empty field is caught here. Whitespace-only text passes on to searchProducts, which
     * rejects it after trimming and shows its own message.
     */
    void submitSearch() {
        keyword = searchInput.getText().toString();
        if ((keyword == null) || (keyword.equals(""))) {
            T.showShort(this, "请输入搜索关键字");
        } else {
            searchInput.clearFocus();
            searchProducts(keyword);
        }
    }

    /**
     * The keyboard is hidden even when the call is then dropped because a product search is
     * already loading. The untrimmed word is both sent and kept as strArgs, so it is also the word
     * saved to history.
     */
    final void searchProducts(String keywords) {
        if ((keywords == null) || ("".equals(keywords.trim()))) {
            T.showShort(this, "搜索的商品不能为空");
            return;
        }
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (!productSearchRequest.isLoading()) {
            productSearchRequest.setStrArgs(keywords);
            productSearchRequest.setIsLoading(true);
            showOnLoading();
            // categoryId may be null when neither intent extra was given.
            DataService.searchProducts(categoryId, keywords, volley, productSearchRequest);
        }
    }

    /**
     * strArgs is the searched keyword.
     */
    static class ProductSearchCallback extends DataResponse {
        private SearchProductActivity activity;

        ProductSearchCallback(SearchProductActivity activity) {
            this.activity = activity;
        }

        /**
         * An empty body leaves products null, which openProductList treats as no results. A body
         * that fails to parse returns early after the error message, so nothing is added to
         * history.
         */
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            ArrayList<Product> products = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    products = new Gson().fromJson(response, new TypeToken<ArrayList<Product>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(activity, "搜索失败，请稍后重试");
                    return;
                }
            }
            activity.openProductList(products, getStrArgs());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onDismissProgressDlg() {
            // Hides the loading indicator that searchProducts turned on.
            activity.dismissOnLoading();
        }
    }

    /**
     * A blank strArgs asked for the hot keys, any other word for suggestions.
     */
    static class SuggestCallback extends DataResponse {
        private SearchProductActivity activity;

        SuggestCallback(SearchProductActivity activity) {
            this.activity = activity;
        }

        /**
         * A parse failure leaves words null, and both show methods then leave the screen
         * unchanged.
         */
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            List<String> words = null;
            if (!TextUtils.isEmpty(response)) {
                try {
                    words = new Gson().fromJson(response, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The branch is chosen by the word sent with the request, not by the reply; the blank
            // case is the start-up call from onCreate.
            if (getStrArgs() == null || "".equals(getStrArgs().trim())) {
                activity.showHotKeys(words);
            } else {
                activity.showSuggestions(words);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onDismissProgressDlg() {
            // Also clears the indicator shown for the blank start-up request.
            activity.dismissOnLoading();
        }
    }

    /**
     * Picking a suggestion fills the input before this runs; isPerformingCompletion keeps that
     * change from asking for suggestions again, so the flag stays armed for the next keystroke.
     */
    static class SuggestItemClickListener implements AdapterView.OnItemClickListener {
        private SearchProductActivity activity;

        SuggestItemClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.searchInput.setTag(Boolean.valueOf(true));
            if (activity.suggestAdapter != null) {
                // A blank item is ignored; otherwise the chosen word is searched at once, without
                // the button.
                String word = activity.suggestAdapter.getItem(position);
                if (word != null && !"".equals(word.trim())) {
                    activity.searchProducts(word);
                }
            }
        }
    }

    /**
     * Moving the highlight in the dropdown clears the tag, so SearchTextWatcher skips the next
     * text change and then sets the tag back to true.
     */
    static class SuggestItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private SearchProductActivity activity;

        SuggestItemSelectedListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            activity.searchInput.setTag(Boolean.valueOf(false));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Typed text asks for suggestions; the one change made by picking a suggestion is skipped.
     */
    static class SearchTextWatcher implements TextWatcher {
        private SearchProductActivity activity;

        SearchTextWatcher(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            // A request goes out only when the flag is true and the change is not a completion. A
            // field emptied by deleting requests nothing, so the dropdown keeps its old adapter.
            if (((Boolean) activity.searchInput.getTag()).booleanValue()
                    && !activity.searchInput.isPerformingCompletion()) {
                if (s.length() > 0) {
                    activity.loadSuggestions(s.toString());
                }
            } else {
                // Re-arms the flag after one skipped change; when the flag was already true and a
                // completion is running, this only sets it again.
                activity.searchInput.setTag(Boolean.valueOf(true));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class SearchButtonClickListener implements View.OnClickListener {
        private SearchProductActivity activity;

        SearchButtonClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitSearch();
        }
    }

    static class TabClickListener implements View.OnClickListener {
        private SearchProductActivity activity;

        TabClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Tags 0 and 1 were set on the two tabs in setupView.
            activity.selectTab(((Integer) v.getTag()).intValue());
        }
    }

    static class HotKeyItemClickListener implements AdapterView.OnItemClickListener {
        private SearchProductActivity activity;

        HotKeyItemClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem gives the ranked Search built in showHotKeys; a null or blank name is
            // reported instead of searched.
            Search search = activity.hotKeysAdapter.getItem(position);
            if (search != null && search.getName() != null && !"".equals(search.getName().trim())) {
                activity.searchProducts(search.getName());
            } else {
                T.showShort(activity, "搜索关键字不允许为空");
            }
        }
    }

    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private SearchProductActivity activity;

        HistoryItemClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only an empty name is skipped here; a whitespace-only name reaches searchProducts,
            // which rejects it.
            String name = activity.historyAdapter.getItem(position).getName();
            if (name != null && !"".equals(name)) {
                activity.searchProducts(name);
            }
        }
    }

    static class ClearHistoryClickListener implements View.OnClickListener {
        private SearchProductActivity activity;

        ClearHistoryClickListener(SearchProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // After all rows are deleted, an empty list is shown directly instead of querying
            // again, so the empty label replaces the history list.
            activity.searchHistoryService.deleteAll();
            activity.showHistory(new ArrayList<Search>());
        }
    }
}
